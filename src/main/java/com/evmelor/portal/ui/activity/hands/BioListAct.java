/*
 * Lists one user's records for one of four indicators (blood sugar, urine sugar, uric acid or
 * cholesterol), chosen by the tag extra. On API 19 and above the list gets a bar chart header.
 * init() resolves type from the tag and starts request C045. success() fills the adapter and
 * rebuilds the chart from the first ten sorted records. handle() messages reload the list, and a
 * long press confirms and sends delete request A143, whose success is recognised through deleteP
 * and restarts the list request.
 */
package com.evmelor.portal.ui.activity.hands;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelor.portal.R;
import com.evmelor.portal.ui.activity.UserBaseAct;
import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.portal.util.net.XBaseP;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.user.Configs;
import com.ralvoro.FormatUtils;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;

import google.zxing.client.android.view.PromptDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 查询指定用户的血糖,尿糖,尿酸,胆固醇记录
 */
@ContentView(R.layout.act_bio_list)
public class BioListAct extends UserBaseAct implements XAdapter.XFactory<BioBean>,
		AdapterView.OnItemLongClickListener {

	@ViewInject(android.R.id.list)
	ListView listView;
	XAdapter<BioBean> adapter;

	public static final String[] TITLE = { "血糖", "尿糖", "尿酸", "胆固醇" };
	/**
	 * 健康指标的id
	 */
	int[] resids = { R.id.bio0, R.id.bio1, R.id.bio2, R.id.bio3 };
	/**
	 * Write screen for each indicator, indexed by type - 1 like TITLE.
	 */
	Class<?>[] clazz = { WriteBio0Act.class, WriteBio1Act.class,
			WriteBio2Act.class, WriteBio3Act.class };
	/**
	 * The header currently attached to the list, so success() can remove it before adding a new
	 * one.
	 */
	View chartHeader;
	int type;
	String title;

	@Override
	protected void init() {
		Intent intent = getIntent();
		// type is 1-based (1..4) and indexes TITLE, clazz and BloodSugarAct.MEASURE_TITLES as
		// type - 1. If the tag matches no id, type stays 0 and title stays null.
		int tag = intent.getIntExtra("tag", R.id.bio0);
		int index = resids.length;
		while (--index >= 0) {
			if (tag == resids[index]) {
				type = index + 1;
				title = TITLE[index];
				setTitle(title);
				break;
			}
		}
		adapter = new XAdapter<BioBean>(this, R.layout.item_bio, this);
		listView.setAdapter(adapter);
		baseP = new XBaseP<BioBean>(this).setActionId("C045")
				.put("userNo", Configs.getMemberNo()).put("type", type)
				.setArray().setCache().setClazz(BioBean.class);
		baseP.start();
	}

	@OnClick({ R.id.clm, R.id.fab })
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.clm) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				XApp.showToast("您的手机不支持测量功能");
				return;
			}
			Intent intent = new Intent(this, BloodSugarAct.class);
			// Both buttons index by type - 1, so they rely on init() having matched the tag to one
			// of the resids.
			intent.putExtra("title", BloodSugarAct.MEASURE_TITLES[type - 1]);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, clazz[type - 1]));
		}
	}

	@Override
	public XAdapter.XHolder<BioBean> getTag(View view) {
		return new XAdapter.XHolder<BioBean>() {
			@ViewInject(R.id.state)
			TextView state;
			@ViewInject(R.id.img)
			ImageView img;
			@ViewInject(R.id.level)
			TextView level;

			@ViewInject(R.id.time)
			TextView time;

			@ViewInject(R.id.value)
			TextView value;

			@Override
			public void init(final BioBean t, int position) {
				// Level 1 shows the low circle and decline icon, 2 the normal circle and no icon,
				// 3 the high circle and rise icon. The state label is visible only for type 2,
				// where low and high read 阳性 and normal reads 阴性.
				int l = t.allLevel(type - 1);
				state.setVisibility(type==2?View.VISIBLE:View.INVISIBLE);
				if (l == 1) {
					level.setBackgroundResource(R.drawable.circle_low);
					level.setText("偏低");
					img.setImageResource(R.drawable.icon_decline);
					state.setText("阳性");
				} else if (l == 2) {
					level.setBackgroundResource(R.drawable.circle_mid);
					level.setText("正常");
					img.setImageBitmap(null);
					state.setText("阴性");
				} else if (l == 3) {
					level.setBackgroundResource(R.drawable.circle_high);
					level.setText("偏高");
					img.setImageResource(R.drawable.icon_rise);
					state.setText("阳性");
				}
				time.setText(t.getTakeTime());
				value.setText(t.getVal());
			}
		};
	}

	/**
	 * Rounds to the nearest pixel: density 1.5 and 3 dp give 4.5 + 0.5, so 5 px.
	 */
	private int dp2px(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (density * dp + 0.5f);
	}

	/**
	 * Same rounding, using the font scale factor instead of density.
	 */
	private int sp2px(int sp) {
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		return (int) (scaledDensity * sp + 0.5f);
	}

	@Override
	public void success(int id, Object obj) {
		// A finished delete reloads with the same list request; the delete's payload is ignored.
		if (deleteP != null && id == deleteP.getId()) {
			baseP.start();
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayList<BioBean> list = (ArrayList<BioBean>) obj;
		Collections.sort(list);
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
		listView.setOnItemLongClickListener(this);
		if (adapter.isEmpty()) {
			listView.setEmptyView(findViewById(android.R.id.empty));
			return;
		}
		// The chart is only built on API 19 and above; older devices show just the list.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		// chartHeader holds the header added last time (see the end of this method), so only one
		// chart header is ever attached.
		if (chartHeader != null) {
			listView.removeHeaderView(chartHeader);
		}
		int count = adapter.getCount();
		// Only the first ten records in sorted order are charted; max is the largest of their
		// values and starts at 0, so it stays 0 if none is positive.
		int size = Math.min(10, count);
		float max = 0;
		int ix = size;
		while (--ix >= 0) {
			BioBean bb = list.get(ix);
			float val = bb.getValue();
			if (max < val) {
				max = val;
			}
		}
		LinearLayout header = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.layout_graph_s, listView, false);
		((TextView) header.findViewById(R.id.name)).setText(title + "趋势图");
		LinearLayout container = (LinearLayout) header.findViewById(R.id.allP);
		TextView[] tv = new TextView[] { (TextView) header.findViewById(R.id.t0),
				(TextView) container.findViewById(R.id.t1),
				(TextView) container.findViewById(R.id.t2),
				(TextView) container.findViewById(R.id.t3), };
		// 纵轴刻度: 以四分之一为步长, 直到四倍步长不小于最大值
		float maxValue;
		float minValue;
		String format;
		float top = max;
		// Axis search: the step is a quarter of top, rounded to a whole number when above 1,
		// otherwise to two decimals with 0.01 as the least, and top grows by 1 until four steps
		// reach max. E.g. max 7.3 gives step 2 and an axis of 8; max 9.8 first gives step 2 (8,
		// too low), then from 10.8 gives step 3 and an axis of 12.
		do {
			float quarter = top * 0.25f;
			if (quarter > 1) {
				minValue = Math.round(quarter);
				format = "#";
			} else {
				format = "#.##";
				float parseDouble;
				parseDouble = FormatUtils.toFloat(
						FormatUtils.formatDouble(format, quarter), 1);
				if (parseDouble == 0)
					parseDouble = 0.01f;
				minValue = parseDouble;
			}
			top += 1;
			maxValue = minValue * 4;
		} while (maxValue < max);
		// Labels from the top are 4, 3, 2 and 1 steps, e.g. 12, 9, 6 and 3.
		tv[0].setText(FormatUtils.formatDouble(format, maxValue));
		tv[1].setText(FormatUtils.formatDouble(format, minValue * 3));
		tv[2].setText(FormatUtils.formatDouble(format, minValue * 2));
		tv[3].setText(FormatUtils.formatDouble(format, minValue));
		ix = 0;
		// Ten slots, each a column followed by an equal-weight empty spacer, so slots past size
		// stay blank.
		while (ix < 10) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			if (ix < size) {
				// The column's weights sum to maxValue: the first, uncoloured view gets val and
				// the coloured view below it gets maxValue - val, e.g. 6 and 2 on an axis of 8.
				ll.setWeightSum(maxValue);
				BioBean bb = list.get(ix);
				float val = bb.getValue();
				View view = new View(this);

				this.chartHeader = view;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.weight = val;
				ll.addView(view, layoutParams);

				view = new View(this);
				layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.weight = maxValue - val;
				// Colour follows allLevel(type - 1): one colour for level 1, one for level 2 and a
				// third for any other level.
				int allLevel = bb.allLevel(type - 1);
				int color;
				if (allLevel == 1) {
					color = 0xff64c0ea;
				} else if (allLevel == 2) {
					color = 0xff6fd5a9;
				} else {
					color = 0xfffe8988;
				}
				view.setBackgroundColor(color);
				ll.addView(view, layoutParams);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			container.addView(ll, layoutParams);

			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			container.addView(ll, layoutParams);
			ix++;
		}
		// Remembered so the next success() removes this header before adding a new one.
		this.chartHeader = header;
		listView.addHeaderView(header);
	}

	@Override
	protected void handle(Message msg) {
		super.handle(msg);
		// Both message ids rerun the same list request.
		if (msg.what == R.layout.act_bio_list || msg.what == R.id.flushBioData) {
			baseP.start();
		}
	}

	private XBaseP<Object> deleteP;
	private XBaseP<BioBean> baseP;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Uses the row id rather than the position; a negative id, which the list reports for
		// header rows such as the chart, is ignored.
		final BioBean bb = id < 0 ? null : adapter.getItem((int) id);
		if (bb == null) {
			return false;
		}
		new PromptDialog.Builder(view.getContext())
				.setViewStyle(3)
				.setTitle("确定要删除" + bb.getTakeTime() + "测量的数据吗?")
				.setButton1("删除", new PromptDialog.OnClickListener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
						// Kept in the field so success() can match its id and reload the list.
						deleteP = new XBaseP<>(BioListAct.this);
						deleteP.setActionId("A143").put("id", bb.getCheckid())
								.start();
					}
				}).setButton2("下次再说", new PromptDialog.OnClickListener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
		// Returns false even after showing the dialog, so the long press is not reported as
		// handled.
		return false;
	}

}
