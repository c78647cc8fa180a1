package com.evmelor.portal;

import android.text.TextUtils;
import android.util.Log;

import com.evmelor.portal.app.Cache;
import com.evmelor.portal.util.AES;
import com.ralvoro.XApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统配置信息
 *
 */
public class Configs {
    public static final String[] urls = new String[]{
            "/familyDoctor/familySignMember",  //我的盟户(已签约家庭成员)
            "/healthCard/loadHealthCardManage/",
            "/orgBaseInfo/orgBaseInfoList/appointmentRegister",
            "/queuing/loadQueuingPage",
            "/onlinePay/loadHospitalListPage",
            "/reportInfo/loadHospitalListPage",
            "/reportInfo/loadHealthReportPage",
            "/orgBaseInfo/orgBaseInfoList/bedsQuery",   //床位查询

            "/publicservice/healthTask",   //健康任务
            "/publicservice/healthPortrait",   //健康画像
            "/reportInfo/loadHealthReportPage",   //我的体检
            "/publicservice/healthRecord/1",   //健康档案
            "/familyDoctor/myFamily",    //我的盟友
            "/reservation/loadManagePage",    //预约管理
            "/expenses/loadHospitalListPage",    //一键缴费
            "/familyDoctor/memberSignHistory",    //历史签约
            "/publicservice/servicerecord",    //服务记录
            "/collection/list",    //个人档案  收藏

            // 家庭成员处理
            "/myaccount/switchAccount",  // 切换成员
    };

    public  static String userNo;
    public  static String deviceNumber;
    public  static   String dataServerMemberBid;
    public  static   String dataSwitchUserId;

    public static  int isIsTest = Cache.create().getInt("URLID",0);

    public static String getDeviceNumber() {
        if (deviceNumber == null){
            deviceNumber = String.valueOf(XApp.getContext().id);
        }
        return deviceNumber;
    }

    public static String getAcount() {
        return URL + "myaccount/verified";
    }

    public static final String getPersonUrl() {
        return URL + "member/getMemeberInfo?memberBid=" + AES
                .generateSecurityUrl(getUserNo())+"&deviceNumber="+AES.generateSecurityUrl(getDeviceNumber());
    }

    public static final String getNoCertiUrl() {
        return URL + "/myaccount/verified?memberBid=" + AES
                .generateSecurityUrl(getUserNo())+"&deviceNumber="+AES.generateSecurityUrl(getDeviceNumber());
    }

    public static String URL = getUrl();
    public static String URLIMAGE = "http://portal.example:8090/fileserver";



    public static void setDataServerMemberBid(String userNo) {
        Configs.dataServerMemberBid = userNo;
        Cache.create().put("dataServerMemberBid", Configs.dataServerMemberBid);
    }

    public static void setDataSwitchUserId(String userNo) {
        if (TextUtils.isEmpty(userNo)) {
        }
        Configs.dataSwitchUserId = userNo;
        Cache.create().put("dataSwitchUserId", Configs.dataSwitchUserId);
    }

    public static String getDataServerMemberBid() {
        if (dataServerMemberBid == null) {
            dataServerMemberBid = (Cache.create(). get("dataServerMemberBid"));
        }

        return dataServerMemberBid;
    }

    public static String getDataSwitchUserId() {
        if (dataSwitchUserId == null) {
            dataSwitchUserId = (Cache.create(). get("dataSwitchUserId"));
        }
        return dataSwitchUserId;
    }

    public static void setUserNo(String userNo) {
        if (TextUtils.isEmpty(userNo)) {
            //清除com.user中的member;
            com.user.Configs.setMemberNo(null);
            com.user.Configs.login(null);
        }
        Configs.userNo = userNo;
        Cache.create().
                put("userNo_", Configs.userNo);
    }

    public static String getUserNo() {
        if (userNo == null) {
            userNo = (Cache.create().
                    get("userNo_"));
        }
        Log.e("用户", userNo + "---");
        return userNo;
    }

    public static String getUrl(String url) {
        if (Configs.getUserNo() == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(1024);
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        sb.append("deviceNumber=").append(AES.generateSecurityUrl(getDeviceNumber()));
        sb.append("&memberBid=").append(AES.generateSecurityUrl(Configs.getUserNo()));

        return sb.toString();
    }

    public static String getUrl(String url, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(url);
        boolean isFirst = !url.contains("?");

        for (Map.Entry<String, String> item : params.entrySet()) {
            if (isFirst) {
                isFirst = false;
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append(item.getKey());
            sb.append("=");

            sb.append(item.getValue());

        }
        System.out.println(sb.toString());
        return sb.toString();
    }

    public static String getUrl() {
        Cache.create().edit().putInt("URLID",isIsTest).commit();
        return  "http://portal.example:8096/";
    }

}
