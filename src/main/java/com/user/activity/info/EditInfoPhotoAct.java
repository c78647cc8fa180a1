/*
 * Shows the member's photo and lets the user replace it. RefreshMemberPhotoP is given the image
 * view and started as soon as the screen opens. The reset button asks for camera permission, and
 * once it is granted UpdatePhotoP starts, with activity results forwarded to it. begin and end
 * wrap the work in a progress dialog, and toNext closes with RESULT_OK.
 */
package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.telbelix.RefreshMemberPhotoP;
import com.telbelix.info.UpdatePhotoP;
import com.ralvoro.BaseAct;
import com.ralvoro.widget.RoundImageView;

@ContentView(R.layout.act_editinfo_photo)
public class EditInfoPhotoAct extends BaseAct implements UpdatePhotoP.UpdatePhotoV {

	@ViewInject(R.id.photo)
	RoundImageView photo;

	BaseP<UpdatePhotoP.UpdatePhotoV> updatePhotoP;
	BaseP<BaseV> refreshPhotoP;

	@Override
	protected void init() {
		updatePhotoP = new UpdatePhotoP().init(this);
		refreshPhotoP = new RefreshMemberPhotoP(photo).init(this);
		refreshPhotoP.start();
	}

	@Override
	public void begin() {
		showProgressDialog("请稍候");
	}

	@Override
	public void end() {
		onDismissDialog();
	}

	@Override
	public void toNext() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	/**
	 * Every result goes to UpdatePhotoP; super.onActivityResult is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		((UpdatePhotoP) updatePhotoP).onActivityResult(requestCode,
				resultCode, data);
	}

	@OnClick(R.id.reset)
	public void onClick(View view) {
		requestPermissionsCamera();
	}

	@Override
	public void requestCameraOk() {
		// updatePhotoP is started only from here, after the camera permission request succeeds.
		updatePhotoP.start();
	}

	@Override
	public Activity getAct() {
		return this;
	}

}
