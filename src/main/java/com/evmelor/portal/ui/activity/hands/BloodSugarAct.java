/*
 * Runs one reading from scan to upload. init picks the kind and checks Bluetooth, scan looks for
 * the meter for up to SCAN_TIME, the first matching advertiser is connected, and notifications are
 * switched on after service discovery. Each notified frame is checked by parse on the GATT
 * callback thread, and a match is handed to the main thread. There, save keeps the reading and
 * sends it through xBaseP, and success reports that it was stored. The main-looper handler carries
 * the scan timeout and every UI update coming from the GATT callbacks.
 */
package com.evmelor.portal.ui.activity.hands;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.widget.TextView;

import com.evmelor.portal.R;
import com.evmelor.portal.ui.activity.UserBaseAct;
import com.evmelor.portal.util.net.XBaseP;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;
import com.user.Configs;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import ble.BleUtils;
import ble.DevManager;

/**
 * 蓝牙测量血糖,尿糖,尿酸,胆固醇: the "title" extra (one of MEASURE_TITLES) picks the kind. Scans
 * for a meter advertising DevManager.BioDev, enables notifications on DevManager.BioRead and stores
 * the first reading of its kind like the manual entry. A reading is one frame: 0x5A, checkType, the value in
 * hundredths (3 bytes, big-endian), then the low byte of the sum of the bytes before it.
 */
@ContentView(R.layout.act_blood_sugar)
public class BloodSugarAct extends UserBaseAct {

    public static final String[] MEASURE_TITLES = {"血糖测量", "尿糖测量", "尿酸测量", "胆固醇测量"};
    static final long SCAN_TIME = 10000L;
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @ViewInject(R.id.state)
    TextView state;
    @ViewInject(R.id.value)
    TextView value;
    /** 0 blood sugar .. 3 cholesterol; the checkType is 29 + type. */
    int type;
    BluetoothLeScanner scanner;
    BluetoothGatt gatt;
    final Handler handler = new Handler(Looper.getMainLooper());
    XBaseP<Object> xBaseP;

    @Override
    protected void init() {
        // An unknown title gives -1 from indexOf, so the screen falls back to blood sugar (type 0,
        // checkType 29).
        type = Math.max(0, Arrays.asList(MEASURE_TITLES).indexOf(mTitle));
        xBaseP = new XBaseP<>(this).setShow();
        if (BleUtils.checkBle(this)) {
            scan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location or Bluetooth settings: check again, or close when refused.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (BleUtils.checkBle(this)) {
            scan();
        }
    }

    void scan() {
        state.setText("正在搜索设备...");
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // The timeout is posted before the scan starts. onScanResult removes it on the first
        // match; otherwise, after 10 s, it stops the scan.
        handler.postDelayed(timeout, SCAN_TIME);
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(BleUtils.fromString(DevManager.BioDev))).build()),
                new ScanSettings.Builder().build(), scanCallback);
    }

    final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            scanner.stopScan(scanCallback);
            state.setText("未找到设备");
        }
    };

    final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Only the first result is used: once connectGatt has been called, any later results
            // still arriving are ignored.
            if (gatt != null) {
                return;
            }
            handler.removeCallbacks(timeout);
            scanner.stopScan(this);
            state.setText("正在连接 " + result.getDevice().getName());
            // autoConnect false makes a direct connection attempt now rather than waiting for the
            // device to come into range.
            gatt = result.getDevice().connectGatt(BloodSugarAct.this, false, gattCallback);
        }
    };

    /**
     * GATT callbacks don't run on the main thread, so their text goes through the main-looper
     * handler.
     */
    void show(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state.setText(text);
            }
        });
    }

    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services must be discovered before getService can find the meter's
                // characteristic in onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect only changes the text. Nothing reconnects, and gatt stays set until
                // onDestroy closes it.
                show("设备已断开");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService s = g.getService(BleUtils.fromString(DevManager.BioDev));
            BluetoothGattCharacteristic ch = s == null ? null
                    : s.getCharacteristic(BleUtils.fromString(DevManager.BioRead));
            // Without the characteristic or its Client Characteristic Configuration descriptor,
            // notifications can't be enabled, so the screen stops here.
            if (ch == null || ch.getDescriptor(CCC) == null) {
                show("设备不支持");
                return;
            }
            // setCharacteristicNotification only routes updates to this callback locally. Writing
            // ENABLE_NOTIFICATION_VALUE to the descriptor is what makes the meter send them.
            g.setCharacteristicNotification(ch, true);
            BluetoothGattDescriptor d = ch.getDescriptor(CCC);
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(d);
            show("已连接,请测量");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            // parse runs on the GATT callback thread; only save, which touches views and the
            // request, is posted to the main thread.
            final String v = parse(ch.getValue());
            if (v != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        save(v);
                    }
                });
            }
        }
    };

    /** The value of a frame of this screen's kind, or null for any other frame. */
    String parse(byte[] f) {
        // A frame must be exactly 6 bytes. Frames of another kind are dropped, for example a
        // checkType 32 frame on the blood sugar screen, which expects 29.
        if (f == null || f.length != 6 || (f[0] & 0xff) != 0x5A || f[1] != 29 + type) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            sum += f[i] & 0xff;
        }
        // The check byte is the low 8 bits of the sum of bytes 0 to 4. Example: 5A 1D 00 01 F4
        // sums to 364, whose low byte is 0x6C, so f[5] must be 0x6C.
        if ((byte) sum != f[5]) {
            return null;
        }
        // The value is big-endian, 24-bit, in hundredths. 00 01 F4 is 500, shown as "5" by the
        // 0.## pattern; 00 02 0D is 525, shown as "5.25".
        int v = (f[2] & 0xff) << 16 | (f[3] & 0xff) << 8 | (f[4] & 0xff);
        return FormatUtils.formatDouble("0.##", v / 100.0);
    }

    void save(String v) {
        // Only the first valid reading is kept and sent; later frames are ignored while the field
        // holds text.
        if (value.length() > 0) {
            return;
        }
        value.setText(v);
        state.setText("测量完成");
        // The request carries the member number, the checkType, "9" for blood sugar or null for
        // the other kinds, the value, the current time and the meter's address. gatt is always set
        // here, because frames only arrive through it.
        xBaseP.clear().setShow().setRes(R.array.C076, Configs.getMemberNo(), String.valueOf(29 + type),
                type == 0 ? "9" : null, v, FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss"),
                gatt.getDevice().getAddress()).start();
    }

    @Override
    public void success(int action, Object result) {
        XApp.showToast("保存成功");
        state.setText("已保存");
        // The saved reading is announced by a UiHandler message under the act_bio_list layout id.
        UiHandler.create(R.layout.act_bio_list).send();
    }

    @Override
    protected void onDestroy() {
        // The pending timeout is removed so it can't touch the scanner or views after the screen
        // is gone. A connected gatt is closed; otherwise a scan may still be running and is
        // stopped, and scanner is null if no scan ever started.
        handler.removeCallbacks(timeout);
        if (gatt != null) {
            gatt.close();
        } else if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        super.onDestroy();
    }
}
