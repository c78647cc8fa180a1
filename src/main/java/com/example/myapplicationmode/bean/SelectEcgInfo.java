package com.example.myapplicationmode.bean;

import java.io.Serializable;
import java.util.List;

/** A page of the ECG cloud's report list (XHJD001105002). */
public class SelectEcgInfo {

    public List<SelectEcg> datas;

    /** One report: isNormal "0" when the cloud analysed the record, with its heart rate and result. */
    public static class SelectEcg implements Serializable {
        public String reportNo;
        public String takeTime;
        public String isNormal;
        public String heartRate;
        public String result;
    }
}
