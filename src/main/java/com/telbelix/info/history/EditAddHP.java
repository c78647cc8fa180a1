package com.telbelix.info.history;

import android.os.Message;

import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Sends the view's entry with the action set here: an edit (false) carries the entry's id, an add
 * (true) a new entry without one, which must have every text field filled.
 */
public class EditAddHP extends BaseP<EditAddHP.EditeAddHV> {

	boolean isAdd;
	String actionId;
	int editWhat;

	public interface EditeAddHV extends BaseV {
		Object getValue();
		void toNext();
	}

	public EditAddHP(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public EditAddHP setActionId(String actionId) {
		this.actionId = actionId;
		return this;
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == editWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNext();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		Object value = mBaseV.getValue();
		if (isAdd && !filled(value)) {
			XApp.showToast("请填写完整");
			return;
		}
		editWhat = Task.create().setActionId(actionId).setArgs(value)
				.put("userNo", Configs.getMemberNo()).start();
	}

	/** Every String field but the id has text. */
	static boolean filled(Object value) {
		for (Field f : value.getClass().getDeclaredFields()) {
			try {
				if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())
						&& !"id".equals(f.getName())) {
					f.setAccessible(true);
					Object v = f.get(value);
					if (v == null || v.toString().trim().isEmpty()) {
						return false;
					}
				}
			} catch (IllegalAccessException e) {
				return false;
			}
		}
		return true;
	}
}
