/*
 * Shows one locally stored ECG recording. init fills in duration, capture time and report text,
 * then starts a background thread on this object. run reads the recording file, decodes it into
 * samples and posts them through UiHandler under a newly generated id. handle accepts only a
 * message with that id and passes its samples to the display layer.
 */
package com.user.activity.service;

import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import ble.BleUtils;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;
import com.ralvoro.UiHandler;
import com.ralvoro.net.NetUtils;
import com.ralvoro.widget.EcgDisplayLayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 本地心电详情
 */
@ContentView(R.layout.act_local_ecg_detail)
public class LocalEcgDetailAct extends BaseAct implements Runnable {
    int what;
    EcgBean result;
    @ViewInject(R.id.result)
    TextView tv;
    @ViewInject(R.id.edl)
    EcgDisplayLayer edl;
    @ViewInject({R.id.longTime, R.id.beginTime})
    TextView tvs[] = new TextView[2];

    @Override
    protected void handle(Message msg) {
        if (msg.what == what) {
            int[] samples = (int[]) msg.obj;
            edl.setBuffer(samples);
        }
    }

    @Override
    protected void init() {
        setTitle("心电详情");
        result = (EcgBean) getIntent().getSerializableExtra("value");
        long longTime = result.getLongTime();
        StringBuilder sb = new StringBuilder();
        // Despite its name, this first holds whole minutes. A longTime of 125 gives "2min " then
        // "5s", and a zero part is left out, so 120 gives just "2min ".
        long second = longTime / 60;
        sb.append(second == 0 ? "" : second + "min ");
        second = longTime % 60;
        sb.append(second == 0 ? "" : second + "s");
        String str = sb.toString();
        tvs[0].setText("采集时长：" + str);
        tvs[1].setText("采集时间：" + result.getTakeTime());

        str = result.getReport();
        if (!TextUtils.isEmpty(str)) {
            tv.setText(str);
        } else {
            // With no report and no network the user is asked to connect; with a network the field
            // keeps its layout text.
            if (!NetUtils.isNetworkConnected()) {
                tv.setText("请打开网络,后台将会为您自动上传心电数据,请耐心等待");
            }
        }

        new Thread(this).start();
    }

    @Override
    public void run() {
        File file = result.getFile();
        if (file == null) return;
        long length = file.length();
        BufferedInputStream in = null;
        byte[] bytes;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            // The whole file goes into one array sized to its length and is filled by a single
            // read call.
            bytes = new byte[(int) length];
            in.read(bytes);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Four ints are allotted for every five bytes, so a 1000-byte file yields an 800-int
        // buffer.
        int buffer[] = new int[(int) (length * 4 / 5)];
        BleUtils.DecodeData5BTo4W(0, bytes, buffer);
        // The id is generated just before sending, so handle can tell this message apart from any
        // other it receives.
        what = UiHandler.generateViewId();
        UiHandler.create(what).obj(buffer).send();
    }


}
