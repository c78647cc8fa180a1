/*
 * Every step runs as a message on one handler, so scan and GATT callbacks coming from other
 * threads act only on the given looper. scannDev posts SCAN_DEV, which resets and scans. find
 * posts FOUND_DEV, which connects and arms the connect timeout. Service discovery cancels that
 * timeout and schedules the stream command. Each packet re-arms a silence timer. setBleListener
 * must come before scannDev, because every handled message calls the listener without a null
 * check.
 */
package com.ixreno;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvoro.XApp;

import ble.BleUtils;
import ble.DevManager;
import ble.GattCallback;
import ble.NCallback;
import ble.scan.ScanDev;
import ble.scan.ScanResultCallback;
import ble.service.EcgService;
import ble.service.XGatt;

/**
 * The link to the paired recorder of the older kind, run on the given looper: it scans for the
 * device by its stored name, connects, enables its notifications, asks it to stream (0x77 0x14)
 * and hands each packet on. Its states go to the listener as the BleUtils codes: 0 scanning,
 * 1 found, 2 not found, 3 connect timeout, 100 disconnected, 101 services found, 102 command
 * written, 103 no data after the command, 104 the data stopped.
 */
public class BleManager implements Handler.Callback, ScanResultCallback, NCallback {
    /**
     * These are in milliseconds. Services must appear within 10 s of finding the device, the
     * command is written 2 s after discovery, and 5 s is allowed for the first packet and between
     * packets.
     */
    static final long CONNECT_TIME = 10000, DATA_TIME = 5000, CMD_DELAY = 2000;

    final Handler handler;
    boolean isEcg;
    BleListener listener;
    ScanDev scanDev;
    XGatt xGatt;
    BluetoothDevice device;

    public BleManager(Looper looper) {
        handler = new Handler(looper, this);
    }

    /** isEcg: the paired ECG recorder, else the paired BP meter. */
    public BleManager init(boolean isEcg) {
        this.isEcg = isEcg;
        return this;
    }

    public void setBleListener(BleListener listener) {
        this.listener = listener;
    }

    public void scannDev() {
        handler.sendEmptyMessage(BleUtils.SCAN_DEV);
    }

    public void sendCmd() {
        handler.sendEmptyMessage(BleUtils.CMD_WRITE_DATA);
    }

    /**
     * Pending messages are dropped first, so no timeout or queued command fires after closing.
     * scanDev is cleared before stopScan, so a scan end reported meanwhile posts no NO_FOUND_DEV,
     * because find checks scanDev.
     */
    public void close() {
        handler.removeCallbacksAndMessages(null);
        ScanDev s = scanDev;
        scanDev = null;
        if (s != null) {
            s.stopScan();
        }
        if (xGatt != null) {
            xGatt.close();
        }
        xGatt = null;
        device = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BleUtils.SCAN_DEV:
                // A new scan first tears down any earlier scan or link, so calling scannDev again
                // restarts from a clean state.
                close();
                listener.onHandler(BleUtils.SCAN_DEV);
                scanDev = ScanDev.getInstance(this);
                scanDev.startScan();
                break;
            case BleUtils.FOUND_DEV:
                device = (BluetoothDevice) msg.obj;
                listener.onHandler(BleUtils.FOUND_DEV);
                scanDev.stopScan();
                // The link is built with the read and write characteristics of the kind chosen by
                // isEcg, with this object as its callback.
                xGatt = new GattCallback().read(DevManager.getReadUUID(isEcg)).write(DevManager.getWriteUUID(isEcg)).NCallback(this);
                xGatt.connect(XApp.getContext(), device);
                // If services are not found within CONNECT_TIME, the timeout closes everything and
                // reports the connect timeout.
                handler.sendEmptyMessageDelayed(BleUtils.MARK_CONNECT_DEV_TIME_OUT, CONNECT_TIME);
                break;
            case BleUtils.NO_FOUND_DEV:
                // A scan end that arrives after the device was found is ignored.
                if (device == null) {
                    listener.onHandler(BleUtils.NO_FOUND_DEV);
                }
                break;
            case BleUtils.MARK_CONNECT_DEV_TIME_OUT:
                close();
                listener.onHandler(BleUtils.CONNECT_DEV_TIME_OUT);
                break;
            case BleUtils.FOUND_SERVICES:
                handler.removeMessages(BleUtils.MARK_CONNECT_DEV_TIME_OUT);
                listener.onHandler(BleUtils.FOUND_SERVICES);
                handler.sendEmptyMessageDelayed(BleUtils.CMD_WRITE_DATA, CMD_DELAY);
                break;
            case BleUtils.CMD_WRITE_DATA:
                // sendCmd can post this before any link exists, and then nothing is written or
                // reported.
                if (xGatt != null) {
                    xGatt.write(EcgService.ECGCMD);
                    listener.onHandler(BleUtils.WRITE_DATA);
                    handler.sendEmptyMessageDelayed(BleUtils.MARK_WRITE_DATA_TIME_OUT, DATA_TIME);
                }
                break;
            case BleUtils.MARK_WRITE_DATA_TIME_OUT:
                // This is only reported. The link stays open, and a late packet still starts the
                // silence timer.
                listener.onHandler(BleUtils.WRITE_DATA_TIME_OUT);
                break;
            case BleUtils.MARK_LEAVE_DATA_TIME_OUT:
                listener.onHandler(BleUtils.LEAVE_DATA_TIME_OUT);
                break;
            case BleUtils.DISCONNECTED:
                // A disconnect cancels every pending timer and command but keeps xGatt and device.
                // close() or a new scan releases them.
                handler.removeCallbacksAndMessages(null);
                listener.onHandler(BleUtils.DISCONNECTED);
                break;
        }
        return true;
    }

    /** From the scan: the paired device, or the end of the scan (a null name). */
    @Override
    public boolean find(String name, String mac, BluetoothDevice device) {
        // A null name marks the end of the scan. It becomes NO_FOUND_DEV only while a scan is
        // still held, so not after close().
        if (name == null) {
            if (scanDev != null) {
                handler.sendEmptyMessage(BleUtils.NO_FOUND_DEV);
            }
        } else if (name.equals(isEcg ? DevManager.getECGDevName() : DevManager.getBpDevName())) {
            handler.obtainMessage(BleUtils.FOUND_DEV, device).sendToTarget();
            return true;
        }
        return false;
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
        handler.sendEmptyMessage(BleUtils.DISCONNECTED);
    }

    @Override
    public void onServicesDiscovered() {
        handler.sendEmptyMessage(BleUtils.FOUND_SERVICES);
    }

    @Override
    public void onRead(byte[] bytes) {
        // The packet is copied because the handler runs later, so the posted data stays as it was
        // even if the caller reuses its array.
        byte[] data = bytes.clone();
        handler.post(() -> {
            // Each packet cancels the wait for the first packet and restarts the 5 s silence
            // timer, so LEAVE_DATA_TIME_OUT fires only after 5 s with no packet at all.
            handler.removeMessages(BleUtils.MARK_WRITE_DATA_TIME_OUT);
            handler.removeMessages(BleUtils.MARK_LEAVE_DATA_TIME_OUT);
            handler.sendEmptyMessageDelayed(BleUtils.MARK_LEAVE_DATA_TIME_OUT, DATA_TIME);
            listener.onGetData(data);
        });
    }

    @Override
    public void onReadCallback() {
    }
}
