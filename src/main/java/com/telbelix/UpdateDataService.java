/*
 * Background service that uploads stored measurements one record at a time on its own
 * HandlerThread. sendCmd debounces triggers into one delayed message, and handleMessage answers it
 * by calling doit. doit picks the first pending record in a fixed order (blood pressure, new blood
 * pressure with its file, ECG, bio data) and starts one upload tagged with an id. When the result
 * arrives under that id, handleMessage deletes or flags the record and, after a success, calls
 * sendCmd for the next one. isRunning, the ids and the current-record fields are shared between
 * these steps.
 */
package com.telbelix;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.evmelor.portal.ui.bean.BioBean;
import com.bean.BpBean;
import com.bean.EcgBeanT;
import com.bean.NewBpBean;
import com.evmelor.ecg.sdk.net.UpdateEcgCallBack;
import com.evmelor.portal.ui.activity.ecg.UpdateEcg;
import com.evmelor.user.R;
import com.ralvoro.UiHandler;
import com.ralvoro.net.NetUtils;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

import java.io.File;
import java.util.List;

public class UpdateDataService extends Service implements Handler.Callback {
    Handler handler;
    /**
     * True while an upload started by doit is waiting for its result.
     */
    boolean isRunning = false;
    /**
     * wbp, wnbp and wecg hold the ids of the running uploads, and handleMessage compares them with
     * msg.what.
     */
    private int wbp;
    private int wnbp;
    private int wecg;
    /**
     * What code of the trigger message. It must not equal any task id held in wbp, wnbp, wecg or
     * wbio.
     */
    private int send = -1;
    /**
     * Time of the last forced reset of isRunning in sendCmd, in milliseconds.
     */
    long time = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uploads and result handling run on this thread's looper, off the main thread.
        HandlerThread t = new HandlerThread("updateData");
        t.start();
        Looper looper = t.getLooper();
        // The service itself is the Handler.Callback, so every message lands in handleMessage.
        handler = new Handler(looper, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request to the service triggers an upload pass.
        sendCmd();
        return super.onStartCommand(intent, flags, startId);
    }

    public void sendCmd() {
        // With no network nothing is queued, and the running flag is cleared.
        if (!NetUtils.isNetworkConnected()) {
            isRunning = false;
            return;
        }
        // At most once every 10 s the running flag is forced clear, so an upload whose result
        // never arrives cannot block later passes. With time still 0, the first call always resets
        // it.
        if (System.currentTimeMillis() - time >= 10000) {
            time = System.currentTimeMillis();
            isRunning = false;
        }
        // Removing the pending trigger before posting a new one collapses calls made within 1 s
        // into one doit. For example, calls at 0, 300 and 600 ms run doit once, at about 1600 ms.
        handler.removeMessages(send);
        handler.sendEmptyMessageDelayed(send, 1000);
    }

    private void doit() {
        // A pass made while an upload is in flight starts nothing, but it clears isRunning so that
        // the pass after it can proceed.
        if (isRunning || !NetUtils.isNetworkConnected()) {
            isRunning = false;
            return;
        }
        // bpValue, ecgValue and bioValue are cleared before a record is chosen; only the branch
        // that starts an upload sets one again.
        bpValue = null;
        ecgValue = null;
        bioValue = null;
        // Only records with error "0" are pending, so records flagged "1" after a REQ_NO_DEV
        // result are skipped here.
        List<BpBean> bpList = BpBean.where("error = ?", "0").find(BpBean.class);
        if (!bpList.isEmpty()) {
            // Only the first pending record is uploaded per pass. The next one comes from the
            // sendCmd that follows a successful result.
            bpValue = bpList.get(0);
            isRunning = true;
            // The returned id is kept in wbp so that handleMessage can recognise this upload's
            // result.
            wbp = Task.create()
                    .setRes(R.array.req_C073, bpValue.getUserNo(), bpValue.getDev(), "HM109B2", bpValue.getShr()
                            , bpValue.getDia(), bpValue.getHr(), bpValue.getDt(), bpValue.getLon(), bpValue.getLat())
                    .setHandler(handler)
                    .start();
            return;
        }
        List<NewBpBean> newBpList = NewBpBean.where("error = ?", "0").find(NewBpBean.class);
        if (!newBpList.isEmpty()) {
            int size = newBpList.size();
            // Walks the list from the end, deleting each record whose file is missing, and stops
            // at the first record whose file exists. For example, with three records where only
            // the first still has its file, the last two are deleted and the first is uploaded.
            while (--size >= 0) {
                newBpValue = newBpList.get(size);
                System.out.println(newBpValue);
                if (newBpValue.getFile().exists()) {
                    break;
                }
                newBpValue.delete();
                newBpValue = null;
            }
            // If no record had a file, nothing is uploaded and isRunning stays false.
            if (newBpValue != null) {
                isRunning = true;
                wnbp = Task.create()
                        .setActionId("C078")
                        .setArgs(newBpValue)
                        .setFile(newBpValue.getFile())
                        .setHandler(handler).start();
            }
            // This returns even when every record was deleted; the next trigger then moves on to
            // ECG data.
            return;
        }

        List<EcgBeanT> ecgList = EcgBeanT.findAll(EcgBeanT.class);

        System.out.println("saveData>>>>>>>>>>>>>>>>>>>>>>>> size = " + ecgList.size());

        if (!ecgList.isEmpty()) {
            int size = ecgList.size();
            // Same scan as above, but a record also counts as missing when its path is null.
            while (--size >= 0) {
                ecgValue = ecgList.get(size);
                System.out.println(ecgValue);
                if (ecgValue.getFilePath() != null && new File(ecgValue.getFilePath()).exists()) {
                    break;
                }
                ecgValue.delete();
                ecgValue = null;
            }
            if (ecgValue != null) {
                isRunning = true;
                // The ECG upload has no Task id, so a fresh id is generated. The callbacks below
                // send it back as the message what, with arg1 REQ_OK on success or 2 on failure.
                wecg = UiHandler.generateViewId();
                System.out.println("pdateEcg");
                new UpdateEcg(new UpdateEcgCallBack() {

                    @Override
                    public void success(String resultStr) {
                        UiHandler.create(wecg).arg1(ResultInfo.REQ_OK).send(handler);
                    }

                    @Override
                    public void fail(String error, int errorCode) {
                        UiHandler.create(wecg).arg1(2).send(handler);
                    }
                }).startT(ecgValue);
            }
            return;
        }

        // Bio data is tried only when no other kind of record is pending.
        List<BioBean> bioList = BioBean.where("error = ?", "0").find(BioBean.class);
        if (!bioList.isEmpty()) {
            isRunning = true;
            bioValue = bioList.get(0);
            System.out.println(bioValue);
            // wbio holds the id of the bio upload task, which handleMessage matches.
            wbio = Task.create()
                    .setRes(R.array.req_C076, bioValue.getUserNo(), bioValue.getCheckType(), bioValue.getRemarks()
                            , bioValue.getVal(), bioValue.getTakeTime())
                    .setHandler(handler)
                    .start();
            return;
        }
    }

    EcgBeanT ecgValue;
    NewBpBean newBpValue;
    BpBean bpValue;
    BioBean bioValue;
    private int wbio;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Quitting the looper ends the upload thread and drops any messages still queued.
            handler.getLooper().quit();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == send) {
            doit();
            return true;
        } else if (msg.what == wbp) {
            // Each result first posts a refresh notice through UiHandler and clears isRunning,
            // whatever the outcome.
            UiHandler.create(R.layout.item_bp).send();
            isRunning = false;
            if (bpValue != null) {
                if (msg.arg1 != ResultInfo.REQ_OK) {
                    // REQ_NO_DEV keeps the record but flags it error "1", so the pending query
                    // stops selecting it; any other failure deletes it. Either way the method
                    // returns without sendCmd, so no next upload is queued until sendCmd is called
                    // again.
                    if (msg.arg1 == ResultInfo.REQ_NO_DEV) {
                        bpValue.setError("1");
                        bpValue.saveOrUpdate();
                    } else {
                        bpValue.delete();
                    }
                    return true;
                } else {
                    bpValue.delete();
                }
            }

        } else if (msg.what == wecg) {
            UiHandler.create(R.layout.item_ecg).send();
            isRunning = false;
            if (ecgValue != null) {
                if (msg.arg1 != ResultInfo.REQ_OK) {
                    // For ECG both failure codes delete the record, and as in the other branches
                    // the method returns without queuing the next upload.
                    if (msg.arg1 == ResultInfo.REQ_NO_DEV) {
                        ecgValue.delete();
                    } else {
                        ecgValue.delete();
                    }
                    return true;
                } else {
                    ecgValue.delete();
                }
            }
        } else if (msg.what == wbio) {
            UiHandler.create(R.id.flushBioData).send();
            isRunning = false;
            if (bioValue != null) {
                if (msg.arg1 != ResultInfo.REQ_OK) {
                    if (msg.arg1 == ResultInfo.REQ_NO_DEV) {
                        bioValue.setError("1");
                        bioValue.saveOrUpdate();
                    } else {
                        bioValue.delete();
                    }
                    return true;
                } else {
                    bioValue.delete();
                }
            }
        } else if (msg.what == wnbp) {
            UiHandler.create(R.layout.item_bp).send();
            isRunning = false;
            if (newBpValue != null) {
                if (msg.arg1 != ResultInfo.REQ_OK) {
                    if (msg.arg1 == ResultInfo.REQ_NO_DEV) {
                        newBpValue.setError("1");
                        newBpValue.saveOrUpdate();
                    } else {
                        newBpValue.delete();
                    }
                    return true;
                } else {
                    newBpValue.delete();
                }
            }
        }

        // Reached after a success, when the matching record field was null, or for an unmatched
        // message code; it queues the next pass 1 s later.
        sendCmd();

        return true;
    }


}
