/*
 * Runs the ECG collection screen in two modes, a 24-hour recording or a short segment, depending
 * on whether the title matches TAG. It starts EcgService and sends it intents whose "TAG" extra
 * selects the action: 0, 1 or 2 to start, and 3 to abandon. It then reacts to what comes back
 * through handle: device and collection status objects update the status line, and sample arrays
 * are played into the waveform view in chunks of 8, one chunk per delayed tick. The list shows
 * only the most recent record, and tapping it leads to upload, delete, report download or a detail
 * screen through the presenters created in init().
 */
package com.user.activity.clm;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ble.BleStatus;
import ble.DevManager;
import ble.EcgSave;
import ble.service.EcgService;
import ble.service.EcgStatus;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.ble.EcgP;
import com.telbelix.service.DowloadEcgReportP;
import com.telbelix.service.GetEcgP;
import com.telbelix.service.UpdateEcgP;
import com.user.activity.info.ChangeEquAct;
import com.user.activity.info.InfomationAct;
import com.user.activity.service.EcgDetailsAct;
import com.user.activity.service.LocalEcgDetailAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;
import com.ralvoro.adapter.Adapters;
import com.ralvoro.widget.ShowEcgDisplayLayer;

import google.zxing.client.android.view.PromptDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The activity serves as the view for the ECG, record-list, upload and report presenters, and as
 * the row factory for its own list adapter.
 */
@ContentView(R.layout.act_ecg_)
public class EcgAct extends BleBaseAct implements EcgP.EcgV, AdapterView.OnItemClickListener, Adapters.Click, GetEcgP.GetEcgV, UpdateEcgP.UpdateEcgV, DowloadEcgReportP.DowloadEcgReportV, XAdapter.XFactory<EcgBean> {
    public static final String TAG = "采集片段心电";
    /**
     * 采集心电图的状态文字
     */
    @ViewInject(R.id.status_text)
    public TextView statusText;
    /**
     * 采集心电图的状态  name 的text
     */
    @ViewInject(R.id.status_name)
    public TextView statusName;
    /**
     * 24小时的时间
     */
    @ViewInject(R.id.time)
    public TextView time;
    /**
     * 24小时的布局
     */
    @ViewInject(R.id.ecg24)
    public View ecg24;
    /**
     * 显示电量
     */
    @ViewInject(R.id.energy)
    public TextView energy;
    /**
     * 显示心率
     */
    @ViewInject(R.id.heart)
    public TextView heart;
    /**
     * 显示心电图的名字
     */
    @ViewInject(R.id.name)
    public TextView name;
    @ViewInject(R.id.edl)
    ShowEcgDisplayLayer mEdl;
    @ViewInject(R.id.list)
    ListView list;
    @ViewInject(R.id.stop)
    TextView stop;
    /**
     * 数据适配器
     */
    XAdapter<EcgBean> adapter;
    /**
     * 加载列表项视图的适配器
     */
    Adapters<EcgBean> adapters;
    /**
     * 当前选中的心电数据
     */
    EcgBean selectedBean;
    /**
     * 当前是否是在测量24小时心电
     */
    boolean isCheck = false;
    /**
     * 当前的电量
     */
    int eng = 100;

    /**
     * 显示24小时心电的布局
     */
    private boolean showEcg24() {
        // Returns true while a 24-hour save is active, meaning isEcgSave() is non-zero; the status
        // panel then replaces the list. A value of 2 means data is being received, and any other
        // non-zero value shows the elapsed collection time from getcjIndex(). handle calls this on
        // nearly every message, so the panel keeps up with EcgSave.
        EcgSave e = EcgSave.getInstance();
        int value = e.isEcgSave();
        if (value != 0) {
            list.setVisibility(View.GONE);
            ecg24.setVisibility(View.VISIBLE);
            long etime = e.getEcgSaveTime();
            time.setText(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(
                    etime)));
            int ecgTime = e.getcjIndex();
            if (e.isEcgSave() == 2) {
                statusText.setText("接收数据...");
                statusName.setText("接收数据");
            } else {
                statusText.setText("采集了" + getStringTime(ecgTime));
                statusName.setText("放弃采集");
                // eng holds the battery level last reported through init(EcgStatus). The toast is
                // shown again on every call while the level stays at 10 or below.
                if (eng <= 10) {
                    Toast.makeText(this, "因电量小于10%，采集数据无效无法采集,请及时充电", Toast.LENGTH_LONG).show();
                }
            }
            return true;
        } else {
            list.setVisibility(View.VISIBLE);
            ecg24.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * 需要显示的数据
     */
    int[] buffer = null;
    /**
     * 记录进入buffer的下标
     */
    int index = 0;

    /**
     * Shares its lock with getLastBuffer, because both move index through the same array. It
     * returns null when nothing is pending, and setBuffer ignores that null.
     */
    public synchronized int[] getBuffer() {
        if (buffer != null) {
            int[] tmp2 = new int[8];
            int j = 0;
            // Hands out the pending samples in chunks of 8; the last chunk holds what is left, e.g.
            // 10 samples give 8 and then 2. The buffer is cleared with its last chunk.
            while (j < 8 & index < buffer.length) {
                tmp2[j] = buffer[index];
                j++;
                index++;
            }
            if (j == 8 || index == buffer.length) {
                if (index == buffer.length) {
                    buffer = null;
                    index = 0;
                }
                // A full chunk is returned as the scratch array itself, and only a short final
                // chunk is copied to its real length.
                return j == 8 ? tmp2 : Arrays.copyOf(tmp2, j);
            }
        }
        return null;
    }

    /**
     * Drains everything that is still unplayed in one array, for example 4 samples when a
     * 20-sample buffer is at index 16, and then clears the buffer.
     */
    public synchronized int[] getLastBuffer() {
        if (buffer != null) {
            int length = buffer.length - index;
            int[] tmp2 = new int[length];
            int j = 0;
            while (j < length & index < buffer.length) {
                tmp2[j] = buffer[index];
                j++;
                index++;
            }
            buffer = null;
            index = 0;
            return tmp2;
        }
        return null;
    }

    /**
     * The delay passed to sendDelayed between two 8-sample chunks of waveform playback.
     */
    long timeSend = 62;

    @Override
    protected void handle(Message msg) {
        super.handle(msg);
        if (msg.what == R.layout.act_ecg_) {
            Object obj = msg.obj;
            if (obj instanceof BleStatus) {
                init((BleStatus) obj);
            } else if (obj instanceof EcgStatus) {
                showEcg24();
                init((EcgStatus) msg.obj);
            } else {
                showEcg24();
            }
        } else if (msg.what == R.id.data_ecg) {
            int[] tmp = (int[]) msg.obj;
            // Arrays of up to 8 samples are drawn at once. A longer array first cancels the
            // pending tick and flushes the rest of the old buffer to the view, so no samples are
            // dropped, before it becomes the new paced buffer.
            if (tmp.length <= 8) {
                setBuffer(tmp);
            } else {
                UiHandler.remove(R.id.edl);
                if (buffer != null) {
                    setBuffer(getLastBuffer());
                    index = 0;
                    buffer = null;
                }
                buffer = tmp;
                UiHandler.create(R.id.edl).send();
            }
            showEcg24();
        } else if (msg.what == R.id.edl) {
            showEcg24();
            int[] tmp2 = getBuffer();
            setBuffer(tmp2);
            if (buffer != null) {
                UiHandler.create(R.id.edl).sendDelayed(timeSend);
            }
        } else if (msg.what == R.layout.item_ecg || msg.what == R.id.save) {
            showEcg24();
            mGetEcgP.start();
        } else if (msg.what == _24_check) {
            if (!isAnimation() && "开始测量".equals(getStatus()))
                stopService(new Intent(this, EcgService.class));
        }
    }

    /**
     * 显示蓝牙状态
     */
    void init(BleStatus value) {
        // The stop button is hidden whenever the Bluetooth status is not animating.
        setStatus(value.getName());
        if (value.isAnimation()) {
            startAnimation();
        } else {
            stopAnimation();
            stop.setVisibility(View.GONE);
        }
    }

    /**
     * 显示心电采集状态
     */
    void init(EcgStatus value) {
        // The checks run in order: no user, then no lead connection, then collection progress. In
        // segment mode on a new device, progress is (oldcd sum + cd sum) * 100 / cd length; for
        // example, (30 + 20) * 100 / 200 gives 25%.
        if (!value.isNoLoading) {
            setStatus(getString(R.string.clm_ecg_eng_no_user));
            stopAnimation();
        } else {
            if (!value.isLink) {
                setStatus(getString(R.string.clm_ecg_link_line));
                stopAnimation();
            } else {
                if (value.isNewDev) {
                    if (isCheck) {
                        if (value.isNewDev && isCheck) {
                            startAnimation();
                            if (value.ecgSaveState == 1) {
                                setStatus("放弃任务");
                                startAnimation();
                            } else if (value.ecgSaveState == 2) {
                                setStatus("放弃任务");
                                startAnimation();
                            } else {
                                setStatus(getString(R.string.save));
                                stopAnimation();
                            }
                        }
                    } else {
                        if (value.isSaving) {
                            startAnimation();
                            int percent = (value.oldcd.getSum() + value.cd.getSum())
                                    * 100 / value.cd.getLength();
                            setStatus("采集了" + (percent < 100 ? percent : 99) + "%");
                            startAnimation();
                        } else {
                            setStatus(getString(R.string.save));
                            stopAnimation();
                        }
                    }
                } else {
                    if (!value.isSaving) {
                        setStatus(getString(R.string.save));
                        stopAnimation();
                    } else {
                        int len = value.cd.getLength();
                        int percent = 100 - value.cd.getLeaveLength() * 100
                                / len;
                        setStatus("采集了" + (percent != 100 ? percent : 99) + "%");
                        startAnimation();
                    }
                }
            }
        }
        // Heart rates outside 1 to 200 are shown as the placeholder.
        if (value.initStartValue > 0 && value.initStartValue <= 200) {
            setHeart(value.initStartValue + "bpm");
        } else {
            setHeart("--bpm");
        }
        // This stored level gates two things: the 60% check before a 24-hour start in onClick, and
        // the 10% warning in showEcg24.
        eng = value.eng;
        // 设置电量
        setEnergy(getString(R.string.eng) + value.eng + "%");
    }

    /**
     * 计算时间
     */
    public String getStringTime(int times) {
        // Converts seconds to an h/m/s string and leaves out zero parts. For example, 3725 gives
        // "1h2m5s" and 3600 gives "1h".
        StringBuilder builder = new StringBuilder();
        if (times >= 60 * 60) {
            builder.append(times / (60 * 60));
            builder.append("h");
            times = times % (60 * 60);
        }
        if (times >= 60) {
            builder.append(times / 60);
            builder.append("m");
            times = times % 60;
        }
        if (times > 0) {
            builder.append(times);
            builder.append("s");
        }
        return builder.toString();
    }

    /**
     * 计算大小
     */
    public String getStringData(int times) {
        // Treats each unit as 128 bytes. For example, 10 gives 1280 bytes, which is "1k256b".
        StringBuilder builder = new StringBuilder();
        int temp = times * 128;
        if (temp >= 1024) {
            builder.append(temp / 1024);
            builder.append("k");
            temp = temp % 1024;
        }
        if (temp > 0) {
            builder.append(temp);
            builder.append("b");
        }
        return builder.toString();
    }

    /**
     * Runs from onResume, so the device number is read again each time the screen returns. An
     * empty number leaves the previous text in place.
     */
    private void initDevId() {
        String number = DevManager.getEcgNumber();
        if (!TextUtils.isEmpty(number))
            devId.setText(number);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initDevId();
    }

    /**
     * 各种P 对象
     */
    BaseP<DowloadEcgReportP.DowloadEcgReportV> mdowecgP;
    BaseP<GetEcgP.GetEcgV> mGetEcgP;
    UpdateEcgP mUpdateEcgP;

    /**
     * The order matters: the service is started first, then isCheck is set, because the record
     * count passed to GetEcgP (24 or 1) depends on the mode. The list is loaded at once, and the
     * one-shot idle check is scheduled last.
     */
    @Override
    protected void init() {
        super.init();
        startService(new Intent(this, EcgService.class));
        isCheck = !TAG.equals(mTitle);
        int size = isCheck ? 24 : 1;
        stop.setVisibility(View.INVISIBLE);
        mdowecgP = new DowloadEcgReportP("24小时心电采集分析").init(this);
        mGetEcgP = new GetEcgP(size).init(this);
        mUpdateEcgP = (UpdateEcgP) new UpdateEcgP().init(this);
        adapters = Adapters.loadAdapter(this, R.xml.ecg);
        adapters.setClick(this).addClickViewId(R.id.update);
        adapter = new XAdapter<EcgBean>(this, R.layout.item_ecg, this);
        list.setAdapter(adapter);
        mGetEcgP.start();
        list.setOnItemClickListener(this);
        // This overwrites the field's initial value, so handle matches only the id generated here.
        _24_check = UiHandler.generateViewId();
        UiHandler.create(_24_check).sendDelayed(5000);
    }

    /**
     * A confirmed abandon sends TAG 3 to the service.
     */
    public void quitTask() {
        new PromptDialog.Builder(this).setViewStyle(1).setTitle("温馨提示")
                .setMessage("提示：是否确定放弃24小时采集任务。")
                .setButton1("确定", new PromptDialog.OnClickListener() {

                    @Override
                    public void onClick(android.app.Dialog dialog, int which) {
                        Intent intent = new Intent(EcgAct.this,
                                EcgService.class);
                        intent.putExtra("TAG", 3);
                        startService(intent);
                        dialog.dismiss();
                    }
                }).setButton2("取消", new PromptDialog.OnClickListener() {

            @Override
            public void onClick(android.app.Dialog dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 点击采集按钮
     */
    @OnClick(R.id.stop)
    public void onClick(View v) {
        // While a 24-hour save is active and the screen is busy or disconnected, only state 1
        // offers to quit; that path needs two confirmations, because this dialog opens quitTask's
        // dialog. Every other state returns without doing anything. Otherwise the checks go in
        // order: no saved device, Bluetooth off, ready to start, and finally TAG 0 for any other
        // status.
        int value = EcgSave.getInstance().isEcgSave();
        // 24 小时的判断
        if (value != 0) {
            if (isAnimation()
                    || getString(R.string.clm_ecg_link_line).equals(getStatus())
                    || getString(R.string.clm_ecg_eng_no_user).equals(getStatus())) {
                if (value == 1) {
                    new PromptDialog.Builder(this).setViewStyle(1)
                            .setTitle("温馨提示").setMessage("提示：是否放弃24小时采集任务。")
                            .setButton1("是", new PromptDialog.OnClickListener() {

                                @Override
                                public void onClick(android.app.Dialog dialog, int which) {
                                    quitTask();
                                    dialog.dismiss();

                                }
                            }).setButton2("否", new PromptDialog.OnClickListener() {

                        @Override
                        public void onClick(android.app.Dialog dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                return;
            }
        }
        String name = DevManager.getECGDevName();
        if (name == null) {
            startActivity(new Intent(this, ChangeEquAct.class));
            XApp.showToast("您还没有添加心电常用设备,请添加");
        } else {
            boolean blueState = BluetoothAdapter.getDefaultAdapter()
                    .isEnabled();
            if (!blueState) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 110 is handled in onActivityResult, which starts collection once
                // the user turns Bluetooth on.
                startActivityForResult(intent, 110);
            } else if ("保存".equals(getStatus())) {
                // 24小时采集时电量不能小于60%
                if (eng < 60 && isCheck) {
                    new PromptDialog.Builder(this)
                            .setViewStyle(1)
                            .setTitle("温馨提示")
                            .setMessage(
                                    "提示：因电量小于60%，不能完成24小时心电采集。"
                                            + "请充电之后再开始采集")
                            .setButton1("确定", new PromptDialog.OnClickListener() {

                                @Override
                                public void onClick(android.app.Dialog dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    start();
                }
            } else {
                Intent intent = new Intent(this, EcgService.class);
                intent.putExtra("TAG", 0);
                startService(intent);
            }
        }
    }

    /**
     * TAG 1 starts a 24-hour collection and TAG 2 a segment collection.
     */
    protected void start() {
        Intent intent = new Intent(this, EcgService.class);
        intent.putExtra("TAG", isCheck ? 1 : 2);
        startService(intent);
    }

    @Override
    public boolean isAnimation() {
        // The screen counts as busy while the status view has an animation attached. onClick and
        // the idle check in handle both rely on this.
        return animationView.getAnimation() != null;
    }

    // 当前电量
    @Override
    public void setEnergy(String value) {
        energy.setText(value);
    }

    // 心电波形数据
    @Override
    public void setBuffer(int[] value) {
        // Null is skipped, so callers can pass getBuffer() results straight through.
        if (value != null)
            mEdl.setBuffer(value);
    }

    // 心率
    @Override
    public void setHeart(String value) {
        heart.setText(value);
    }

    /**
     * Replaced in init() by a generated id before any message uses it.
     */
    int _24_check = -2147483638;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This path starts collection directly and does not repeat the 60% battery check.
        if (requestCode == 110&& resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, EcgService.class);
            intent.putExtra("TAG", isCheck ? 1 : 2);
            startService(intent);
        }

    }

    @Override
    public void doit(int id, Object v) {
        EcgBean obj = (EcgBean) v;
        selectedBean = obj;
        if (obj.updated() == 0) {
            if (isCheck) {
                if (obj.checkUpdate()) {
                    new PromptDialog.Builder(this).setViewStyle(1)
                            .setTitle("温馨提示")
                            .setMessage("提示：是否上传24小时心电数据("+getStringTime(FormatUtils.toInteger(obj.getTimes(), 0))+")")
                            .setButton1("是", new PromptDialog.OnClickListener() {
                                @Override
                                public void onClick(android.app.Dialog dialog, int which) {
                                    mUpdateEcgP.start();
                                    dialog.dismiss();
                                }
                            }).setButton2("否", new PromptDialog.OnClickListener() {

                        @Override
                        public void onClick(android.app.Dialog dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    new PromptDialog.Builder(this).setViewStyle(1)
                            .setTitle("温馨提示")
                            .setMessage("提示：该数据少于22小时无法分析24小时心率,请删除("+getStringTime(FormatUtils.toInteger(obj.getTimes(), 0))+")")
                            .setButton1("删除数据", new PromptDialog.OnClickListener() {

                                @Override
                                public void onClick(android.app.Dialog dialog, int which) {
                                    selectedBean.delete();
                                    // Posting item_ecg makes handle reload the list, so the
                                    // deleted record disappears.
                                    UiHandler.create(R.layout.item_ecg).send();
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else {
                mUpdateEcgP.start();
            }
        } else {
            doit();
        }

    }

    /**
     * 查看那一片的心电数据
     */
    private void doit() {
        // Records with 3, 12 or 24 leads go to the report download presenter. Other records open a
        // detail screen, which one chosen by updated() being 1.
        if ("3".equals(selectedBean.getLeads())
                || "12".equals(selectedBean.getLeads())
                || "24".equals(selectedBean.getLeads())) {
            mdowecgP.start();
        } else {
            Intent intent = new Intent(EcgAct.this,
                    (selectedBean.updated() == 1) ? EcgDetailsAct.class
                            : LocalEcgDetailAct.class);
            intent.putExtra("value", selectedBean);
            startActivity(intent);
        }
    }

    @Override
    public void initValue(ArrayList<EcgBean> value) {
        // Only the first record returned is kept; an empty result just clears the list.
        adapter.clear();
        if (value.size() > 0) {
            adapter.add(value.get(0));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public EcgBean getValue() {
        return selectedBean;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void ok() {
        // Reloads the list through the same handler path that handle uses for item_ecg.
        UiHandler.create(R.layout.item_ecg).send();
    }

    @Override
    public void end() {

    }

    @Override
    public void noInfo() {
        // Sends the user to the profile screen when an upload finds the personal information
        // incomplete.
        startActivity(new Intent(this, InfomationAct.class));
        Toast.makeText(this, "请完善个人信息之后再上传", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row id is used as the adapter index.
        selectedBean = adapter.getItem((int) id);
        doit();
    }

    @Override
    public XAdapter.XHolder<EcgBean> getTag(final View v) {
        // Wraps the row holder loaded from the XML adapter definition. After that holder fills the
        // row, the name label is recoloured and its text set for the current mode.
        return new XAdapter.XHolder<EcgBean>() {
            XAdapter.XHolder<EcgBean> xh = adapters.getTag(v);
            @ViewInject(R.id.name)
            TextView name;

            @Override
            public void init(EcgBean value, int pos) {
                xh.init(value, pos);
                name.setTextColor(getResources().getColor(R.color.main_color));
                name.setText(isCheck ? "上一次24小时心电采集时间" : "上一次片段心电采集时间");
            }

        };
    }

    @Override
    public Activity getAct() {
        return this;
    }

}
