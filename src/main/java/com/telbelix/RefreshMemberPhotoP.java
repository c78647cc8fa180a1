/*
 * Fills the round photo view from the member stored on this device, then requests the member's
 * profile (C011). On success the profile is saved and its photo is loaded. R.drawable.info_head is
 * passed to ImageLoader on each load.
 */
package com.telbelix;

import android.os.Message;

import com.bean.UserInfo;
import com.evmelor.user.R;
import com.ralvoro.ImageLoader;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.ralvoro.widget.RoundImageView;
import com.user.Configs;

/**
 * Shows the member photo: the one kept on this device at once, then the server's, whose profile
 * is kept.
 */
public class RefreshMemberPhotoP extends BaseP<BaseV> {

	final RoundImageView photo;
	int what;

	public RefreshMemberPhotoP(RoundImageView photo) {
		this.photo = photo;
	}

	@Override
	public void handle(Message msg) {
		// Failed replies and empty results leave the photo as start() set it.
		if (msg.what == what && msg.arg1 == ResultInfo.REQ_OK && msg.obj != null) {
			UserInfo user = (UserInfo) msg.obj;
			user.saveOrUpdate();
			ImageLoader.load(photo, user.getHeadPhoto(), R.drawable.info_head);
		}
	}

	@Override
	public void start() {
		UserInfo user = Configs.getMember();
		// With no member stored, null is passed as the photo address.
		ImageLoader.load(photo, user == null ? null : user.getHeadPhoto(), R.drawable.info_head);
		what = Task.create().setRes(R.array.req_C011, Configs.getMemberNo())
				.setClazz(UserInfo.class).start();
	}
}
