/*
 * Manages one GATT connection to the device at mac. Every GATT call runs on the handler's looper,
 * while the binder callbacks only post messages or notify bleListener. connect starts a chain:
 * connection, service discovery cached in mDeviceProfile, enabling notifications, and then an MTU
 * request 1 s later that sets the chunk size. Payloads larger than a chunk, or sent while chunks
 * are pending, are split into buffer and written one per onCharacteristicWrite. Incoming
 * notifications go to bleListener.read.
 */
package com.ixreno.sdk

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message

import java.util.HashMap
import java.util.LinkedList
import java.util.UUID

@SuppressLint("MissingPermission")
class ConnectBle(private val mac: String, private val configs: DevConfigs, looper: Looper) : BluetoothGattCallback(), Handler.Callback {

    /**
     * Message codes for handleMessage; the connect request uses the literal 1, which does not
     * clash with these.
     */
    private val requestMtu = 0xff
    private val discoverServices = 0xfe
    private val setCharacteristicNotification = 0xfa
    private val write = 0xfb
    private val writeByte = 0xfc
    private val close = 0xfd

    /**
     * Chunks waiting to be written; a chunk is removed just before it is written.
     */
    private val buffer = LinkedList<ByteArray>()
    private val handler = Handler(looper, this)
    var bleListener: BleListener? = null

    /**
     * 连接状态 0 未连接 1 连接中 2 已连接
     */
    var mConnectStatus = 0

    /**
     * While connecting (status 1) this does nothing; when connected it reports connected again
     * without reconnecting.
     */
    fun connect() {
        if (mConnectStatus == 0) {
            handler.sendEmptyMessage(1)
        } else if (mConnectStatus == 2) {
            bleListener?.connected()
        }
    }

    /**
     * 封装的一些UUID
     */
    private val CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    //发送 mtu 20 字节的消息
    private var mtu = 20

    /**
     * Receives the result of the delayed requestMtu(512); for example, a granted MTU of 247 gives
     * 244-byte chunks.
     */
    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS)
            // A failed negotiation keeps the 20-byte chunk size. A write carries the MTU less its
            // 3-byte header.
            this.mtu = mtu - 3
    }

    /**
     * Each completed write either posts the next chunk to the handler thread or, with the queue
     * empty, reports finishWrite.
     */
    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        if (buffer.isNotEmpty())
            handler.sendEmptyMessage(writeByte)
        else
            bleListener?.finishWrite()
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        bleListener?.read(characteristic.value)
    }

    /**
     * Only a successful descriptor write leads on to the MTU request.
     */
    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            //通知开启成功后 延时请求 MTU
            handler.sendEmptyMessageDelayed(requestMtu, 1000L)
        }
    }

    /**
     * Any other status or state, including a failed connect, counts as disconnected: the gatt is
     * released so connect() can start over.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            handler.sendEmptyMessage(discoverServices)
            mConnectStatus = 2
            bleListener?.connected()
        } else {
            bleListener?.disconnect()
            mBluetoothGatt?.close()
            mBluetoothGatt = null
            mConnectStatus = 0
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Status becomes 1 only when a device is returned, and autoConnect is off, so the
            // attempt is direct.
            1 -> {
                // Chunks left from an earlier connection are not sent on this one.
                buffer.clear()
                val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                if (device != null) {
                    mConnectStatus = 1
                    mBluetoothGatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        device.connectGatt(Sdk.c, false, this, BluetoothDevice.TRANSPORT_LE)
                    } else
                        device.connectGatt(Sdk.c, false, this)
                }
            }
            requestMtu -> mBluetoothGatt?.requestMtu(512)
            discoverServices -> mBluetoothGatt?.discoverServices()
            // Runs after discovery; a false result means no notifications, but the MTU is still
            // requested.
            setCharacteristicNotification -> if (!setCharacteristicNotification(true)) {
                //设置失败 延时请求 MTU
                handler.sendEmptyMessageDelayed(requestMtu, 1000L)
            }
            write -> {
                val value: ByteArray = msg.obj as ByteArray
                // While chunks of an earlier message are pending, this one queues behind them.
                if (value.size <= mtu && buffer.isEmpty())
                    writeCharacteristic(value)
                else {
                    //超过 mtu 时分包发送
                    val idle = buffer.isEmpty()
                    var length = value.size
                    var index = 0
                    // With mtu 20, a 45-byte payload becomes chunks of 20, 20 and 5; an empty
                    // payload adds nothing.
                    var count = Math.min(mtu, length)
                    while (count > 0) {
                        val tmp = ByteArray(count)
                        System.arraycopy(value, index, tmp, 0, count)
                        buffer.add(tmp)
                        index += count
                        length -= count
                        count = Math.min(mtu, length)
                    }
                    if (idle)
                        handler.sendEmptyMessage(writeByte)
                }
            }
            writeByte -> writeCharacteristic(buffer.removeFirst())
            // Unlike the disconnect callback, this releases the gatt without notifying
            // bleListener.
            close -> {
                mBluetoothGatt?.close()
                mBluetoothGatt = null
                mConnectStatus = 0
            }
            else -> {
            }
        }
        return true
    }

    /**
     * time delays the send in milliseconds, and writes are handled in the order their messages
     * come due.
     */
    fun write(value: ByteArray, time: Long = 0L) {
        handler.sendMessageDelayed(handler.obtainMessage(write, value), time)
    }

    /**
     * @param value 发送 的数据
     */
    @SuppressLint("MissingPermission")
    private fun writeCharacteristic(value: ByteArray) :Boolean{
        // Writes without response; a missing characteristic, a missing gatt or a rejected write
        // all post close and return false.
        getCharacter(configs.writeService, configs.write)?.let {
            mBluetoothGatt?.let { gatt ->
                it.value = value
                it.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                if (gatt.writeCharacteristic(it))
                    return true
            }
        }
        close()
        return false
    }

    fun close() {
        handler.sendEmptyMessage(close)
    }

    /**
     * Caches each service's characteristics by UUID for getCharacter. On failure nothing follows,
     * so notifications and the MTU are never set up.
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            gatt.services?.let { list ->
                for (service in list) {
                    val characteristicMap = HashMap<UUID, BluetoothGattCharacteristic>()
                    for (characteristic in service.characteristics)
                        characteristicMap[characteristic.uuid] = characteristic
                    mDeviceProfile[service.uuid] = characteristicMap
                }
            }
            handler.sendEmptyMessage(setCharacteristicNotification)
        }
    }

    /**
     * Looks the characteristic up through getCharacter, so it works from the discovery cache or
     * from the live gatt.
     */
    private fun setCharacteristicNotification(enable: Boolean): Boolean {
        getCharacter(configs.notifyService, configs.notify)?.let {
            mBluetoothGatt?.let { gatt ->
                gatt.setCharacteristicNotification(it, enable)
                // Notification is enabled through the descriptor only when the characteristic
                // notifies; otherwise this returns false.
                if ((it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notify(gatt, it, enable)
                    return true
                }
            }
        }
        return false
    }

    private fun getCharacter(service: UUID, character: UUID): BluetoothGattCharacteristic? {
        mDeviceProfile[service]?.get(character)?.let {
            return it
        }
        // Falls back to the live gatt; once it has been released there is none.
        mBluetoothGatt?.getService(service)?.getCharacteristic(character)?.let {
            return it
        }
        return null
    }

    private fun notify(gatt: BluetoothGatt, notifyCharacteristic: BluetoothGattCharacteristic,
                       enable: Boolean) {
        // 0x2902 is the standard Client Characteristic Configuration descriptor; writing it asks
        // the device to send notifications, and its completion arrives in onDescriptorWrite.
        val descriptor = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG)
        if (descriptor != null) {
            descriptor.value = if (enable)
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            else
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor) //一定要设置
        }
    }

    private var mBluetoothGatt: BluetoothGatt? = null
    /**
     * Filled by onServicesDiscovered and not cleared between connections; a service seen again
     * replaces its earlier entry.
     */
    private val mDeviceProfile = HashMap<UUID, HashMap<UUID, BluetoothGattCharacteristic>>()

}
