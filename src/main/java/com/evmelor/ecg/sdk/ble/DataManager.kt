/*
 * Runs one measurement. As a DataTask Observer it receives MessageBean packets and keeps sending
 * the start command for mode through a CmdTask until the first data packet arrives (cmd 34, state
 * 1, seq 0). From then on, each state-1 packet goes to DoitDataTask, whose callbacks forward
 * samples and status to IView. In mode 0, a BitSet of received sequence numbers lets missing
 * packets be requested again. A packet with any other state ends the run: SaveEcgTask saves on a
 * new thread and DataTask is closed, or DataTask is closed without saving when save is false.
 */
package com.evmelor.ecg.sdk.ble

import android.os.Message
import com.evmelor.ecg.sdk.ecg.IView
import com.evmelor.ecg.sdk.util.EcgSdk
import com.inuker.bluetooth.library.utils.proxy.ProxyUtils
import java.util.BitSet
import java.util.Observable
import java.util.Observer

class DataManager : Observer, CmdTask.CmdBack, WriteP.WriteV, DoitDataTask.DoitDataCallback, SaveEcgTask.SaveEcgBack
        , ConTask.ConBack  {

    val length: Int
        get() = 60

    var bitSet: BitSet? = null

    var iView: IView? = null

    var mode: Int = 0

    var cmdTask: CmdTask? = null

    var running = false

    var timeOut = 0

    var writeP: WriteP? = null
    var doitDataTask: DoitDataTask? = null
    var saveEcgTask: SaveEcgTask? = null
    private var isRunning: Boolean = false

    fun close(){
        DataTask.create()!!.delete(this)
    }

    fun init(iView: IView?, mode: Int ){
        this.mode = mode
        if(iView !=null) {
            // iView is dereferenced with !! in the callbacks below, so init needs a non-null view.
            this.iView =  ProxyUtils.getWeakUIProxy(iView,IView::class.java)
        }

        // A positive EcgSdk currentMode means a measurement is already under way, so doit sends no
        // start command.
        if(EcgSdk.getInstance().currentMode > 0) running = true
        DataTask.create()!!.addClazz(this)
    }

    fun doit(mb: MessageBean) {
        if (!running) {
            if (cmdTask != null) {
                // A pending CmdTask built for another mode is closed and replaced, so the command
                // sent always matches the current mode.
                if (cmdTask!!.cmd != mode) {
                    cmdTask!!.close()
                    cmdTask = null
                }
            }
            if (cmdTask == null)
                // With length fixed at 60, the seq argument is 63.
                cmdTask = CmdTask(this, DataTask.create()!!.handler!!.looper, mode, length + 3)
            cmdTask!!.send()
        }
        if (mb.cmd == 34)
             doitCurrent(mb)
    }

    var save: Boolean = true

    fun doitCurrent(mb: MessageBean) {
        // This packet marks the start. The take time is recorded, start-command resending stops
        // and, in mode 0, a fresh BitSet with bit 0 set begins tracking sequence numbers.
        if (mb.state == 1 && mb.seq == 0) {
            EcgSdk.getInstance().setTakeTime()
            running = true
            if (cmdTask != null) {
                cmdTask!!.close()
                cmdTask = null
            }
            if (mode == 0) {
                bitSet = BitSet(180)
                bitSet!!.set(0)
            }
            if (doitDataTask == null)
                doitDataTask = DoitDataTask(this, mode)
        }
        if (!running) return
        if (mb.state == 1) {
            if (doitDataTask == null) doitDataTask = DoitDataTask(this, mode)
            doitDataTask!!.doit(mb)

            if (mode != 0 || bitSet == null) return
            bitSet!!.set(mb.seq)
            // request the first missing packet among the last six
            if (mb.seq > 6) {
                // Example: on seq 20, indices 14 through 19 are checked. If 16 is unset, it is
                // marked and a cmd-102 request for packet 16 is written. At most one request goes
                // out per received packet, and marking the bit keeps a gap from being requested
                // twice.
                var i = mb.seq - 6
                val seq = mb.seq
                while (i < seq) {
                    if (!bitSet!![i]) {
                        bitSet!!.set(i)
                        val bean = MessageBean(102.toByte(), i, null)
                        DataTask.create()!!.write(bean.toBytes())
                        break
                    }
                    i++
                }
            }
        } else {
            if (cmdTask != null) {
                cmdTask!!.close()
                cmdTask = null
            }
            if (!save) {
                DataTask.close()
                return
            }
            if (saveEcgTask == null) {
                saveEcgTask = SaveEcgTask(this)
                // saveTT runs off the caller's thread. Afterwards currentMode is set to -1 and the
                // saved bean goes to IView.finish. The saveEcgTask null check above means only the
                // first ending packet starts a save.
                val task = Runnable {
                    val bean = saveEcgTask!!.saveTT()
                    EcgSdk.getInstance().currentMode = -1
                    iView!!.finish(bean)
                }
                val threadA = Thread(task)
                threadA.start()
                DataTask.close()
            }
        }
    }

    override fun update(o: Observable, arg: Any) {
        val msg = arg as Message
        if (msg.what == 0) {
            isRunning = true
            doit(msg.obj as MessageBean)
        } else if (msg.what == 1 || msg.what == 2) {
            // isRunning is set by every data message, so a what-1 or what-2 notice reaches
            // connectTimeOut only once after each stretch of received data.
            if (!isRunning) return
            isRunning = false
            iView!!.connectTimeOut()
        }
    }

    override fun cmdFail(cmdTask: CmdTask?) {}

    override fun write(buffer: ByteArray?) {
        if (writeP == null) writeP = WriteP(this)
        writeP!!.write(DataTask.create()!!.mac, buffer)
    }

    override fun doit(temp: FloatArray?) {
        iView!!.setBuffer(temp!!)
    }

    override fun setNoEcg(bat: Int, leadoff: Int, hr: Int, temp: Int) {
        iView!!.setNoEcg(bat, leadoff, hr, temp)
    }

    override fun seq(seq: Int) {
        iView!!.seq(seq)
    }

    override fun initSave(length: Int) {
        iView!!.save(length)
    }

    override fun connect() {}

    override fun conTimeOut() {}

    override fun time(time: Int) {
        // timeOut is added as an offset to the tick count before it reaches the view.
        iView!!.timeOut(time + timeOut)
    }

    override fun failW() {}

    override fun successW() {}
}
