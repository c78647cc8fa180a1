package com.user.activity.info;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bean.UserInfo;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.ImageLoader;
import com.ralvoro.widget.RoundImageView;
import com.telbelix.BaseP;
import com.telbelix.info.InfomationP;

/**
 * The member's profile: name, sex, birthday, marital status and photo, and the life habits; each
 * row opens its editor and the profile reloads after a save.
 */
@ContentView(R.layout.act_infomation)
public class InfomationAct extends BaseAct implements InfomationP.InfomationV {

	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.sex)
	TextView sex;
	@ViewInject(R.id.birthday)
	TextView birthday;
	@ViewInject(R.id.marry)
	TextView marry;
	@ViewInject(R.id.photo)
	RoundImageView photo;

	BaseP<InfomationP.InfomationV> infomationP;

	@Override
	protected void init() {
		setTitle("个人信息");
		infomationP = new InfomationP().init(this);
		infomationP.start();
	}

	@Override
	public void initValue(UserInfo user) {
		if (user != null) {
			name.setText(user.getName());
			sex.setText("1".equals(user.getSex()) ? "男" : "2".equals(user.getSex()) ? "女" : null);
			birthday.setText(FormatUtils.formatDate("yyyyMMdd", "yyyy-MM-dd", user.getBirthday()));
			marry.setText(GetValue.getMarry(user.getMaritalStatus()));
			ImageLoader.load(photo, user.getHeadPhoto(), R.drawable.info_head);
		}
	}

	@OnClick({ R.id.sex, R.id.birthday, R.id.marry, R.id.photo, R.id.drink, R.id.eat })
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.sex:
			edit(intent, EditInfoCheckAct.class, "性别", "sex", sex);
			break;
		case R.id.birthday:
			edit(intent, EditInfoBirthdayAct.class, "出生日期", "birthday", birthday);
			if (birthday.length() == 0) { // the editor's picker opens on a date: today when none is set
				intent.putExtra("value", FormatUtils.formatDate("yyyy-MM-dd"));
			}
			break;
		case R.id.marry:
			edit(intent, EditInfoCheckAct.class, "婚姻状况", "maritalStatus", marry);
			break;
		case R.id.photo:
			intent.setClass(this, EditInfoPhotoAct.class);
			break;
		case R.id.drink:
			intent.setClass(this, DrinkAct.class);
			break;
		case R.id.eat:
			intent.setClass(this, EatingHabitsAct.class).putExtra("key", "eatingHabitCode");
			break;
		}
		startActivityForResult(intent, 100);
	}

	void edit(Intent intent, Class<?> editor, String tag, String key, TextView shown) {
		intent.setClass(this, editor).putExtra("tag", tag).putExtra("hit", "请选择" + tag)
				.putExtra("key", key).putExtra("value", shown.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			infomationP.start();
		}
	}
}
