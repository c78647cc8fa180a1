/*
 * Lets the user pick an alcohol type for a PersonLifeBean and saves each new choice immediately,
 * with no save button. The seven buttons map to the codes "1", "11", "12", "2", "3", "4" and "9".
 * setValue maps a stored code to its button, and onCheckedChanged maps a button back to its code,
 * writes it into the bean and starts mEditehealthP. The window is stretched to fill the screen.
 */
package com.user.activity.info;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bean.PersonLifeBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.info.EditHealthAccountP;

@ContentView(R.layout.act_edithealthaccount_drinktype)
public class EditHealthAccountDrinkTypeAct extends
		EditHealthAccountBaseAct implements RadioGroup.OnCheckedChangeListener,
		EditHealthAccountP.EditHealthAccountV {

	@ViewInject(R.id.rg)
	RadioGroup rg;
	@ViewInject(com.evmelor.portal.R.id.rb1)
	RadioButton rb1;
	@ViewInject(com.evmelor.portal.R.id.rb2)
	RadioButton rb2;
	@ViewInject(com.evmelor.portal.R.id.rb3)
	RadioButton rb3;
	@ViewInject(com.evmelor.portal.R.id.rb4)
	RadioButton rb4;
	@ViewInject(R.id.rb5)
	RadioButton rb5;
	@ViewInject(R.id.rb6)
	RadioButton rb6;
	@ViewInject(R.id.rb7)
	RadioButton rb7;

	@ViewInject(R.id.text1)
	TextView text1;

	PersonLifeBean value;
	String index;

	@Override
	protected void init() {
		super.init();

		Bundle bundle = getIntent().getExtras();
		bundle.getString("tag");
		// The listener is attached before setValue, so preselection also runs onCheckedChanged;
		// since the code then equals value.alcoholType, no save starts.
		rg.setOnCheckedChangeListener(this);
		value = (PersonLifeBean) bundle.getSerializable("value");
		setValue(value.alcoholType);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		lp.horizontalMargin = 50;
		lp.verticalMargin = 50;
		window.setAttributes(lp);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case com.evmelor.portal.R.id.rb1:
			index = "1";
			break;
		case com.evmelor.portal.R.id.rb2:
			index = "11";

			break;
		case com.evmelor.portal.R.id.rb3:
			index = "12";

            break;

		case com.evmelor.portal.R.id.rb4:
            index = "2";
            break;

		case R.id.rb5:
			index = "3";

			break;
		case R.id.rb6:
			index = "4";

			break;
		case R.id.rb7:
			index = "9";
			break;

		default:
			break;
		}
		// Saves only when the code differs from the stored one: with "2" stored, a tap on rb5 sets
		// "3" in the bean and starts a save.
		if (value.alcoholType == null || !index.equals(value.alcoholType)) {
			value.alcoholType = index;
			mEditehealthP.start();
		}
	}

	public void setValue(String value) {
		if ("1".equals(value)) {
			rb1.setChecked(true);
			index = value;
		} else if ("11".equals(value)) {
			rb2.setChecked(true);
			index = value;
		}  else if ("12".equals(value)) {
			rb3.setChecked(true);
			index = value;
		} else if ("2".equals(value)) {
			rb4.setChecked(true);
			index = value;
		} else if ("3".equals(value)) {
			rb5.setChecked(true);
			index = value;
		} else if ("4".equals(value)) {
			rb6.setChecked(true);
			index = value;
		} else if ("9".equals(value)) {
			rb7.setChecked(true);
			index = value;
		}  else {
			index = "1";
		}

	}

	@Override
	public String getValue() {
		return index;
	}

	@Override
	public PersonLifeBean getperson() {
		return value;
	}

}
