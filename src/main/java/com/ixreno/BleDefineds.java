package com.ixreno;

import java.util.UUID;

import ble.BleUtils;
import ble.DevManager;

/** Services and characteristics of the older recorders: double-wire ("BD...") and single ("H..."). */
public class BleDefineds {
    public static class Service {
        public static final UUID DOUBLE = BleUtils.fromString(DevManager.DoubleDev);
        public static final UUID SINGLE = BleUtils.fromString(DevManager.SingleDev);
    }

    public static class Characteristic {
        public static final UUID DOUBLE = BleUtils.fromString(DevManager.DoubleRead);
        public static final UUID SINGLE_NOTIFY = BleUtils.fromString(DevManager.SingleRead);
    }
}
