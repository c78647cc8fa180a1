package ble;

/**
 * States of a Bluetooth measuring link, in the order a measurement passes them. Each has the text a
 * screen shows for it; isAnimation() tells whether the link is busy (the screen animates then).
 */
public enum BleStatus {
    INIT("开始测量", false),
    ScanDev("正在搜索设备", true),
    NoDev("未找到设备", false),
    FindDev("找到设备", true),
    LinkDev("正在连接设备", true),
    LinkDevEd("设备已连接", false),
    LinkOutTime("连接超时", false),
    WriteData("正在发送指令", true),
    Clming("正在测量", true),
    ClmOk("测量完成", false),
    ClmFail("测量失败", false),
    CloseDev("设备已断开", false);

    private final String name;
    private final boolean animation;

    BleStatus(String name, boolean animation) {
        this.name = name;
        this.animation = animation;
    }

    public String getName() {
        return name;
    }

    public boolean isAnimation() {
        return animation;
    }
}
