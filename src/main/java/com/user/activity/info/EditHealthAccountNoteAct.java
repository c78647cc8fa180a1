package com.user.activity.info;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.bean.PersonLifeBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Number editor of one health-account field (an age or a daily amount), named by the "key" extra.
 */
@ContentView(R.layout.act_edit_health_note)
public class EditHealthAccountNoteAct extends EditHealthAccountBaseAct {

	@ViewInject(R.id.text1)
	TextView text1;
	@ViewInject(R.id.note)
	EditText note;

	PersonLifeBean value;

	@Override
	protected void init() {
		super.init();
		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString("tag"));
		text1.setText(bundle.getString("tag"));
		note.setHint(bundle.getString("hit"));
		value = (PersonLifeBean) bundle.getSerializable("value");
		GetValue.setMaxLength(note, 4);
		GetValue.setInputType(note, "0123456789");
		try {
			note.setText((String) PersonLifeBean.class.getField(getKey()).get(value));
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(getKey(), e);
		}
	}

	@Override
	public String getValue() {
		return note.getText().toString();
	}

	@Override
	public PersonLifeBean getperson() {
		return value;
	}
}
