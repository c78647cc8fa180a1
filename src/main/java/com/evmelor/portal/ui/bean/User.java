/*
 * Patient record with public string fields, plus helpers for a shortened display name, the signed
 * flag and an age taken from the identity number or the birthday. Equality, hashing and ordering
 * all use only namePinyin, so two patients with the same pinyin count as the same entry in sets
 * and maps.
 */
package com.evmelor.portal.ui.bean;

import android.text.TextUtils;

import com.ralvoro.FormatUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户基本信息
 */
public class User implements Serializable, Comparable<User> {
	// patientId 用户id
	// patientName 用户姓名
	// namePinyin 拼音
	// mobileNo 手机号
	// sex 性别
	// headPhoto 头像
	// diseaseType 疾病类型
	// isSigned 是否签约 0否，1是
	// signedNo签约号
	// identityNo 身份证id
	// birthday 生日
	// bedNo 床位
	// registerNo 住院号
	private static final long serialVersionUID = 805376151964621831L;
	public String hospitalId;
    public String patientId;
    public String patientName;
    public String namePinyin;
    public String birthday;
    public String mobileNo;
    public String sex;
    public String bloodGrade;
    public String headPhoto;
    public String diseaseType;
    public String deviceFlag;
    public String isSigned;
    public String signedNo;
    public String identityNo;
    public String bedNo;
    public String registerNo;
    public boolean isChecked = false;//多选标示

    @Override
    public String toString() {
        return "User{" +
                "hospitalId='" + hospitalId + '\'' +
                ", patientId='" + patientId + '\'' +
                ", patientName='" + patientName + '\'' +
                ", namePinyin='" + namePinyin + '\'' +
                ", birthday='" + birthday + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", sex='" + sex + '\'' +
                ", bloodGrade='" + bloodGrade + '\'' +
                ", headPhoto='" + headPhoto + '\'' +
                ", diseaseType='" + diseaseType + '\'' +
                ", deviceFlag='" + deviceFlag + '\'' +
                ", isSigned='" + isSigned + '\'' +
                ", signedNo='" + signedNo + '\'' +
                ", identityNo='" + identityNo + '\'' +
                ", bedNo='" + bedNo + '\'' +
                ", registerNo='" + registerNo + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }

    public String showName() {
        if (TextUtils.isEmpty(patientName)) {
            return "";
        }
        int le = patientName.length();
        // A 10-character name becomes its first 8 characters followed by "...", and a name of 8 or
        // fewer is returned whole.
        if (le > 8) {
            return patientName.substring(0, 8) + "...";
        }
        return patientName;
    }
	public boolean isSigned(){
		// Only the exact string "1" counts as signed; null or any other value gives false.
		return "1".equals(isSigned);
	}
	public String getAge () {
		int age= getAgeInteger();
		// An age of zero or below becomes an empty string, and 30 becomes "30岁".
		return age<=0?"":(age +"岁");
	}
	public int getAgeInteger(){
		try {
			// When IDCardValidate.IDCardValidate returns an empty or null result for identityNo,
			// the age comes from the identity number. Otherwise, or if that call throws
			// ParseException, birthday is parsed as yyyyMMdd.
			if(TextUtils.isEmpty(IDCardValidate.IDCardValidate(identityNo)))
				return IDCardValidate.getAge(identityNo);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return getAge(FormatUtils.parse("yyyyMMdd", birthday));
	}
	public static int getAge(Date birthDay)  {
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		int age = 0;
		// A null date, such as an unparsable birthday, leaves age at 0.
		if (birthDay != null) {
			cal2.setTime(new Date());
			cal.setTime(birthDay);
			// A birthday later than now yields 0 instead of a negative age.
			if (cal.after(cal2)) {
				return 0;
			}
			age = cal2.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
			// Takes one off when this year's birthday has not yet come by day of year: born on day
			// 200, today on day 150 and a year difference of 24 gives 23.
			if (cal2.get(Calendar.DAY_OF_YEAR) < cal.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
		}
		return age;
		
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((namePinyin == null) ? 0 : namePinyin.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (namePinyin == null) {
			if (other.namePinyin != null)
				return false;
		} else if (!namePinyin.equals(other.namePinyin))
			return false;
		return true;
	}

	@Override
	public int compareTo(User another) {
		// Empty or null pinyin sorts after non-empty pinyin, and two empty ones compare equal.
		// Non-empty values compare ignoring case.
		if(TextUtils.isEmpty(namePinyin)){
			if(TextUtils.isEmpty(another.namePinyin))
				return 0;
				
			return 1;
		}else{
			if(TextUtils.isEmpty(another.namePinyin))
				return -1;
		}
		return namePinyin.compareToIgnoreCase(another.namePinyin);
	}
}
