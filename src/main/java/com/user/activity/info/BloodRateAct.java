/*
 * Screen for editing blood pressure thresholds: one presenter loads a BloodThreshold into
 * initValue, and a second saves it from the menu through getValue. Tapping the systolic or
 * diastolic row shows a two-wheel panel preloaded with that row's lower and upper limits, and the
 * isShr flag records which pair the wheels are editing. Every finished scroll writes both wheel
 * positions back into the shared bloodThreshold object and calls flush to redraw the summary text.
 */
package com.user.activity.info;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TableRow;
import android.widget.TextView;

import com.bean.BloodThreshold;
import com.evmelor.user.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.info.BloodRateP;
import com.telbelix.info.EditBloodRateP;
import com.user.Configs;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

@ContentView(R.layout.act_blood_rate)
public class BloodRateAct extends BaseAct implements BloodRateP.BloodRateV , EditBloodRateP.EditBloodRateV{

	BloodThreshold bloodThreshold = new BloodThreshold();

    BaseP<BloodRateP.BloodRateV> bloodRateP;

    BaseP<EditBloodRateP.EditBloodRateV> editbloodRateP;

	@ViewInject(R.id.shr)
	TextView shr;
	@ViewInject(R.id.dia)
	TextView dia;
    @ViewInject(R.id.shr_def)
    TextView shr_def;
    @ViewInject(R.id.dia_def)
    TextView dia_def;

    @ViewInject(R.id.shrs)
    TableRow shrs;
    @ViewInject(R.id.dias)
    TableRow dias;

    /**
     * Wheel range bounds; with min at 0, a wheel's item index equals the number it shows, which is
     * why the indexes are stored directly as limits.
     */
    public static int max = 231 ;
	public static int min = 0;

	/**
	 * Holds the two wheels of the threshold panel: first for the lower limit and second for the
	 * upper limit.
	 */
	class MenuLayout implements OnWheelScrollListener{

		@ViewInject(R.id.first)
		WheelView first;
		@ViewInject(R.id.second)
		WheelView second;

		public MenuLayout init(View view){
			ViewUtils.inject(this, view);

			initWheel(first);
			initWheel(second);

			first.setViewAdapter(new NumericWheelAdapter(view.getContext(), min,max));
			second.setViewAdapter(new NumericWheelAdapter(view.getContext(), min,max));

			return this;
		}

		/**
		 * The wheels wrap around from 231 back to 0, and they report their scroll events to this
		 * listener.
		 */
		private void initWheel(WheelView wheel) {
			wheel.setCyclic(true);
			wheel.addScrollingListener(this);
			wheel.setInterpolator(new AnticipateOvershootInterpolator());
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Keeps the lower limit no greater than the upper by moving the wheel the user did not
			// scroll. With first at 150 and second at 120, a scroll that ended on first pulls
			// second up to 150, while a scroll that ended on second pulls first down to 120.
			if( first.getCurrentItem() > second.getCurrentItem() ){
				if( wheel == first){
					second.setCurrentItem(first.getCurrentItem(), true);
				}else{
					first.setCurrentItem(second.getCurrentItem(), true);
				}
			}
            // Writes into the systolic or diastolic limits, depending on which row last opened the
            // panel.
            if (isShr){
                bloodThreshold.sbpUpperLimit = second.getCurrentItem();
                bloodThreshold.sbpLowerLimit = first.getCurrentItem();
            }else{
                bloodThreshold.dbpUpperLimit = second.getCurrentItem();
                bloodThreshold.dbpLowerLimit = first.getCurrentItem();
            }
            flush();
		}
	}

	MenuLayout menuLayout;
	View menu;
    boolean isShr = true;

	@Override
	protected void init() {
		setTitle(getResources().getString(R.string.bloodrate_title));
		menu = findViewById(R.id.layout_blood_threshold_menu);

		menuLayout = new MenuLayout().init(menu);

		bloodRateP = new BloodRateP().init(this);
        editbloodRateP = new EditBloodRateP().init(this);
		bloodRateP.start();
        KapToHg();
	}
	@OnClick(R.id.shrs)
	public void setShr(View v){
        // The flag must be set before the user scrolls, because onScrollingFinished uses it to
        // choose which limits to overwrite.
        isShr = true;
		showMenu(v);
		menuLayout.first.setCurrentItem(bloodThreshold.sbpLowerLimit);
		menuLayout.second.setCurrentItem(bloodThreshold.sbpUpperLimit);
	}

	@OnClick(R.id.dias)
	public void setDia(View v){
        isShr = false;
		showMenu(v);
		menuLayout.first.setCurrentItem(bloodThreshold.dbpLowerLimit);
		menuLayout.second.setCurrentItem(bloodThreshold.dbpUpperLimit);
	}

	public void showMenu(View v){
		menu.setVisibility(View.VISIBLE);
	}

	public void hideMenu(View v){
		menu.setVisibility(View.GONE);
	}

    @Override
    public void flush() {
        shr.setText(bloodThreshold.getShrThresholdKpa());
        dia.setText(bloodThreshold.getDiaThresholdKpa()) ;
    }
    /**
     * Shows the default ranges in kPa or mmHg, converting to kPa by dividing by 7.5: 90 and 140
     * become "12" and "18.7", and 60 and 90 become "8" and "12".
     */
    public void KapToHg(){
        if (Configs.isKpa()){
            shr_def.setText(getResources().getString(R.string.shr_def_range)+FormatUtils.formatDouble("###.#", 90/7.5)+"-"+FormatUtils.formatDouble("###.#", 140/7.5)+" kPa");
            dia_def.setText(getResources().getString(R.string.dia_def_range)+FormatUtils.formatDouble("###.#", 60/7.5)+"-"+FormatUtils.formatDouble("###.#", 90/7.5)+" kPa");
        }else{
            shr_def.setText(getResources().getString(R.string.shr_def_range)+"90-140mmHg");
            dia_def.setText(getResources().getString(R.string.dia_def_range)+"60-90mmHg");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            editbloodRateP.start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initValue(BloodThreshold value) {
        // Replaces the held object, so later wheel edits and the save presenter both work on the
        // loaded threshold.
        bloodThreshold = value;
    }

    @Override
    public BloodThreshold getValue() {
        return bloodThreshold;
    }

    @Override
    public void toFinish() {
        finish();
    }
}
