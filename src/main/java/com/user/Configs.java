package com.user;

import com.bean.MemberInfo;
import com.bean.UserInfo;
import com.evmelor.portal.app.Cache;

import com.telbelix.ble.EcgService;

import org.litepal.crud.DataSupport;

import java.io.File;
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

    /** Whether a user is logged in. */
    public static boolean isLogined() {
        return getUserNo() != null;
    }

    /** True while a 24-hour ECG run of the older recorders is on (com.telbelix.ble.EcgService). */
    public static boolean isH24() {
        return Cache.create().getBoolean("h24", false);
    }

    /** Switching the 24-hour run on starts it now, with no valid samples yet. */
    public static void setH24(boolean h24) {
        if (h24) {
            Cache.create().edit().putLong("h24Start", System.currentTimeMillis()).commit();
            h24Value = 0;
        }
        Cache.create().edit().putBoolean("h24", h24).commit();
    }

    /** When the 24-hour run began, in ms. */
    public static long startTime() {
        return Cache.create().getLong("h24Start", 0);
    }

    /** The file the 24-hour run appends its packed samples to. */
    public static File getFile24() {
        return EcgService.getBigFile(startTime());
    }

    /** Bytes of valid samples the 24-hour run wrote, counted in memory (a packet at a time). */
    private static long h24Value;

    public static void addValue(int bytes) {
        h24Value += bytes;
    }

    /** Whether the 24-hour run holds more than the 30 s of valid samples a recording needs (10 bytes per 8 samples at 128 Hz). */
    public static boolean isValue() {
        return h24Value > 30 * 128 * 10 / 8;
    }

    /** Makes this service the one used from now on. */
    public static void setService(com.bean.ServiceBean service) {
        Cache.create().put("serviceUrl", service.serverUrl).put("serviceFtpUrl", service.serverFtpUrl)
                .put("serviceName", service.serverName);
    }
}
