/*
 * Shows the user's blood pressure records as a list with a trend chart header. The user can add
 * readings, open a larger chart, or delete a record by long press. init() wires the list adapter
 * and starts listP to load records. success() receives both that load and any delete result: a
 * delete reply only starts listP again, while a list reply rebuilds the adapter and the chart.
 * deleteP tells the two apart by request id, and result keeps the last sorted list for the chart
 * and the large chart screen.
 */
package com.evmelor.portal.ui.activity.hands

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Message
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import com.bean.BpBean
import com.evmelor.portal.R
import com.evmelor.portal.ui.activity.UserBaseAct
import com.evmelor.portal.util.net.XBaseP
import com.lidroid.xutils.view.annotation.ContentView
import com.lidroid.xutils.view.annotation.ViewInject
import com.user.Configs
import com.user.activity.chart.BPChart
import com.user.activity.clm.BpOldAct
import com.ralvoro.XAdapter
import com.ralvoro.adapter.Adapters
import google.zxing.client.android.view.PromptDialog
import java.io.Serializable

@ContentView(R.layout.activity_bp_measure)
class BpMeasureActivity : UserBaseAct(), SeekBar.OnSeekBarChangeListener, XAdapter.XFactory<BpBean>, View.OnClickListener,
    AdapterView.OnItemLongClickListener {
    @ViewInject(android.R.id.list)
    var mListView: ListView? = null
    @ViewInject(android.R.id.empty)
    private var emptyView: View? = null
    var result: ArrayList<BpBean>? = null
    var adapter: XAdapter<BpBean>? = null
    var adapters: XAdapter.XFactory<BpBean>? = null
    var listP: XBaseP<BpBean>? = null
    private var chartLayout: LinearLayout? = null
    /**
     * resids and ts are indexed together by BpBean.level(), so both need one entry per level, in
     * the same order; there are six now.
     */
    var resids = intArrayOf(
        R.drawable.circle_level0, R.drawable.circle_level1, R.drawable.circle_level2,
        R.drawable.circle_level3, R.drawable.circle_level4, R.drawable.circle_level5
    )
    var ts = arrayOf("偏低", "正常", "高值", "轻度", "中度", "重度")
    private var deleteP: XBaseP<Any>? = null
    /**
     * A message whose what equals R.layout.act_bp starts listP again to reload the records.
     */
    protected override fun handle(msg: Message) {
        super.handle(msg)
        if (msg.what == R.layout.act_bp) {
            listP!!.start()
        }
    }

    override fun init() {
        // The factory loaded from R.xml.new_bp fills the standard row fields. getTag wraps it to
        // add the level badge.
        adapters = Adapters.loadAdapter<BpBean>(
            this,
            R.xml.new_bp
        )
        adapter = XAdapter<BpBean>(this, R.layout.item_new_bp, this)
        mListView!!.adapter = adapter
        listP = XBaseP<BpBean>(this)
        // The request uses resource array C072 with the current user number, and its reply arrives
        // in success().
        listP?.setClazz(BpBean::class.java)
            ?.setRes(R.array.C072, Configs.getUserNo())
            ?.setArray()
            ?.start()
        findViewById<Button>(com.evmelor.user.R.id.bp_clm).setOnClickListener(this)
        findViewById<Button>(com.evmelor.user.R.id.bp_no_clm).setOnClickListener(this)
    }

    override fun success(i: Int, obj: Any?) {
        super.success(i, obj)
        // Once a delete has been sent, a reply carrying deleteP's id is the delete result and only
        // triggers a fresh load. Every other reply is taken as the record list.
        deleteP?.let {
            if (i == it.id) {
                listP!!.start()
                return
            }
        }
        // sort() needs BpBean to be Comparable. The chart and BigChartAct both receive this sorted
        // list.
        result = obj as ArrayList<BpBean>
        result?.sort()
        adapter!!.clear()
        adapter!!.addAll(result!!)
        adapter!!.notifyDataSetChanged()
        mListView!!.onItemLongClickListener = this
        if (adapter!!.isEmpty) {
            mListView!!.emptyView = emptyView
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The old chart header is removed before a new one is inflated, so repeated loads keep
            // a single header instead of stacking them.
            if (chartLayout != null) {
                mListView!!.removeHeaderView(chartLayout)
            }
            chartLayout = layoutInflater.inflate(R.layout.layout_bp_graph, mListView, false) as LinearLayout
            ((chartLayout?.findViewById<View>(R.id.chart)) as FrameLayout).addView(BPChart.createChart(this, result))
            mListView!!.addHeaderView(chartLayout)
            chartLayout?.setOnClickListener(this)
        }
    }

    override fun getTag(v: View?): XAdapter.XHolder<BpBean> {
        // The returned holder delegates to the XML-defined holder and then sets the level label
        // and its background.
        return object : XAdapter.XHolder<BpBean>() {
            var xh: XAdapter.XHolder<BpBean>
            var tv: TextView? = null
            override fun init(t: BpBean, position: Int) {
                tv = if (v != null) {
                    v.findViewById<View>(R.id.level) as TextView
                } else {
                    null
                }
                xh.init(t, position)
                // level() must be between 0 and 5 to index ts and resids; for example, level 2
                // shows ts[2] on the circle_level2 background.
                val level = t.level()
                tv?.text = ts[level]
                tv!!.setBackgroundResource(resids[level])
            }

            init {
                // Runs when the holder is created, so xh is set before init(t, position) is first
                // called.
                xh = adapters!!.getTag(v)
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.bp_clm) {
            startActivity(Intent(this,
                BpOldAct::class.java))
        } else if (id == R.id.bp_no_clm) {
            startActivity(Intent(this,
                WriteHandBloodAct::class.java))
        } else {
            // Any other click comes from the chart header, the other view given this listener. It
            // opens BigChartAct with the sorted records under the extra "value".
            val intent = Intent(this,
                BigChartAct::class.java)
            intent.putExtra("value", result as Serializable?)
            startActivity(intent)
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        // The row id is used as the adapter index. A negative id, as a header row reports, gives
        // no record, and the press is ignored.
        val bb: BpBean? = if (id < 0) null else adapter!!.getItem(id.toInt())
        if (bb == null) return false
        val builder: PromptDialog.Builder = PromptDialog.Builder(view!!.context).setViewStyle(3).setTitle("确定要删除" + bb.getShr() + "//" + bb.getDia() + "测量的数据吗?"
        ).setButton1("删除", object : PromptDialog.OnClickListener {
            override fun onClick(dialog: Dialog, which: Int) {
                dialog.dismiss()
                // A new deleteP is made for each delete, so success() matches only the most recent
                // delete request's id.
                deleteP = XBaseP<Any>(this@BpMeasureActivity)
                deleteP!!.setActionId("A145").put("id", bb.bpId).start()
            }
        }).setButton2("下次再说", object : PromptDialog.OnClickListener {
            override fun onClick(dialog: Dialog, which: Int) {
                dialog.dismiss()
            }
        })
        builder.create().show()
        return false
    }
}
