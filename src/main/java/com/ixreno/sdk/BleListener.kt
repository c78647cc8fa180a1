/*
 * Callbacks that ConnectBle raises for connection state, finished writes and incoming
 * notifications.
 */
package com.ixreno.sdk

interface BleListener {

    fun connected()

    fun disconnect()

    fun finishWrite()

    fun read(value: ByteArray)

}
