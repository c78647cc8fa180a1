/*
 * Tests the SDK's ScanBle and ConnectBle under Robolectric against EcgRecorder objects. setUp
 * enables the shadow adapter and gives Sdk its context through Sdk.c. The scan test checks that a
 * recorder is reported and then a (null, null) callback marks the scan's end after ten seconds.
 * The link tests check the order of callbacks, the delivery of long messages and the status after
 * a failed connection.
 */
package com.ixreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.evmelor.ecg.sdk.ble.MessageBean;
import com.evmelor.ecg.sdk.ble.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubs.devices.EcgRecorder;

/** The SDK's public scan and link calls against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleSdkTest {

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Sdk.c has to be set before the SDK classes run.
        Sdk.c = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aScanReportsTheNamedRecorderThenItsEndAfterTenSeconds() {
        new EcgRecorder("T40031", "00:11:22:33:44:31", 60);
        List<String> found = new ArrayList<>();
        ScanBle.INSTANCE.scan((mac, name) -> found.add(mac + " " + name));
        // Nine seconds in, only the recorder has been reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("[00:11:22:33:44:31 T40031]", found.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Past ten seconds the end of the scan arrives as a callback with null MAC and name.
        assertEquals("[00:11:22:33:44:31 T40031, null null]", found.toString());
    }

    @Test
    public void aLinkConnectsWritesAndReadsTheRecorder() {
        new EcgRecorder("T40032", "00:11:22:33:44:32", 60);
        // The same service and characteristic pair is passed twice to DevConfigs.
        UUID s = UUID.fromString("01ff0100-ba5e-f4ee-5ca1-eb1e5e4b1ce1"), c = UUID.fromString("01ff0101-ba5e-f4ee-5ca1-eb1e5e4b1ce1");
        ConnectBle link = new ConnectBle("00:11:22:33:44:32", new DevConfigs(s, c, s, c), Looper.getMainLooper());
        List<String> events = new ArrayList<>();
        link.setBleListener(new BleListener() {
            public void connected() { events.add("connected"); }
            public void disconnect() { events.add("disconnect"); }
            public void finishWrite() { events.add("written"); }
            public void read(byte[] value) {
                // Keeps only replies whose byte 1 is 0x23 and takes the ASCII text between a
                // 9-byte head and a 3-byte tail, which gives "T4 V1.2".
                if (value[1] == 0x23) events.add(new String(value, 9, value.length - 12, StandardCharsets.US_ASCII));
            }
        });
        link.connect();
        // Two seconds let the connection finish before the first write.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        link.write(Utils.INSTANCE.getVersionClm(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[connected, written, T4 V1.2]", events.toString());
        assertTrue(link.getMConnectStatus() == 2);
        // Two long messages, one right after the other, each reach it whole in chunks that fit the MTU.
        byte[] longer = new MessageBean((byte) 0x23, new byte[600]).toBytes();
        link.write(longer, 0);
        link.write(longer, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each of the two long messages is answered once, so two more replies appear in the list.
        assertEquals("[connected, written, T4 V1.2, T4 V1.2, written, T4 V1.2]", events.toString());
    }

    @Test
    public void aWriteAfterAFailedConnectionFailsWithoutACrash() {
        UUID u = UUID.randomUUID();
        ConnectBle link = new ConnectBle("00:11:22:33:44:33", new DevConfigs(u, u, u, u), Looper.getMainLooper());
        link.connect();
        shadowOf(Looper.getMainLooper()).idle();
        // A disconnect with GATT status 133 makes the connection fail before the write.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:33"))
                .simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        link.write(Utils.INSTANCE.getVersionClm(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The write after the failure leaves the status at 0 without throwing.
        assertEquals(0, link.getMConnectStatus());
    }
}
