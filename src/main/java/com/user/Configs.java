package com.user;

import com.bean.MemberInfo;
import com.bean.UserInfo;
import com.evmelor.portal.app.Cache;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the health-data side, kept in the Cache: who is logged in, the member whose data
 * is shown, the selected service and the user's choices.
 */
public class Configs {

    /** The service used until another is chosen. */
    public static final String SERVICE_URL = "http://health.example:8080/BaseServer/app.hw";
    public static final String SERVICE_FTP_URL = "http://health.example:8080/BaseServer/upload";
    public static final String SERVICE_NAME = "健康服务";

    public static String getUserNo() {
        return Cache.create().get("userNo");
    }

    /** Logs the user in under this number, or out with null. */
    public static void login(String userNo) {
        Cache.create().put("userNo", userNo);
    }

    public static String getMemberNo() {
        return Cache.create().get("memberNo");
    }

    public static void setMemberNo(String memberNo) {
        Cache.create().put("memberNo", memberNo);
    }

    public static String getDoctorId() {
        return Cache.create().get("doctorId");
    }

    /** False until the guide pages have been shown once. */
    public static boolean isFirstStart() {
        return Cache.create().getBoolean("firstStart", false);
    }

    public static void setIsFirstStart() {
        Cache.create().edit().putBoolean("firstStart", true).commit();
    }

    public static String getServiceUrl() {
        String url = Cache.create().get("serviceUrl");
        return url == null ? SERVICE_URL : url;
    }

    public static String getServiceFtpUrl() {
        String url = Cache.create().get("serviceFtpUrl");
        return url == null ? SERVICE_FTP_URL : url;
    }

    public static String getServiceName() {
        String name = Cache.create().get("serviceName");
        return name == null ? SERVICE_NAME : name;
    }

    /** Blood pressure shown in kPa rather than mmHg. */
    public static boolean isKpa() {
        return Cache.create().getBoolean("kpa", false);
    }

    public static void setKpa(boolean kpa) {
        Cache.create().edit().putBoolean("kpa", kpa).commit();
    }

    /** The logged-in user's profile kept on this device, or null. */
    public static UserInfo getUser() {
        return profile(getUserNo());
    }

    /** The profile of the member whose data is shown, or null. */
    public static UserInfo getMember() {
        return profile(getMemberNo());
    }

    /** The name of the member whose data is shown, or null. */
    public static String getNick() {
        UserInfo member = getMember();
        return member == null ? null : member.getName();
    }

    private static UserInfo profile(String no) {
        return no == null ? null : DataSupport.getObject(UserInfo.class, "userNo = ?", no);
    }

    /** The member accounts the user added, kept on this device. */
    public static List<MemberInfo> getMemberInfos() {
        String userNo = getUserNo();
        return userNo == null ? new ArrayList<MemberInfo>() : DataSupport.where("userNo = ?", userNo).find(MemberInfo.class);
    }

    /** Minutes of one ECG recording: 6 (the default), 8 or 10. */
    public static int getEcglength() {
        return Cache.create().getInt("ecgLength", 6);
    }

    public static void setEcglength(int length) {
        Cache.create().edit().putInt("ecgLength", length).commit();
    }

    /** Makes this service the one used from now on. */
    public static void setService(com.bean.ServiceBean service) {
        Cache.create().put("serviceUrl", service.serverUrl).put("serviceFtpUrl", service.serverFtpUrl)
                .put("serviceName", service.serverName);
    }
}
