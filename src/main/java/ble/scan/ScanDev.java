/*
 * Runs a Bluetooth LE scan for at most 8 seconds and reports each device once per scan to the
 * ScanResultCallback. Device names are kept in stored DevBean records keyed by address. The scan
 * ends either through stopScan or when the main-thread handler runs this object after the delay,
 * and either way find(null, null, null) is sent to mark the end. isScanning is checked in the
 * synchronized start and stop methods, so a second start or stop does nothing.
 */
package ble.scan;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import ble.BleLogUtil;

import com.bean.DevBean;

import java.util.HashSet;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class ScanDev extends ScanCallback implements Runnable {
    BluetoothLeScannerCompat bls = BluetoothLeScannerCompat.getScanner();
    volatile boolean isScanning = false;
    HashSet<String> devs = new HashSet<>();
    ScanResultCallback mScanResult;
    Handler handler = new Handler(Looper.getMainLooper());

    public static ScanDev getInstance(final ScanResultCallback r) {
        return new ScanDev(r);
    }

    public ScanDev(final ScanResultCallback result) {
        this.mScanResult = result;

    }

    public synchronized void startScan() {
        if (!isScanning) {
            // Holds the addresses already reported. It is cleared so that each new scan can report
            // them again.
            devs.clear();
            isScanning = true;
            bls.startScan(this);
            handler.postDelayed(this, 8000L);
        }
    }

    @Override
    public void run() {
        stopScan();
    }

    public synchronized void stopScan() {
        if (isScanning) {
            isScanning = false;
            // Cancels the pending timeout so that it cannot end a later scan early.
            handler.removeCallbacks(this);
            bls.stopScan(this);
            mScanResult.find(null, null, null);
        }
    }

    @Override
    public void onBatchScanResults(final List<ScanResult> results) {
        if (null != results)
            for (ScanResult result : results) {
                onScanResult(0, result);
            }
    }

    @Override
    public void onScanResult(final int callbackType, final ScanResult result) {
        DevBean bean = null;
        Log.e("名字",result.getDevice().getName()+"-----");
        if (null != result) {
            final BluetoothDevice device = result.getDevice();
            if (null != device) {
                String address = device.getAddress();
                String name = device.getName();
                DevBean find = DevBean.getObject(DevBean.class,
                        "address = ?", address);

                // An unknown device is stored and reported only when it advertises a name. A known
                // device is reported even without a name, using the stored one, and a changed name
                // overwrites the record.
                if (null == find) {
                    if (!TextUtils.isEmpty(name)) {
                        bean = new DevBean();
                        bean.setAddress(address);
                        bean.setName(name);
                        bean.saveOrUpdate();
                        BleLogUtil.d("save " + bean);
                    }
                } else {
                    bean = find;
                    BleLogUtil.d("get " + find);
                    if (TextUtils.isEmpty(name)
                            || name.equals(find.getName())) {

                        name = find.getName();
                    } else {
                        bean.setName(name);
                        bean.saveOrUpdate();
                    }
                }
                // A device with neither a record nor a name leaves bean null and is not reported.
                if (null != bean && !devs.contains(address)) {
                    devs.add(address);
                    mScanResult.find(name, address, device);
                }
            }
        }
    }
}
