/*
 * Keeps the paired blood-pressure and ECG devices in Cache, by MAC address and by device name. The
 * stored name yields a device type, and the type selects the GATT service, write characteristic
 * and read characteristic. A name is reported only while a MAC is stored for that device, so
 * clearing the MAC makes the type 0. BleUtils.fromString expands the four-character UUIDs here and
 * parses the 36-character ones as they are.
 */
package ble;

import android.text.TextUtils;

import com.evmelor.portal.app.Cache;

/**
 * 配对设备管理
 */
public class DevManager {

    public static final String BP_MAC = "bp_mac";

    public static final String ECG_MAC = "ecg_mac";

    public static String getBpMac() {
        return Cache.create().get(BP_MAC);
    }

    public static void setBpMac(String mac) {
        Cache.create().put(BP_MAC, mac);
    }

    public static String getEcgMac() {
        return Cache.create().get(ECG_MAC);
    }

    public static void setEcgMac(String mac) {
        Cache.create().put(ECG_MAC, mac);
    }

    /**
     * BP and ECG are both the Cache keys under which device names are read and the prefixes tested
     * for the type. ECG and ECG_DOUBLE hold the same value.
     */
    public static final String BP = "BG";
    public static final String ECG = "BD";
    public static final String ECG_DOUBLE = "BD";
    public static final String ECG_SINGLE = "H";

    public static final String[] ECG_Prefix = {"T4"};
    public static final String ECG_NEW = "T6";

    public static final String[] BP_Prefix = {"BG", "J", "P1", "P5", "R5", "C"};
    // 其中，BG为双线设备
    public static final String BP_DOUBLE = "BG";
    // 其中，J为单线设备，服务为ff12
    public static final String BP_SINGLE = "J";
    public static final String BP_NEW1 = "P1";//fee9
    public static final String BP_NEW2 = "P5";//fee9
    public static final String BP_NEW3 = "R5";//fee9
    public static final String BP_SINGLE1 = "C";//ff12
    // 双线低功耗的BD连接设备，写入端
    public static final String DoubleWrite  = "ffe1";
    // 双线低功耗的BD连接设备，读取端
    public static final String DoubleRead  = "ffe1";
    // 双线低功耗的BD连接设备，Dev
    public static final String DoubleDev  = "ffe0";

    // 双线低功耗的BP连接设备，读取端
    public static final String BioRead  = "ffe4";
    // 双线低功耗的BP连接设备，写入端
    public static final String BioWrite  = "ffe9";
    // 双线低功耗的BP连接设备，Dev
    public static final String BioDev  = "fff0";

    // 单线低功耗的连接设备写入端
    public static final String SingleWrite = "ff01";

    // 新版设备，写入端
    public static final String NewBpWrite  = "d44bc439-abfd-45a2-b575-925416129600";
    // 新版设备，读取端
    public static final String NewBpRead  = "d44bc439-abfd-45a2-b575-925416129601";
    // 新版设备，Dev
    public static final String NewBpDev  = "fee9";

    public static final String SingleDev = "ff12";

    // 单线低功耗的连接设备读取端
    public static final String SingleRead = "ff02";

    /**
     * 获取血压的连接设备名称
     */
    public static String getBpDevName() {
        // Returns null when no MAC is stored, even if a name is still cached.
        if (TextUtils.isEmpty(getBpMac())){
            return null;
        }
        return Cache.create().get(BP);
    }
    /**
     * 获取血压设备编号
     */
    public static String getBpNumber() {
        return doitBp(getBpDevName());
    }
    public static String doitBp(String bpDevName) {
        // Strips "BG", or one character from names starting with "J" or "C"; both are one
        // character, so BP_SINGLE.length() serves either. For example, "BG12345" gives "12345" and
        // "C678" gives "678". Names starting with P1, P5 or R5 come back unchanged, and null or
        // empty input is returned as is.
        if (!TextUtils.isEmpty(bpDevName)){
            if (bpDevName.startsWith(BP)){
                bpDevName = bpDevName.substring(BP.length());
            }else if (bpDevName.startsWith(BP_SINGLE) || bpDevName.startsWith(BP_SINGLE1)){
                bpDevName = bpDevName.substring(BP_SINGLE.length());
            }
        }
        return bpDevName;
    }

    public static int getBpDevType() {
        String bpDevName = getBpDevName();
        // BG gives 1, J or C gives 2, P1 or R5 gives 3, P5 gives 4, and any other non-empty name
        // gives 5. No stored name gives 0. Types 3, 4 and 5 reach the same UUIDs in all three UUID
        // getters.
        if (!TextUtils.isEmpty(bpDevName)){
            if (bpDevName.startsWith(BP_DOUBLE)){
                return 1;
            }else if (bpDevName.startsWith(BP_SINGLE) || bpDevName.startsWith(BP_SINGLE1)){
                return 2;
            }else if (bpDevName.startsWith(BP_NEW1) || bpDevName.startsWith(BP_NEW3)){
                return 3;
            }else if (bpDevName.startsWith(BP_NEW2)){
                return 4;
            }
            return 5;
        }
        return 0;
    }

    /**
     * 获取心电的连接设备名称
     */
    public static String getECGDevName() {
        if (TextUtils.isEmpty(getEcgMac())){
            return null;
        }
        return Cache.create().get(ECG);
    }
    /**
     * 获取心电设备编号
     */
    public static String getEcgNumber() {
        return doitEcg(getECGDevName());
    }
    public static String doitEcg(String ecgDevName) {
        // Strips "BD" or "H": "BD0042" gives "0042" and "H77" gives "77". Names starting with T4
        // or T6 come back unchanged.
        if (!TextUtils.isEmpty(ecgDevName)){
            if (ecgDevName.startsWith(ECG)){
                ecgDevName = ecgDevName.substring(ECG.length());
            }else if (ecgDevName.startsWith(ECG_SINGLE)){
                ecgDevName = ecgDevName.substring(ECG_SINGLE.length());
            }
        }
        return ecgDevName;
    }

    public static int getEcgDevType() {
        String ecgDevName = getECGDevName();
        // A name starting with T4, the value in ECG_Prefix, gets no type of its own and returns 0.
        // It then shares the default UUIDs with type 3.
        if (!TextUtils.isEmpty(ecgDevName)){
            if (ecgDevName.startsWith(ECG)){
                return 1;
            }else if (ecgDevName.startsWith(ECG_SINGLE)){
                return 2;
            }else if (ecgDevName.startsWith(ECG_NEW)){
                return 3;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Type 1 picks ffe0 for the ECG recorder and fff0 for the BP meter, type 2 picks ff12. Every
     * other type, including 0, picks fee9.
     */
    public static String getUUID(boolean isECG){
        int type = 0;
        if (isECG){
            type = getEcgDevType();
        }else {
            type = getBpDevType();
        }
        switch (type){
            case 1: {
                return isECG ? DoubleDev : BioDev;
            }
            case 2: {
                return SingleDev;
            }
            default:
                return NewBpDev ;
        }
    }

    /**
     * Type 1 writes to ffe1 for ECG or ffe9 for BP, and type 2 writes to ff01. Every other type
     * writes to the 128-bit NewBpWrite, which differs from NewBpRead only in its last digit.
     */
    public static String getWriteUUID(boolean isECG){
        int type = 0;
        if (isECG){
            type = getEcgDevType();
        }else {
            type = getBpDevType();
        }
        switch (type){
            case 1: {
                return isECG ? DoubleWrite : BioWrite;
            }
            case 2: {
                return SingleWrite;
            }
            default:
                return NewBpWrite ;
        }
    }
    /**
     * The type 1 ECG recorder reads from the same characteristic it writes to.
     */
    public static String getReadUUID(boolean isECG){
        // For blood pressure, type 1 reads from ffe4, type 2 reads from ff02, and every other type
        // reads from NewBpRead.
        int type = 0;
        if (isECG){
            type = getEcgDevType();
        }else {
            type = getBpDevType();
        }
        switch (type){
            case 1: {
                return isECG ? DoubleRead : BioRead;
            }
            case 2: {
                return SingleRead;
            }
            default:
                return NewBpRead ;
        }
    }
}
