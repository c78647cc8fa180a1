/*
 * Shows one user's blood sugar readings as one row per calendar day, covering the last 7, 30 or 90
 * days depending on week, with counts of normal, high and low readings above the list. init(week)
 * builds the empty day rows. start() sends request C045, and success() sorts the returned
 * BioBeans, rebuilds the rows and places each reading in the row whose date it starts with. The
 * period buttons and handle() messages both end in start(). A confirmed delete in a row sends
 * A143, which success() recognises through deleteP before calling start() again.
 */
package com.evmelor.portal.ui.activity.hands;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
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
import com.view.RingView;
import com.ralvoro.FormatUtils;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;

import google.zxing.client.android.view.PromptDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 查询指定用户的血糖记录
 */
@ContentView(R.layout.act_bio0_list)
public class Bio0ListAct extends UserBaseAct implements XAdapter.XFactory<Bio0Data> {

	@ViewInject(android.R.id.list)
	ListView lv;
	XAdapter<Bio0Data> adapter;
	/**
	 * success() fills these in normal, high, low order, matching the injected ids.
	 */
	@ViewInject({ R.id.normal_count0, R.id.high_count0, R.id.low_count0 })
	TextView[] tv = new TextView[3];
	/**
	 * Holds the latest list request; start() hands the previous one to reMove before building a
	 * new one.
	 */
	XBaseP<BioBean> baseP;
	@ViewInject(R.id.next_flush)
	TextView next_flush;
	@ViewInject(R.id.r0)
	RingView rvs;
	
	int week = 0;// 0:周视图,1:月视图,2:三月视图

	@Override
	protected void handle(Message msg) {
		super.handle(msg);
		// Both message ids reload the list for the current period.
		if(msg.what == R.layout.act_bio_list || msg.what == R.id.flushBioData){
			start();
		}
	}
	
	/**
	 * Only week and the hint change here; the day rows keep the old period until success() calls
	 * init(week) with the new value.
	 */
	@OnClick({ R.id.a_week, R.id.a_month, R.id.t_month })
	public void upDown(View v) {
		//1:a_month / 0:a_week / 2:t_month
		int id = v.getId();
		System.out.println("week = " +week);
		switch (id) {
		case R.id.a_week:
			week = 0;
			next_flush.setVisibility(View.INVISIBLE);
			break;
		case R.id.a_month:
			week = 1;
			next_flush.setVisibility(View.VISIBLE);
			break;
		case R.id.t_month:
			week = 2;
			next_flush.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		start();

	}
	@OnClick({ R.id.clm, R.id.bio0, R.id.fab})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clm:
			// Measuring opens BloodSugarAct with the first measure title; devices below API 18 get
			// a toast instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				XApp.showToast("您的手机不支持测量功能");
				return;
			}
			Intent intent = new Intent(this, BloodSugarAct.class);
			intent.putExtra("title", BloodSugarAct.MEASURE_TITLES[0]);
			startActivity(intent);
			break;
		case R.id.bio0:
			break;
		case R.id.fab:
			startActivity(new Intent(this, WriteBio0Act.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void init() {
		setTitle("血糖");
		adapter = new XAdapter<Bio0Data>(this, R.layout.item_bio0, this);
		init(week);
		lv.setAdapter(adapter);
		start();  

		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					//滑至底部
					if(view.getLastVisiblePosition() == view.getCount() - 1) {
						next_flush.setVisibility(View.INVISIBLE);
					} else {
						next_flush.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
	}

	public void start() {
		if (baseP != null) {
			reMove(baseP);
		}
		// The request carries the member number, type 1 and the current week value (0, 1 or 2).
		baseP = new XBaseP<BioBean>(this).setActionId("C045")
				.put("userNo", Configs.getMemberNo()).put("type", 1)
				.setArrayNoBs().put("week", week).setCache()
				.setClazz(BioBean.class);
		baseP.start();
	}
	
	private XBaseP<Object> deleteP;

	/**
	 * 
	 * 显示哪几天的数据
	 * 
	 * @param week
	 *            0:显示前7天 / 1:显示前30天 / 2:显示前90天
	 */
	public void init(int week) {
		// Rows are rebuilt from scratch, newest day first: today at midnight, then each earlier
		// day; for week 1 this adds 30 rows, today at index 0 and 29 days back at index 29.
		adapter.clear();
		Calendar cal = Calendar.getInstance();
		 cal.set(Calendar.HOUR_OF_DAY, 0);
         cal.set(Calendar.MINUTE, 0);
         cal.set(Calendar.SECOND, 0);
         cal.set(Calendar.MILLISECOND, 0);
		int count;
		switch (week) {
		case 0:
			count = 7;
			break;
		case 1:
			count = 30;
			// The 30- and 90-day views start with the hint shown.
			next_flush.setVisibility(View.VISIBLE);
			break;
		case 2:
			count = 90;
			next_flush.setVisibility(View.VISIBLE);
			break;
		default:
			count = 7;
			break;
		}
		while (--count >= 0) {
			Bio0Data bd = new Bio0Data();
			bd.date = FormatUtils.formatDate("yyyy-MM-dd", cal.getTime());
			// showTime drops the year and its dash, keeping the month-day part of the yyyy-MM-dd
			// string.
			bd.showTime = bd.date.substring(5);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			adapter.add(bd);
		}

	}

	@Override
	public void success(int id, Object obj) {
		// A delete result only triggers a reload; its payload is ignored.
		if (deleteP != null && deleteP.getId() == id) {
			start();
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayList<BioBean> datas = (ArrayList<BioBean>) obj;
		// The merge below needs the records in the same day order as the rows, newest first; that
		// order comes from BioBean's own comparison.
		Collections.sort(datas);
		init(week);
		int viewCount = 7;
		if (week == 1) {
			viewCount = 30;
		} else if (week == 2) {
			viewCount = 90;
		}
		int bioCount = datas.size();
		int index = 0;
		int index2 = 0;
		// Two-pointer merge: a record matching the current row's date is added and the next record
		// checked, otherwise the next older row is tried. E.g. rows for days D, D-1, D-2 and
		// records dated D, D, D-2 give two readings in row 0, none in row 1 and one in row 2. Once
		// the rows run out, remaining records are not placed.
		while (index < bioCount && index2 < viewCount) {
			BioBean bb = datas.get(index);
			Bio0Data item = adapter.getItem(index2);
			if (bb.getTakeTime().startsWith(item.date)) {
				item.add(bb);
				index++;
			} else {
				index2++;
			}
		}
		adapter.notifyDataSetChanged();
		// The counts cover every returned record, including any not placed in a row; allLevel(0)
		// of 1 counts as low, 3 as high, anything else as normal.
		int normalCount = 0, highCount = 0, lowCount = 0;
		int count = datas.size();
		while (--count >= 0) {
			switch (datas.get(count).allLevel(0)) {
			case 1:
				lowCount++;
				break;
			case 3:
				highCount++;
				break;
			default:
				normalCount++;
				break;
			}
		}
		tv[0].setText(String.valueOf(normalCount));
		tv[1].setText(String.valueOf(highCount));
		tv[2].setText(String.valueOf(lowCount));
	}

	@Override
	public void begin(int id) {
	}

	@Override
	public void end(int id) {
	}

	@Override
	public void fail(int id, int statusCode, Object obj) {
	}

	@Override
	public XAdapter.XHolder<Bio0Data> getTag(View view) {
		return new XAdapter.XHolder<Bio0Data>() {
			Bio0Data t;
			@ViewInject(R.id.time)
			TextView time;

			@Override
			public void init(Bio0Data t, int position) {
				this.t = t;
				time.setText(t.showTime);
				int index = vs.length;
				while (--index >= 0) {
					double dv = FormatUtils.toDouble(t.values[index], 0.0);
					DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
					String v = df.format(dv);
					vs[index].setText(v);
					vs[index].setTextColor(Color.WHITE);
					int color = t.valuesColor[index];
					vs[index]
							.setBackgroundColor(color == 0 ? Color.WHITE
									: color);
				}
			}

			@OnClick({ R.id.d0, R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5,
					R.id.d6, R.id.d7, R.id.d })
			public void onClick(View v) {
				// Finds the clicked cell's index in vs, which also indexes t.bbs; a view that
				// matches no cell falls back to index 0.
				int index = vs.length;
				while (--index >= 0) {
					if (vs[index].getId() == v.getId()) {
						break;
					}
				}
				if (index < 0) {
					index = 0;
				}
				final BioBean bb = t.bbs[index];
				// Empty cells do nothing; otherwise a confirm dialog offers to delete that reading
				// by its check id.
				if (bb != null) {
					new PromptDialog.Builder(time.getContext()).setViewStyle(3)
							.setTitle("确定要删除" + bb.getTakeTime() + "测量的数据吗?")
							.setButton1("删除", new PromptDialog.OnClickListener() {
								@Override
								public void onClick(Dialog dialog, int which) {
									dialog.dismiss();
									// Stored in the field so success() can recognise this
									// request's id and reload.
									deleteP = new XBaseP<>(Bio0ListAct.this);
									deleteP.setActionId("A143").put("id", bb.getCheckid()).start();
								}
							})
							.setButton2("下次再说", new PromptDialog.OnClickListener() {
								@Override
								public void onClick(Dialog dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}

			// This array order, not the layout order, decides which values and bbs slot each cell
			// shows: vs[0] is d1, vs[4] is d0 and vs[8] is d.
			@ViewInject({ R.id.d1, R.id.d3, R.id.d5, R.id.d7, R.id.d0, R.id.d2,
					R.id.d4, R.id.d6, R.id.d })
			TextView[] vs = new TextView[9];
		};
	}
}
