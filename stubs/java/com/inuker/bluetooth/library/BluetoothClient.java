// Stand-in for BluetoothKit's BluetoothClient: the called members over the platform's BluetoothGatt.
// One link per MAC; each request runs on the main looper, where the platform's callbacks arrive and
// the responses are given.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("MissingPermission")
public class BluetoothClient {

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Context context;
    private final Map<String, Link> links = new HashMap<>();

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private void run(String mac, java.util.function.Consumer<Link> op) {
        new Handler(Looper.getMainLooper()).post(() -> op.accept(links.computeIfAbsent(mac, Link::new)));
    }

    /** Connects and discovers the services; while connected, answers at once. */
    public void connect(String mac, BleConnectResponse response) {
        run(mac, l -> l.connect(response));
    }

    public void disconnect(String mac) {
        run(mac, Link::close);
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        run(mac, l -> l.listeners.add(listener));
    }

    /** Switches notifications on (writing the 2902 descriptor); then each value changed goes to response. */
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        run(mac, l -> {
            BluetoothGattCharacteristic c = l.find(service, character);
            BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CCC);
            if (d == null || !l.gatt.setCharacteristicNotification(c, true)) {
                response.onResponse(Constants.REQUEST_FAILED);
                return;
            }
            l.notified.put(character, response);
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!l.gatt.writeDescriptor(d)) {
                response.onResponse(Constants.REQUEST_FAILED);
            }
        });
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        run(mac, l -> l.write(service, character, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, response));
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        run(mac, l -> l.write(service, character, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, response));
    }

    private final class Link extends BluetoothGattCallback {
        final String mac;
        final List<BleConnectStatusListener> listeners = new ArrayList<>();
        final Map<UUID, BleNotifyResponse> notified = new HashMap<>();
        final ArrayDeque<BleWriteResponse> writes = new ArrayDeque<>();
        BluetoothGatt gatt;
        BleConnectResponse connecting;
        boolean connected;

        Link(String mac) {
            this.mac = mac;
        }

        void connect(BleConnectResponse response) {
            if (connected) {
                // Gives a null profile, whereas BluetoothKit passes the connected device's
                // BleGattProfile on success.
                response.onResponse(Constants.REQUEST_SUCCESS, null);
                return;
            }
            close();
            connecting = response;
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            // No timeout or retry is set, so the response waits on the platform's callbacks alone;
            // BluetoothKit bounds connecting and service discovery with the timeouts of its
            // connect options.
            gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        }

        /** Ends the link; the platform's events of a closed gatt are not heard. */
        void close() {
            BluetoothGatt g = gatt;
            gatt = null;
            connected = false;
            notified.clear();
            writes.clear();
            if (g != null) {
                g.disconnect();
                g.close();
            }
        }

        BluetoothGattCharacteristic find(UUID service, UUID character) {
            BluetoothGattService s = gatt == null ? null : gatt.getService(service);
            return s == null ? null : s.getCharacteristic(character);
        }

        void write(UUID service, UUID character, byte[] value, int type, BleWriteResponse response) {
            BluetoothGattCharacteristic c = find(service, character);
            if (c == null) {
                response.onResponse(Constants.REQUEST_FAILED);
                return;
            }
            c.setValue(value);
            c.setWriteType(type);
            writes.add(response);
            // Requests are not queued here, unlike BluetoothKit, which runs them one at a time;
            // the platform's gatt refuses a write while another operation is pending, and that
            // comes back as REQUEST_FAILED.
            if (!gatt.writeCharacteristic(c)) {
                writes.removeLast();
                response.onResponse(Constants.REQUEST_FAILED);
            }
        }

        void status(int status) {
            for (BleConnectStatusListener l : new ArrayList<>(listeners)) {
                l.onConnectStatusChanged(mac, status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
                return;
            }
            boolean was = connected;
            close();
            if (connecting != null) {
                connecting.onResponse(Constants.REQUEST_FAILED, null);
                connecting = null;
            }
            if (was) {
                status(Constants.STATUS_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            connected = status == BluetoothGatt.GATT_SUCCESS;
            if (connecting != null) {
                connecting.onResponse(connected ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED, null);
                connecting = null;
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            BleNotifyResponse r = notified.get(d.getCharacteristic().getUuid());
            if (r != null) {
                r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            BleWriteResponse r = writes.poll();
            if (r != null) {
                r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            BleNotifyResponse r = notified.get(c.getUuid());
            if (r != null) {
                r.onNotify(c.getService().getUuid(), c.getUuid(), c.getValue());
            }
        }
    }
}
