package ble.bp;

import ble.BleStatus;

/**
 * States BpService reports to its screen, in the order a measurement passes them; each is shown as
 * the link status of the same meaning (a login is part of linking, and either timeout a link
 * timeout).
 */
public enum BpStatus {
    FondDev(BleStatus.FindDev),
    ConnectTimeOut(BleStatus.LinkOutTime),
    Logining(BleStatus.LinkDev),
    LoginTimeOut(BleStatus.LinkOutTime),
    Clming(BleStatus.Clming),
    Fail(BleStatus.ClmFail),
    Success(BleStatus.ClmOk);

    public final BleStatus shown;

    BpStatus(BleStatus shown) {
        this.shown = shown;
    }
}
