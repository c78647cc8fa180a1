/*
 * Static helpers for the Bluetooth Low Energy client. They provide integer message codes passed
 * between the scan, connect and data-write steps, and checks that location services and the
 * Bluetooth adapter are on, opening the system settings screen when they are not. Other helpers
 * convert short and advertised service UUIDs, unpack packed 10-bit sample data and choose
 * timestamp-named output files. Analysis hands a fixed sample window to CECG and returns its
 * heart-rate estimate. No method keeps state; the file and connection helpers get their Context
 * from XApp.getContext().
 */
package ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;

import com.ralvoro.FormatUtils;
import com.ralvoro.XApp;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * 低功耗蓝牙相关
 */
public class BleUtils {
    /**
     * 存入端
     */
    public static final int FOUND_DEV = 1;//找到了蓝牙设备
    public static final int NO_FOUND_DEV = 2;//搜索结束，无蓝牙设备
    public static final int CONNECT_DEV_TIME_OUT = 3;//连接设备超时
    public static final int MARK_CONNECT_DEV_TIME_OUT = 4;//连接设备 总计时器 到了
    public static final int MARK_DISCOVER_SERVICES_TIME_OUT = 6;//发现服务总计时器
    public static final int MARK_WRITE_DATA_TIME_OUT = 8;//写入数据 总计时器 到了
    public static final int MARK_LEAVE_DATA_TIME_OUT = 9;//剩余数据读取 总计时器 到了
    public static final int CLM =1000;
    public static final int CLMINIT =1001;
    public static final int Clming_outTime = 10;
    /**
     * 读取端
     */
    public static final int DISCONNECTED = 100;//连接已经断开
    public static final int FOUND_SERVICES = 101;//发现服务
    public static final int WRITE_DATA = 102;//写入数据
    public static final int WRITE_DATA_TIME_OUT = 103;//写入数据超时
    public static final int LEAVE_DATA_TIME_OUT = 104;//剩余数据读取超时

    /**
     * 控制端
     */
    public static final int SCAN_DEV = 0;//搜索设备
    /**
     * Codes in the three groups overlap: 1 is both FOUND_DEV and CMD_START_SCAN_DEV, 2 is both
     * NO_FOUND_DEV and CMD_STOP_SCAN_DEV, and 3 is both CONNECT_DEV_TIME_OUT and CMD_CONNECT_DEV.
     * A receiver must therefore know which group a message belongs to before switching on its
     * value.
     */
    public static final int CMD_START_SCAN_DEV = 1;//获取设备信息，如name macAddress
    public static final int CMD_STOP_SCAN_DEV = 2;
    public static final int CMD_CONNECT_DEV = 3;//连接设备
    public static final int CMD_DISCOVER_SERVICES = 5;//发现服务
    public static final int CMD_WRITE_DATA = 7;//写入数据
    /**
     * 检测蓝牙是否正常
     */
    public static boolean checkBle(Activity activity) {
        // Location is checked before Bluetooth, and each check returns false right after launching
        // its settings screen. At most one screen opens per call, so the caller has to call again
        // once the user comes back.
        if (!setLocationService(activity)) {
            return false;
        }
        if (!setBle(activity)) {
            return false;
        }
        return true;
    }
    /**
     * 判断系统定位服务是否开启
     * GPS定位、网络定位任一开启即可
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!networkProvider && !gpsProvider) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * 设置定位
     * 若没有打开定位服务，跳转到定位服务设置页面
     */
    public static boolean setLocationService(Activity activity) {
        if (!isLocationEnable(activity)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The activity's onActivityResult receives this request with code 101, while the
            // Bluetooth request uses 110, so the two results can be told apart.
            activity.startActivityForResult(intent, 101);//号码任意
            return false;
        }
        return true;
    }
    /**
     * 设置蓝牙
     */
    public static boolean setBle(Activity activity) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBluetoothIntent, 110);//号码任意
            return false;
        }
        return true;
    }
    /**
     * 处理uuid
     */
    public static UUID fromString(final String uuid) {
        // A four-character value is taken as a 16-bit short UUID and joined to the Bluetooth base
        // UUID. UUID.fromString reads the short first group as a number, so "ffe0" yields
        // 0000ffe0-0000-1000-8000-00805f9b34fb. Any other length, such as the 36-character strings
        // in DevManager, is parsed as it is.
        return uuid.length() == 4 ? UUID.fromString(uuid + "-0000-1000-8000-00805f9b34fb") : UUID.fromString(uuid);
    }
    /**
     * 是否连接设备
     */
    public static boolean isConnected(Context context, BluetoothDevice device) {
        boolean connected = false;
        if (null != device) {
            // A null device gives false without a lookup. The BluetoothManager comes from
            // XApp.getContext() rather than from the context argument. Only the GATT profile state
            // is consulted, so the result is true only for STATE_CONNECTED on that profile.
            BluetoothManager mBluetoothManager =
                    (BluetoothManager) XApp.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (null != mBluetoothManager) {
                int state = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
                connected = state == BluetoothProfile.STATE_CONNECTED;
            }
        }
        return connected;
    }
    /**
     * 数据解压
     */
    public static int DecodeData5BTo4W( int LastIndex, byte[] aBuf, int[] aBuf1) {
        // Reads aBuf from LastIndex in steps of five, and each step touches m + 4. The bytes from
        // LastIndex to the end must therefore come in whole groups of five, and aBuf1 needs room
        // for four ints per group. The return value is how many ints were written.
        int m, iRes = 0;
        //每5个字节解出4个值，第5个字节存放各值的高2位
        for (m = LastIndex; m < aBuf.length; m += 5) {
            // The fifth byte supplies the high bits, most significant pair first. For example, the
            // group 0x10, 0x20, 0x30, 0x40, 0xE4 (binary 11 10 01 00) decodes to 784, 544, 304 and
            // 64.
            aBuf1[iRes++] = (aBuf[m + 0] & 0xFF) +
                    (256 * (((aBuf[m + 4] & 0xFF) & 0xC0) >> 6));
            aBuf1[iRes++] = (aBuf[m + 1] & 0xFF) +
                    (256 * (((aBuf[m + 4] & 0xFF) & 0x30) >> 4));
            aBuf1[iRes++] = (aBuf[m + 2] & 0xFF) +
                    (256 * (((aBuf[m + 4] & 0xFF) & 0x0C) >> 2));
            aBuf1[iRes++] = (aBuf[m + 3] & 0xFF) +
                    (256 * ((aBuf[m + 4] & 0xFF) & 0x03));
        }

        return iRes;
    }
    /**
     * 获取存入文件 文件名为 时间
     */
    public static File getFile(long time) {
        // If external storage is not mounted, the file goes in the app's external cache directory,
        // or in the internal cache directory when that is null. Otherwise it goes in an ECGFILE
        // folder at the external storage root, created if missing. The name is always the time
        // formatted with the pattern yyyyMMddHHmmss plus ".txt".
        File file;
        File logFile;
        Context context = XApp.getContext();
        //判断sd卡是否挂载
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获取跟目录
            file = context.getExternalCacheDir();
            if (file == null)
                file = context.getCacheDir();
            logFile = new File(file, FormatUtils.formatDate("yyyyMMddHHmmss", new Date(time)) + ".txt");
        } else {

            file = Environment.getExternalStorageDirectory();
            String path = file.toString() + "/" + "ECGFILE";
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            logFile = new File(file, FormatUtils.formatDate("yyyyMMddHHmmss", new Date(time)) + ".txt");

        }

        return logFile;
    }
    /**
     * Chooses a directory the same way as getFile, but the mounted case uses an ECGSRCFILE folder
     * and the name ends in "src.txt". A path from this method therefore never equals the path
     * getFile returns for the same time.
     */
    public static File getFileSrc(long time) {
        File file;
        File logFile;
        Context context = XApp.getContext();
        //判断sd卡是否挂载
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获取跟目录
            file = context.getExternalCacheDir();
            if (file == null)
                file = context.getCacheDir();
            logFile = new File(file, FormatUtils.formatDate("yyyyMMddHHmmss", new Date(time)) + "src.txt");
        } else {

            file = Environment.getExternalStorageDirectory();
            String path = file.toString() + "/" + "ECGSRCFILE";
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            logFile = new File(file, FormatUtils.formatDate("yyyyMMddHHmmss", new Date(time)) + "src.txt");

        }

        return logFile;
    }
    /**
     * 解析UUID
     * @param advData
     * @return
     */
    public static ArrayList<UUID> parseUUIDs(final byte[] advData) {
        // Walks the advertising data as a chain of records. Each record is a length byte that
        // counts the type byte plus the data, then the type byte, then the data. Only the UUID
        // list types add results; any other record is stepped over by its length.
        final ArrayList<UUID> uuids = new ArrayList<UUID>();

        int offset = 0;
        // The loop stops when fewer than three bytes remain, at a zero length byte, or when a
        // record's stated length runs past the array.
        while (offset < (advData.length - 2)) {
            int len = advData[offset++] & 0xFF;
            if (len == 0)
                break;
            if (offset + len > advData.length)
                break;

            int type = advData[offset++];
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // len still counts the type byte, so pairs are read while more than one data
                    // byte is left, and each pair arrives low byte first. For example, record 03
                    // 03 0D 18 reads one pair, leaves len at 1 (so offset moves 0 more) and adds
                    // 0000180d-0000-1000-8000-00805f9b34fb.
                    while (len > 2) {
                        String uuid16Byte1 = String.format("%02x", advData[offset++] & 0xFF);
                        String uuid16Byte0 = String.format("%02x", advData[offset++] & 0xFF);
                        len -= 2;
                        uuids.add(UUID.fromString(uuid16Byte0 + uuid16Byte1 + "-0000-1000-8000-00805f9b34fb"));
                    }
                    offset += (len - 1);
                    break;
                case 0x06:// Partial list of 128-bit UUIDs
                case 0x07:// Complete list of 128-bit UUIDs
                    // Loop through the advertised 128-bit UUID's.
                    while (len > 16) {
                        // Wrapping at offset++ and then adding 15 in finally moves exactly 16
                        // bytes per UUID. Because finally also runs on the continue path, a record
                        // cut short still advances. In little-endian order the first getLong
                        // returns the low 64 bits.
                        try {
                            // Wrap the advData bytes to be a byte buffer for easy
                            // parsing.
                            // This part of the advData MUST be in little endian.
                            ByteBuffer buffer = ByteBuffer.wrap(advData, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
                            // Parse the high/low uuid bits.
                            long leastSignificantBits = buffer.getLong();
                            long mostSignificantBits = buffer.getLong();
                            // Create the UUID and add it tour the list of
                            // results.
                            uuids.add(new UUID(mostSignificantBits, leastSignificantBits));
                        } catch (IndexOutOfBoundsException e) {
                            continue;
                        } finally {
                            // Move the offset to read the next uuid.
                            offset += 15;
                            len -= 16;
                        }
                    }
                    offset += (len - 1);
                    break;

                default:
                    offset += (len - 1);
                    break;
            }
        }

        return uuids;
    }

    public static int Analysis(double[] src)
    {
        // 1280 is the window length and 128 the samples-per-second value that CECG uses to turn
        // peak spacing into beats per minute.
        return CECG.Analysis(src, 1280, 128);
    }
}
