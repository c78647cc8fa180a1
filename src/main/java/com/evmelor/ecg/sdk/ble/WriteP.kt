/*
 * Sends a byte array to one device's write characteristic and reports success or failure to mV.
 * Data of up to 20 bytes goes out as one write that waits for a response. Longer data is cut into
 * 20-byte chunks held in list. All chunks but the last are written without per-chunk results, and
 * only the last write's response reaches onResponse, which then calls successW. Each write clears
 * list, so a new call drops chunks still waiting from an earlier one.
 */
package com.evmelor.ecg.sdk.ble

import com.evmelor.ecg.sdk.util.EcgSdk
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import java.util.LinkedList
import java.util.UUID

class WriteP(val mV: WriteV) : BleWriteResponse {
    var mac: String? = null
    var client: BluetoothClient? = EcgSdk.instance.client
    var list = LinkedList<ByteArray>()

    interface WriteV {
        fun successW()

        fun failW()
    }

    override fun onResponse(code: Int) {
        if (code == REQUEST_SUCCESS) {
            if (!list.isEmpty()) {
                var data: ByteArray
                // Trace for 45 bytes: chunks of 20, 20 and 5, the two 20s go through writeChunk
                // and the 5 goes through writeLast.
                while (true) {
                    data = list.removeAt(0)
                    if (list.isEmpty()) break
                    writeChunk(data)
                }
                writeLast(data)
            } else {
                mV.successW()
            }
        } else {
            mV.failW()
        }
    }

    fun write(mac: String?, data: ByteArray?) {
        this.mac = mac
        list.clear()
        // Twenty bytes is the BLE payload that fits under the default 23-byte ATT MTU, and an
        // empty array also takes this path.
        if (data!!.size <= 20) {
            client!!.write(mac, ServiceUUID, WriteUUID, data, this)
        } else {
            var len = data.size
            val max = 20
            var index = 0
            var count = Math.min(max, len)
            while (count > 0) {
                val tmp = ByteArray(count)
                System.arraycopy(data, index, tmp, 0, tmp.size)
                list.add(tmp)
                index += count
                len -= count
                // With 45 bytes, count goes 20, 20, 5 and then 0, which ends the loop.
                count = Math.min(max, len)
            }
            // This starts sending the queued chunks.
            onResponse(REQUEST_SUCCESS)
        }
    }

    private fun writeLast(data: ByteArray) {
        client!!.writeNoRsp(mac, ServiceUUID, WriteUUID, data, this)
    }

    private fun writeChunk(data: ByteArray) {
        // The empty callback keeps chunk results out of onResponse, so they cannot restart the
        // queue.
        client!!.writeNoRsp(mac, ServiceUUID, WriteUUID, data) { }
    }

    fun close() {
        // Any later write fails on client!!, so close must be the last call.
        client = null
    }

    companion object {
        val ServiceUUID = UUID.fromString("01ff0100-ba5e-f4ee-5ca1-eb1e5e4b1ce1")
        val WriteUUID = UUID.fromString("01ff0101-ba5e-f4ee-5ca1-eb1e5e4b1ce1")
    }


}
