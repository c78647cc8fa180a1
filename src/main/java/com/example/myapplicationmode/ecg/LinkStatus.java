package com.example.myapplicationmode.ecg;

/**
 * 导联对象
 */
public class LinkStatus {
    public static final int NONE = 0;
    public static final int BOTH = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
    public static final int OK = 5;
    public static final int ERROR = 6;

    public int type = NONE;//类型:粉唇，金属
    public int status = NONE;//状态:好或坏
    public String text;//导联名称
    /**
     * 标识导联是否在测量范围
     */
    public boolean isAbled = false;

    /**
     * 是否小电极
     */
    public boolean isSmall = false;

    @Override
    public String toString() {
        return "LinkStatus{" +
                "type=" + type +
                ", status=" + status +
                ", text='" + text + '\'' +
                ", isAbled=" + isAbled +
                '}';
    }
}
