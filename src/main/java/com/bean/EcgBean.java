/*
 * Stores one ECG recording as a database row through DataSupport and derives its timing from the
 * stored file. takeTime is the identity key for getUnique, equals, hashCode and ordering. init and
 * getStartTime convert between start and end times using a duration that getLongTime computes.
 * saveOrUpdate marks the row as local, resets error and starts UpdateDataService on each save.
 * delete removes the recording file before the row.
 */
package com.bean;

import android.content.Intent;

import com.telbelix.UpdateDataService;
import com.ralvoro.FormatUtils;
import com.ralvoro.XApp;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;

import org.litepal.crud.DataSupport;

public class EcgBean extends DataSupport implements Comparable<EcgBeanT>, Serializable {

    /**
     * Threshold in seconds for checkUpdate: 60 * 60 * 22 = 79200.
     */
    public static long CHECKLONG = 60 * 60 * 22l;
    /**
     * 纪录(检查)编号
     */
    private String rid;

    /**
     * 用户编号
     */
    private String userNo;

    /**
     * 设备编号
     */
    private String deviceNo;

    /**
     * 设备类型
     */
    private String deviceType;

    /**
     * 文件编号
     */
    private String fileId;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件路径
     */
    private String filePath;

    /**
     * 开始时间
     */
    private String takeTime;

    /**
     * 检查类型
     */
    private String checkType;

    /**
     * 导联数
     */
    private String leads;

    /**
     * 测量时长，单位为秒
     */
    private String times;

    /**
     * Read by updated(), where only the exact value "1" counts.
     */
    public String analysisFlag;

    /**
     * 纬度
     */
    private String lat;

    /**
     * 经度
     */
    private String lon;

    /**
     * Left null until saveOrUpdate sets it to "1", and updated() branches on that null.
     */
    private String local;

    private String report;

    /**
     * Starts at "0", and saveOrUpdate puts back "0" for any value other than "1".
     */
    private String error = "0";

    /**
     * Returns a where-clause and its argument keyed on takeTime, the same field equals and
     * hashCode use.
     */
    @Override
    public String[] getUnique() {
        return new String[]{"takeTime = ?", takeTime};
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getLeads() {
        return leads;
    }

    public void setLeads(String leads) {
        this.leads = leads;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    /**
     * Returns 0 once local is set, as it is after any saveOrUpdate. While local is null it returns
     * 1 when analysisFlag is "1" and 2 otherwise, including when analysisFlag is null.
     */
    public int updated() {
        if (local == null) {
            if (analysisFlag != null && "1".equals(analysisFlag)) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Compares the other bean's takeTime to this one's, reversing the natural order so later
     * takeTime strings sort first.
     */
    @Override
    public int compareTo(EcgBeanT another) {
        return another.getTakeTime().compareTo(takeTime);
    }

    /**
     * Maps the leads string to a report title. A null or unrecognised value falls back to the same
     * title as "1".
     */
    public String name() {
        if ("1".equals(leads)) {
            return "片段心电报告";
        } else if ("3".equals(leads)) {
            return "24小时动态心电报告";
        } else if ("12".equals(leads)) {
            return "常规心电图报告";
        } else if ("24".equals(leads)) {
            return "24小时心电采集分析";
        }
        return "片段心电报告";
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    /**
     * The end time is kept in the rid field, so setting it overwrites rid, and getEndTime returns
     * rid.
     */
    public void setEndTime(String endTime) {
        this.rid = endTime;
    }

    public String getEndTime() {
        return rid;
    }

    /**
     * Parses rid as the end time and steps back by getLongTime seconds, undoing init.
     */
    public String getStartTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(FormatUtils.parse("yyyy-MM-dd HH:mm:ss", rid));
        // The long duration is negated and then cast to int before Calendar.add.
        c.add(Calendar.SECOND, (int) (0 - getLongTime()));
        return FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", c.getTime());
    }

    /**
     * Must run after takeTime, leads and times (or fileName) are set. It stores takeTime plus
     * getLongTime seconds as the end time, in the same yyyy-MM-dd HH:mm:ss pattern.
     */
    public void init() {
        Calendar c = Calendar.getInstance();
        c.setTime(FormatUtils.parse("yyyy-MM-dd HH:mm:ss", takeTime));
        c.add(Calendar.SECOND, (int) (getLongTime()));
        setEndTime(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", c.getTime()));
    }

    /**
     * For leads "24" the duration comes from times, or 0 when that cannot be parsed. For any other
     * value it is derived from the file size, and it is 0 when no file exists.
     */
    public long getLongTime() {
        if ("24".equals(leads)) {
            return FormatUtils.toLong(times, 0L);
        }
        File file = getFile();
        if (file != null) {
            // Integer arithmetic truncates at each step. A 6400-byte file gives 6400 * 4 = 25600,
            // then / 5 = 5120, then / 128 = 40 seconds.
            return file.length() * 4 / 5 / 128;
        }
        return 0;
    }

    /**
     * True only when times parses to at least CHECKLONG. An unparseable value becomes 0 and yields
     * false.
     */
    public boolean checkUpdate() {
        long longTime = FormatUtils.toLong(times, 0L);
        return longTime >= CHECKLONG;
    }

    /**
     * Resolves fileName, not filePath, and returns null when the name is null or no file exists
     * there.
     */
    public File getFile() {
        if (fileName != null) {
            File f = new File(fileName);
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((takeTime == null) ? 0 : takeTime.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        EcgBean other = (EcgBean) obj;
        if (takeTime == null) {
            if (other.getTakeTime() != null) return false;
        } else if (!takeTime.equals(other.takeTime)) return false;
        return true;
    }

    /**
     * Deletes the recording file first, then the database row through the parent class.
     */
    @Override
    public synchronized int delete() {
        File file = getFile();
        if (file != null && file.exists()) {
            file.delete();
        }
        return super.delete();
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    /**
     * Every save flags the bean as local and starts UpdateDataService before the row is written.
     */
    @Override
    public boolean saveOrUpdate() {
        // Keeps error "1" as it is and resets every other value, null included, to "0".
        if (!"1".equals(error)) error = "0";
        local = "1";
        XApp.getContext().startService(new Intent(XApp.getContext(), UpdateDataService.class));
        return super.saveOrUpdate();
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "EcgBean [rid=" + rid + ", userNo=" + userNo + ", deviceNo=" + deviceNo + ", deviceType=" + deviceType
                + ", fileId=" + fileId + ", fileName=" + fileName + ", filePath=" + filePath + ", takeTime=" + takeTime
                + ", checkType=" + checkType + ", leads=" + leads + ", times=" + times + ", lat=" + lat + ", lon=" + lon
                + ", local=" + local + ", report=" + report + ", error=" + error + "]";
    }

}
