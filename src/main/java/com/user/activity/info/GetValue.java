/*
 * Static lookup data and converters between the short codes stored for a user's health and
 * household profile and the Chinese labels shown on screen. Code–label pair lists are built once
 * in static initializers at class load. Paired get/set methods turn codes into labels and labels
 * back into codes for relations, reminder cycles, weekdays, days of month, exercise frequency and
 * priority, so each pair must be edited together to keep round trips intact. One-way decoders
 * handle drinking, marriage, alerts and orders, and two helpers constrain what an EditText
 * accepts.
 */
package com.user.activity.info;

import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Pair;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;

public class GetValue {
	/**
	 * Allergy sources use two-level codes: a one-digit category ("1" drugs, "2" food, "3"
	 * environment, "4" mixed, "9" other) is followed by three-digit children whose first digit
	 * repeats the category. Within each category, "x99" is the catch-all child.
	 */
	public static ArrayList<Pair<String, String>> Data0;
	static {
		Data0 = new ArrayList<Pair<String, String>>();
		if (Data0.isEmpty()) {
			Data0.add(Pair.create("1", "药物"));
			Data0.add(Pair.create("101", "青霉素类抗生素"));
			Data0.add(Pair.create("102", "磺胺类抗生素"));
			Data0.add(Pair.create("103", "头孢类抗生素"));
			Data0.add(Pair.create("104", "含碘药品"));
			Data0.add(Pair.create("105", "酒精"));
			Data0.add(Pair.create("106", "镇静麻醉剂"));
			Data0.add(Pair.create("199", "其他药物过敏源"));
			Data0.add(Pair.create("2", "食物"));
			Data0.add(Pair.create("201", "猪肉"));
			Data0.add(Pair.create("202", "羊肉"));
			Data0.add(Pair.create("203", "牛肉"));
			Data0.add(Pair.create("204", "牛奶"));
			Data0.add(Pair.create("205", "蛋及蛋制品"));
			Data0.add(Pair.create("206", "鸡、鸭等禽类食品"));
			Data0.add(Pair.create("207", "鱼、虾等水产类食品"));
			Data0.add(Pair.create("208", "水果(包括带壳的果仁)"));
			Data0.add(Pair.create("299", "其他食物过敏源"));
			Data0.add(Pair.create("3", "环境"));
			Data0.add(Pair.create("301", "植物花粉"));
			Data0.add(Pair.create("302", "动物毛发"));
			Data0.add(Pair.create("303", "空气粉尘"));
			Data0.add(Pair.create("399", "其他环境过敏源"));
			Data0.add(Pair.create("4", "混合性过敏源"));
			Data0.add(Pair.create("9", "其他过敏源"));
		}
	}
	/**
	 * Positions here line up with character positions of the flag string read by toDiseases. Index
	 * 0 is the "none" flag and is never collected by the loop.
	 */
	public static String[] diseases={"无","高血压","糖尿病","冠心病","慢性阻塞性肺疾病","恶性肿瘤","脑卒中","重型精神疾病","结核病","肝炎","先天畸形","其他"};
	/**
	 * Reads str as a flag string where a '1' at position i selects diseases[i]. A leading '1'
	 * means none. Otherwise labels are gathered from the end down to index 1 and shown in
	 * ascending order, with at most two named. Example: "0101001" collects indices 6, 3, 1, which
	 * are reversed to 高血压, 冠心病, 脑卒中 and returned as "高血压,冠心病...". An empty string fails at ss[0],
	 * and a '1' beyond position 11 fails on the array lookup.
	 */
	public static String toDiseases(String str){
		char [] ss=str.toCharArray();
		if(ss[0] == '1') return "无";
		int _size=ss.length;
		ArrayList<String> list=new ArrayList<String>();
		// The pre-decrement makes the first index checked length-1 and stops before 0, which was
		// already handled above.
		while((--_size)>=1){
			if(ss[_size]=='1')
				list.add(diseases[_size]);
		}
		// No '1' after position 0, for example "0000", also yields "无".
		if(list.isEmpty()) return "无";
		else if(list.size()==1) return list.get(0);
		else if(list.size()==2) return list.get(1)+","+list.get(0);
		else {
			// With three or more entries, reversing makes the two lowest indices come first, and
			// "..." marks that more were selected.
			Collections.reverse(list);
			return list.get(0)+","+list.get(1)+"...";
		}
	}
	/**
	 * Two-digit chronic disease codes. Where labels match the diseases array, the code is one
	 * above that index: 高血压 is index 1 there and "02" here.
	 */
	public static ArrayList<Pair<String, String>> Data1;
	static {
		Data1 = new ArrayList<Pair<String, String>>();
		if (Data1.isEmpty()) {
			Data1.add(Pair.create("02", "高血压"));
			Data1.add(Pair.create("03", "糖尿病"));
			Data1.add(Pair.create("04", "冠心病"));
			Data1.add(Pair.create("05", "慢性阻塞性肺疾病"));
			Data1.add(Pair.create("06", "恶性肿瘤"));
			Data1.add(Pair.create("07", "脑卒中"));
			Data1.add(Pair.create("08", "重性精神疾病"));
			Data1.add(Pair.create("09", "结核病"));
			Data1.add(Pair.create("10", "肝脏疾病"));
			Data1.add(Pair.create("11", "先天畸形"));
			Data1.add(Pair.create("12", "职业病"));
			Data1.add(Pair.create("13", "肾脏疾病"));
			Data1.add(Pair.create("14", "贫血"));
			Data1.add(Pair.create("98", "其他法定传染病"));
			Data1.add(Pair.create("99", "其他"));
		}
	}
	/**
	 * Blood product codes "1" to "5", with "5" as the catch-all.
	 */
	public static ArrayList<Pair<String, String>> Data4;
	static {
		Data4 = new ArrayList<Pair<String, String>>();
		if (Data4.isEmpty()) {
			Data4.add(Pair.create("1", "红细胞"));
			Data4.add(Pair.create("2", "血小板"));
			Data4.add(Pair.create("3", "血浆"));
			Data4.add(Pair.create("4", "全血"));
			Data4.add(Pair.create("5", "其他"));
		}
	}
	/**
	 * Disability codes. There is no "01" entry, and "99" covers the rest.
	 */
	public static ArrayList<Pair<String, String>> Data6;
	static {
		Data6 = new ArrayList<Pair<String, String>>();
		if (Data6.isEmpty()) {
			Data6.add(Pair.create("02", "视力残疾"));
			Data6.add(Pair.create("03", "听力残疾"));
			Data6.add(Pair.create("04", "言语残疾"));
			Data6.add(Pair.create("05", "肢体残疾"));
			Data6.add(Pair.create("06", "智力残疾"));
			Data6.add(Pair.create("07", "精神残疾"));
			Data6.add(Pair.create("99", "其他残疾"));
		}
	}
	/**
	 * Household relation codes "00" to "09". This code set is separate from the one-digit relation
	 * codes used by getValue and setValue.
	 */
	public static ArrayList<Pair<String, String>>Data=new ArrayList<Pair<String,String>>();
	static{
		Data.add(Pair.create("00", "本人或户主"));
		Data.add(Pair.create("01", "配偶"));
		Data.add(Pair.create("02", "儿子"));
		Data.add(Pair.create("03", "女儿"));
		Data.add(Pair.create("04", "孙子、孙女，或外孙子、外孙女"));
		Data.add(Pair.create("05", "父亲"));
		Data.add(Pair.create("06", "母亲"));
		Data.add(Pair.create("07", "祖父母或外祖父母"));
		Data.add(Pair.create("08", "兄弟姐妹"));
		Data.add(Pair.create("09", "其他"));
	}
	//关系描述
	public static String getValue(String value) {
		// Maps one-digit relation codes "0" to "9" to labels. Any other code gives null. A null
		// argument throws, because equals is called on it.
		String action = null;
		if (value.equals("0")) {
			action = "自己";
		} else if (value.equals("1")) {
			action = "父亲";
		} else if (value.equals("2")) {
			action = "母亲";
		} else if (value.equals("3")) {
			action = "岳父";
		} else if (value.equals("4")) {
			action = "岳母";
		} else if (value.equals("5")) {
			action = "爷爷";
		} else if (value.equals("6")) {
			action = "奶奶";
		} else if (value.equals("7")) {
			action = "外公";
		} else if (value.equals("8")) {
			action = "外婆";
		} else if (value.equals("9")) {
			action = "其他";
		}
		return action;
	}
	//关系设定值
	public static String setValue(String value) {
		// Inverse of getValue: a label from that method comes back as its code, for example "3" →
		// 岳父 → "3". An unknown label gives null.
		String action = null;
		if (value.equals("自己")) {
			action = "0";
 		} else if (value.equals("父亲")) {
			action = "1";
 		} else if (value.equals("母亲")) {
			action = "2";
 		} else if (value.equals("岳父")) {
			action = "3";
 		} else if (value.equals("岳母")) {
			action = "4";
 		} else if (value.equals("爷爷")) {
			action = "5";
 		} else if (value.equals("奶奶")) {
			action = "6";
 		} else if (value.equals("外公")) {
			action = "7";
 		} else if (value.equals("外婆")) {
			action = "8";
 		} else if (value.equals("其他")) {
			action = "9";
 		}
		return action;
	}
	//周期设定值
	public static String setReclyValue(String value){
		// The codes do not follow list order: weekly is "2" and monthly is "1". getReclyValue must
		// use the same assignment.
		if(value.equals("每天")){
			return "0";
		}else if(value.equals("每周")){
			return "2";
		}else if(value.equals("每月")){
			return "1";
		}
		return null;
	}
	//周期提醒描述
	public static String getReclyValue(String value){
		// Inverse of setReclyValue. Any code outside "0" to "2" yields null.
		if(value.equals("0")){
			return "每天";
		}else if(value.equals("2")){
			return "每周";
		}else if(value.equals("1")){
			return "每月";
		}
		return null;
		}
	//周设定值
	public static String setReclyWeekValues(String value){
		// Monday is "1" and Sunday is "7". This differs from java.util.Calendar, where Sunday is
		// 1, so any conversion to Calendar fields needs remapping.
		if(value.equals("周一")){
			return "1";
		}else if(value.equals("周二")){
			return "2";
		}else if(value.equals("周三")){
			return "3";
		}else if(value.equals("周四")){
			return "4";
		}else if(value.equals("周五")){
			return "5";
		}else if(value.equals("周六")){
			return "6"; 
		}else if(value.equals("周日")){
			return "7";
		}
		return null;
	}
	//周描述
	public static String getReclyWeekValues(String value){
		// Inverse of setReclyWeekValues. Codes outside "1" to "7" yield null.
		if(value.equals("1")){
			return "周一";
		}else if(value.equals("2")){
			return "周二";
		}else if(value.equals("3")){
			return "周三";
		}else if(value.equals("4")){
			return "周四";
		}else if(value.equals("5")){
			return "周五";
		}else if(value.equals("6")){
			return "周六"; 
		}else if(value.equals("7")){
			return "周日";
		}
		return null;
	}
	//月设定值
	public static String setReclyDayValue(String value){
		// Strips the "号" suffix for days 1 to 31. Padded or out-of-range input such as "01号" or
		// "32号" gives null.
		if(value.equals("1号")){
			return "1";
		}else if(value.equals("2号")){
			return "2";
		}else if(value.equals("3号")){
			return "3";
		}else if(value.equals("4号")){
			return "4";
		}else if(value.equals("5号")){
			return "5";
		}else if(value.equals("6号")){
			return "6"; 
		}else if(value.equals("7号")){
			return "7";
		}else if(value.equals("8号")){
			return "8";
		}else if(value.equals("9号")){
			return "9";
		}else if(value.equals("10号")){
			return "10";
		}
		else if(value.equals("11号")){
			return "11";
		}else if(value.equals("12号")){
			return "12";
		}else if(value.equals("13号")){
			return "13";
		}else if(value.equals("14号")){
			return "14";
		}
		else if(value.equals("15号")){
			return "15";
		}else if(value.equals("16号")){
			return "16";
		}else if(value.equals("17号")){
			return "17";
		}else if(value.equals("18号")){
			return "18";
		}else if(value.equals("19号")){
			return "19";
		}else if(value.equals("20号")){
			return "20";
		}else if(value.equals("21号")){
			return "21";
		}else if(value.equals("22号")){
			return "22";
		}else if(value.equals("23号")){
			return "23";
		}else if(value.equals("24号")){
			return "24";
		}else if(value.equals("25号")){
			return "25";
		}else if(value.equals("26号")){
			return "26";
		}else if(value.equals("27号")){
			return "27";
		}else if(value.equals("28号")){
			return "28";
		}else if(value.equals("29号")){
			return "29";
		}else if(value.equals("30号")){
			return "30"; 
		}else if(value.equals("31号")){
			return "31";
		}
		return null;
	}
	//月描述
	public static String getReclyDayValue(String value){
		// Inverse of setReclyDayValue. Only unpadded numbers match, so "01" returns null.
		if(value.equals("1")){
			return "1号";
		}else if(value.equals("2")){
			return "2号";
		}else if(value.equals("3")){
			return "3号";
		}else if(value.equals("4")){
			return "4号";
		}else if(value.equals("5")){
			return "5号";
		}else if(value.equals("6")){
			return "6号"; 
		}else if(value.equals("7")){
			return "7号";
		}else if(value.equals("8")){
			return "8号";
		}else if(value.equals("9")){
			return "9号";
		}
		else if(value.equals("10")){
			return "10号";
		}else if(value.equals("11")){
			return "11号";
		}else if(value.equals("12")){
			return "12号";
		}else if(value.equals("13")){
			return "13号";
		}else if(value.equals("14")){
			return "14号"; 
		}else if(value.equals("15")){
			return "15号";
		}else if(value.equals("16")){
			return "16号";
		}else if(value.equals("17")){
			return "17号";
		}
		else if(value.equals("18")){
			return "18号";
		}else if(value.equals("19")){
			return "19号";
		}else if(value.equals("20")){
			return "20号";
		}else if(value.equals("21")){
			return "21号";
		}else if(value.equals("22")){
			return "22号"; 
		}else if(value.equals("23")){
			return "23号";
		}else if(value.equals("24")){
			return "24号";
		}else if(value.equals("25")){
			return "25号";
		}
		else if(value.equals("26")){
			return "26号";
		}else if(value.equals("27")){
			return "27号";
		}else if(value.equals("28")){
			return "28号";
		}else if(value.equals("29")){
			return "29号";
		}else if(value.equals("30")){
			return "30号"; 
		}else if(value.equals("31")){
			return "31号";
		}
		return null;
	}
	/**
	 * 饮酒类型
	 */
	public static String getDrinkType(String value){
		// Unlike the other decoders, null or empty input returns the placeholder "--" rather than
		// null. "11" and "12" are subtypes of 白酒 "1", split at 42 degrees. An unknown code gives
		// null.
		String action = null;
		if(value == null || "".equals(value)){
			action = "--";
		}else if(value.equals("1")){
			action ="白酒";
		}else if(value.equals("11")){
			action ="白酒(≥42度)";
		}else if(value.equals("12")){
			action ="白酒(≤42度)";
		}else if(value.equals("2")){
			action ="啤酒";
		}else if(value.equals("3")){
			action ="红酒";
		}else if(value.equals("4")){
			action ="黄酒";
		}
		else if(value.equals("9")){
			action ="其他";
		}
		return action;
	}
	/**
	 * 饮酒频率
	 */
	public static String getDrinkFrenc(String value){
		String action = null;
		// Two-digit codes refine a one-digit parent: "21" and "22" narrow 偶尔 "2", and "31" to "33"
		// narrow 经常 "3". Null, empty or unknown input gives null.
		if(value != null && !"".equals(value)){
			if(value.equals("1")){
				action ="从不";
			}else if(value.equals("2")){
				action ="偶尔";
			}else if(value.equals("21")){
				action ="1天/月-3天/月";
			}else if(value.equals("22")){
				action ="少于1天/月";
			}else if(value.equals("3")){
				action ="经常";
			}else if(value.equals("31")){
				action ="5天/周-6天/周";
			}else if(value.equals("32")){
				action ="3天/周-4天/周";
			}else if(value.equals("33")){
				action ="1天/周-2天/周";
			}else if(value.equals("4")){
				action ="每天";
			}
		}
		return action;
	}
	/**
	 * 婚否
	 */
	public static String getMarry(String value){
		String action = null;
		// Only "10" and "20" are recognised. Everything else, including null, gives null.
		if(value != null && !"".equals(value)){
			if(value.equals("10")){
				action ="未婚";
			}else if(value.equals("20")){
				action ="已婚";
			}
		}
		return action;
	}
	//信息提醒描述
	public static String getMessRemindValue(String alertType, String alertVel) {
		// Type "1" depends on alertVel: "0" is location and "1" is SOS, and any other alertVel
		// falls through to null. alertVel is read only for this type. Labels embed "\n" so they
		// render on two lines.
		if (alertType.equals("1")) {
			if (alertVel.equals("0")) {
				return "定位\n信息";
			}
			if (alertVel.equals("1")) {
				return "SOS\n告警";
			}
		} else if (alertType.equals("2")) {
			return "血压\n通知";
		} else if (alertType.equals("3")) {
			return "心率\n告警";
		}else if (alertType.equals("5")) {
			return "医嘱\n提示";
		}else if (alertType.equals("6")) {//周报
			return "周报\n产生";
		}else if (alertType.equals("7")) {//月报
			return "月报\n产生";
		}else if (alertType.equals("8")) {
			return "血压\n告警";
		}else if (alertType.equals("9")) {
			// Codes "9" and "90" to "93" all produce the same ECG report label.
			return "心电\n报告";
		}else if (alertType.equals("10")) {
			return "消息\n提醒";
		}else if (alertType.equals("11")) {
			return "常规\n心电";
		}else if (alertType.equals("12")) {
			return "动态\n血压";
		}else if (alertType.equals("13")) {
			return "呼吸\n睡眠";
		}else if (alertType.equals("14")) {
			return "动态\n心电";
		}else if (alertType.equals("15")) {
			return "24小时\n心率";
		}else if (alertType.equals("90")) {
			return "心电\n报告";
		}else if (alertType.equals("91")) {
			return "心电\n报告";
		}else if (alertType.equals("92")) {
			return "心电\n报告";
		}else if (alertType.equals("93")) {
			return "心电\n报告";
		}else if(alertType.equals("101")){//用药提醒
			return "用药\n提醒";
		}else if(alertType.equals("102")){//测压提醒
			return "测压\n提醒";
		}
		return null;
	}
	
	public static String getOrderValue(String orderStatus){
		// Returns "" instead of null for null or unknown status. "2" has no mapping, so it also
		// yields "".
		if(orderStatus != null){
			if(orderStatus.equals("1")){
				return "待发货";
			}else if(orderStatus.equals("0")){
				return "待付款";
			}else if(orderStatus.equals("3")){
				return "待收货";
			}else if(orderStatus.equals("4")){
				return "待评价";
			}else if(orderStatus.equals("5")){
				return "交易成功";
			}else if(orderStatus.equals("6")){
				return "已退款";
			}else if(orderStatus.equals("7")){
				return "交易取消";
			}
		}
		return "";
	}
	//体育锻炼
	public static String getSportFrenc(String value){
		// Exercise frequency uses parent and child codes: "21" to "23" refine weekly "2", and "31"
		// and "32" refine occasional "3". Null or empty gives null.
		String action = null;
		if(value != null && !"".equals(value)){
			if(value.equals("1")){
				action ="每天";
			}else if(value.equals("2")){
				action ="每周一次以上";
			}else if(value.equals("21")){
				action ="5次/周~6次/周";
			}else if(value.equals("22")){
				action ="3次/周~4次/周";
			}else if(value.equals("23")){
				action ="1次/周~2次/周";
			}else if(value.equals("3")){
				action ="偶尔";
			}else if(value.equals("31")){
				action ="1次/月~3次/月";
			}else if(value.equals("32")){
				action ="少于1次/月";
			}else if(value.equals("4")){
				action ="不运动";
			}
		}
		return action;
	}
	public static String setSportFrenc(String value){
		// Inverse of getSportFrenc. Labels must match exactly, including the "~" and "/"
		// characters, or the result is null.
		String action = null;
		if(value != null && !"".equals(value)){
			if(value.equals("每天")){
				action ="1";
			}else if(value.equals("每周一次以上")){
				action ="2";
			}else if(value.equals("5次/周~6次/周")){
				action ="21";
			}else if(value.equals("3次/周~4次/周")){
				action ="22";
			}else if(value.equals("1次/周~2次/周")){
				action ="23";
			}else if(value.equals("偶尔")){
				action ="3";
			}else if(value.equals("1次/月~3次/月")){
				action ="31";
			}else if(value.equals("少于1次/月")){
				action ="32";
			}else if(value.equals("不运动")){
				action ="4";
			}
		}
		return action;
	}
	public static String getYouxian(String value){
		// Priority codes "01" (high) to "04" (lowest). Anything else gives null.
		String action = null;
		if(value != null && !"".equals(value)){
			if(value.equals("01")){
				action ="高";
			}else if(value.equals("02")){
				action ="中";
			}else if(value.equals("03")){
				action ="低";
			}else if(value.equals("04")){
				action ="最低";
			}
		}
		return action;
	}
	public static String setYouxian(String value){
		// Inverse of getYouxian. An unknown label gives null.
		String action = null;
		if(value != null && !"".equals(value)){
			if(value.equals("高")){
				action ="01";
			}else if(value.equals("中")){
				action ="02";
			}else if(value.equals("低")){
				action ="03";
			}else if(value.equals("最低")){
				action ="04";
			}
		}
		return action;
	}
	public static void setMaxLength(EditText editText,int len){
		// Replaces every existing filter with a single length limit, so calling this after
		// setInputType discards the character filter. Call it first.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
	}
	public static void setInputType(EditText editText,final String digits){
		// NumberKeyListener is also an InputFilter, so here it drops any typed or pasted character
		// not found in digits.
		NumberKeyListener inputType = new NumberKeyListener(){
			@Override
			protected char[] getAcceptedChars() {
				// Copies each character of digits into the accepted set. Copy order does not
				// matter.
				char[] arr = new char[digits.length()];
				for(int i= digits.length()-1;i>=0;i--){
					arr[i] = digits.charAt(i);
				}
				return arr;
			}
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		};
		// Only the first existing filter is kept beside the new one. After setMaxLength(et, 11)
		// and then setInputType(et, "0123456789"), the filters are the digit filter plus
		// LengthFilter(11). A second setInputType keeps the earlier digit filter in position 0 and
		// drops the length limit.
		InputFilter [] filters =  editText.getFilters();
		if(filters != null && filters.length>0){
			editText.setFilters(new InputFilter[]{inputType,filters[0]});
		}else{
			editText.setFilters(new InputFilter[]{inputType});
		}
	}
}
