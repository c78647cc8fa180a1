/*
 * Edits one of four settings chosen by the "type" extra. It uses either a two-button group or a
 * three-button length group in the same layout. init picks which group is visible and preselects
 * it from the passed "value" or from Configs. onCheckedChanged records the choice in index, isKpa
 * or length, and the save menu item writes it out. Types 0, 2 and 3 are stored locally and close
 * at once; type 1 goes through the EditSettingOffP object, which can read index via getValue.
 */
package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.info.EditSettingOffP;
import com.user.Configs;
import com.ralvoro.BaseAct;
import com.evmelor.portal.app.Cache;

@ContentView(R.layout.act_edit_ecglength)
public class EditEcgLengthAct extends BaseAct implements
		RadioGroup.OnCheckedChangeListener, EditSettingOffP.EditSettingOffV {
	@ViewInject(R.id.rg)
	RadioGroup rg;

	@ViewInject(R.id.leng_rb1)
	RadioButton leng_rb1;
	@ViewInject(R.id.leng_rb2)
	RadioButton leng_rb2;
	@ViewInject(R.id.leng_rb3)
	RadioButton leng_rb3;

	@ViewInject(R.id.rg2)
	RadioGroup rg2;
	@ViewInject(com.evmelor.portal.R.id.rb1)
	RadioButton rb1;
	@ViewInject(com.evmelor.portal.R.id.rb2)
	RadioButton rb2;

	@ViewInject(R.id.linear)
	LinearLayout linear;

	@ViewInject(R.id.linear1)
    LinearLayout linear1;

	@ViewInject(R.id.text1)
	TextView text1;
	@ViewInject(R.id.text2)
	TextView text2;

	/**
	 * Minutes of ECG recording; the buttons set only 6, 8 or 10, and it starts as the stored
	 * Configs value.
	 */
	int length;

	/**
	 * "1" for the first button of rg2 and "0" for the second; used for types 0 and 1 and returned
	 * by getValue.
	 */
	String index;
	String tag;

	String value;

	BaseP<EditSettingOffP.EditSettingOffV> editSettingP;
	int type;

	boolean isKpa;

	@Override
	protected void init() {
		setTitle(R.string.title_change_setting);
		editSettingP = new EditSettingOffP().init(this);

        // Listeners are attached before preselection, so each setChecked call below also runs
        // onCheckedChanged and sets index, isKpa or length the same way.
        rg.setOnCheckedChangeListener(this);
        rg2.setOnCheckedChangeListener(this);
        Bundle bundle = getIntent().getExtras();
		tag = bundle.getString("tag");
		value = bundle.getString("value");
		type = bundle.getInt("type");

		// Type 2 shows only linear1 with the length buttons; every other type shows only linear
		// with rg2.
		linear.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        linear1.setVisibility(type==2?View.VISIBLE:View.GONE);

		text1.setText(tag);
		text2.setText(tag);

		// 0 = caring switch, 1 = voice setting, 2 = ECG length, 3 = blood pressure unit
		if (type == 1 || type == 0) {

			rb1.setText(R.string.yes);
			rb2.setText(R.string.no);
			// Preselection compares the passed display text with the localized "yes" string, so
			// any other text, including null, selects the second button.
			if (getString(R.string.yes).equals(value)) {
				rb1.setChecked(true);
				index = "1";
			} else {
				index = "0";
				rb2.setChecked(true);
			}
		} else if (type == 3) {

			rb1.setText("kPa");
			rb2.setText("mmHg");
			isKpa = Configs.isKpa();
			if (Configs.isKpa()) {
				rb1.setChecked(true);
			} else {
				rb2.setChecked(true);
			}
		}else {
            leng_rb1.setText("6min");
            leng_rb2.setText("8min");
            leng_rb3.setText("10min");

			// If the stored length is not 6, 8 or 10, no button is checked, and saving without a
			// tap writes the stored value back unchanged.
			length = Configs.getEcglength();
			if(length==6){
                leng_rb1.setChecked(true);
            }else if(length==8){
                leng_rb2.setChecked(true);
            }else if(length==10){
                leng_rb3.setChecked(true);
            }

        }
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Both groups share this listener; the branch is chosen by type, not by group, since only
		// one group is shown.
		if (type == 1 || type == 0) {

			switch (checkedId) {
			case com.evmelor.portal.R.id.rb1:
				index = "1";
				break;
			case com.evmelor.portal.R.id.rb2:
				index = "0";
				break;

			default:
				break;
			}

		} else if (type == 3) {

			switch (checkedId) {
			case com.evmelor.portal.R.id.rb1:
				isKpa = true;
				break;
			case com.evmelor.portal.R.id.rb2:
				isKpa = false;
				break;

			default:
				break;
			}

		}else if (type == 2) {

            switch (checkedId) {
                case R.id.leng_rb1:
                    length = 6;
                    break;
                case R.id.leng_rb2:
                    length = 8;
                    break;
                case R.id.leng_rb3:
                    length = 10;
                    break;
                default:
                    break;
            }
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
		int id = item.getItemId();
		if (id == R.id.action_save) {
			// Type 0 stores "Warm" as true only when index is "1".
			if (type == 0) {
				Cache.create()
						.edit()
						.putBoolean("Warm",
								"1".equals(index)).commit();
				onfinish();
			} else if (type == 1) {
				// Type 1 does not finish here; the activity stays open until onfinish is called.
				editSettingP.start();
			} else if (type == 2) {

				Configs.setEcglength(length);
				onfinish();

			} else if (type == 3) {
				Configs.setKpa(isKpa);
				onfinish();
			}

			// Any other type consumes the click without saving anything.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getValue() {
		return index;
	}

	@Override
	public void onfinish() {
		// The result Intent carries no extras; the caller only sees the result code.
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

}
