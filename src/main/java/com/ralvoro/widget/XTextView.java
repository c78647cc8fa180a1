/*
 * Shows one chosen value with a list of options beneath it that opens and closes when the value
 * row is tapped. Options come from the string-array resource named by the tag in onFinishInflate,
 * or by the name passed to setTextValue, and a divider view precedes each one. Choosing an option
 * puts it in the value, hides that option and its divider, collapses the list and reports the
 * 1-based position to OnChangeListener. OnToggleListener hears each open and close.
 * setChecked(false) and setCheckable lock the row so taps no longer open the list.
 */
package com.ralvoro.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmelor.user.R;
import com.lidroid.xutils.AnimationUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 显示当前值并可展开选项列表的布局，选项取自以 tag 命名的字符串数组资源
 */
public class XTextView extends LinearLayout implements View.OnClickListener, Checkable {

	public static final String DEF = "未填";

	/**
	 * Gray used for the value text while the list is open or the row is locked.
	 */
	public static final int EDITABLE = 0xff8c8c8c;

	/**
	 * When false, taps on the value row are ignored by toggle(View).
	 */
	private boolean mChecked = true; // check与改变菜单

	String[] values;

	View[] dividers;

	TextView[] selectViews;

	OnChangeListener onChangeListener;

	OnToggleListener onToggleListener;

	@ViewInject(R.id.x_text_view_value)
	TextView value;

	@ViewInject(R.id.x_text_view_selects)
	LinearLayout selects;

	private ColorStateList defColor;

	public OnChangeListener getOnChangeListener() {
		return onChangeListener;
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public OnToggleListener getOnToggleListener() {
		return onToggleListener;
	}

	public void setOnToggleListener(OnToggleListener onToggleListener) {
		this.onToggleListener = onToggleListener;
	}

	public XTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		setOrientation(LinearLayout.VERTICAL);
		View.inflate(getContext(), R.layout.x_text_view, this);
		ViewUtils.inject(this, this);

		// The tag must be set in the layout or this throws; a name with no matching array is
		// logged and leaves the list empty.
		String arrayName = getTag().toString();
		Context context = getContext();
		Resources res = context.getResources();

		int nameId = getContext().getResources().getIdentifier(arrayName, "array", context.getPackageName());

		if (nameId == 0) {
			Log.e("XTextView", arrayName);
			values = new String[0];
		} else {
			values = res.getStringArray(nameId);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		selectViews = new TextView[values.length];
		dividers = new View[values.length];

		for (int i = 0; i < values.length; i++) {
			dividers[i] = inflater.inflate(R.layout.divider, selects, false);
			selects.addView(dividers[i]);

			selectViews[i] = (TextView) inflater.inflate(R.layout.x_text_view_select, selects, false);

			//添加项
			selects.addView(selectViews[i]);

			selectViews[i].setText(values[i]);
			selectViews[i].setOnClickListener(this);
		}
		// Captured after inflation so hideMenu and setChecked(true) can restore the original text
		// colors.
		defColor = value.getTextColors();

	}

	/**
	 * 设置数据
	 *
	 * @param arrayName
	 */
	public void setTextValue(String arrayName) {
		// Builds the same structure as onFinishInflate, but from the given array name instead of
		// the tag. A view built already keeps its layout and gets the new options in place of the
		// old ones.
		if (value == null) {
			setOrientation(LinearLayout.VERTICAL);
			View.inflate(getContext(), R.layout.x_text_view, this);
			ViewUtils.inject(this, this);
		} else {
			selects.removeAllViews();
		}

		Context context = getContext();
		Resources res = context.getResources();

		int nameId = getContext().getResources().getIdentifier(arrayName, "array", context.getPackageName());

		if (nameId == 0) {
			Log.e("XTextView", arrayName);
			values = new String[0];
		} else {
			values = res.getStringArray(nameId);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		selectViews = new TextView[values.length];
		dividers = new View[values.length];

		for (int i = 0; i < values.length; i++) {
			dividers[i] = inflater.inflate(R.layout.divider, selects, false);
			selects.addView(dividers[i]);

			selectViews[i] = (TextView) inflater.inflate(R.layout.x_text_view_select, selects, false);

			//添加项
			selects.addView(selectViews[i]);

			selectViews[i].setText(values[i]);
			selectViews[i].setOnClickListener(this);
		}
		defColor = value.getTextColors();

	}

	/**
	 * The text is set first so a value absent from the options, such as DEF, still shows. A
	 * matching option is hidden and the rest shown, and the listener gets -1 when nothing matches.
	 */
	public void setValue(String value) {
		this.value.setText(value);
		for (int i = selectViews.length; --i >= 0; ) {
			if (values[i].equals(value)) {
				this.value.setText(selectViews[i].getText());
				selectViews[i].setVisibility(View.GONE);
				dividers[i].setVisibility(View.GONE);
			} else {
				dividers[i].setVisibility(View.VISIBLE);
				selectViews[i].setVisibility(View.VISIBLE);
			}
		}
		if (onChangeListener != null) {
			onChangeListener.onChange(getValueIndex());
		}
	}

	public String getValue() {
		return value.getText().toString();
	}

	@OnClick(R.id.x_text_view)
	public void toggle(View v) {
		if (mChecked) {
			toggle();
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked option was in the open list, so the toggle after setValue closes it.
		setValue(((TextView) v).getText().toString());
		toggle();
	}

	/**
	 * 设定是否可以点击
	 */
	public void setChecked(boolean b) {
		// Locking resets the value to DEF, which notifies OnChangeListener with -1 unless DEF is
		// an option, and closes an open list. Unlocking restores the color but not the value.
		mChecked = b;
		if (!b) {
			setValue(DEF);
			if (selects.getVisibility() == View.VISIBLE) {
				hideMenu();
			}
			value.setTextColor(EDITABLE);
		} else {
			value.setTextColor(defColor);
		}
	}

	/**
	 * 设定是否可以点击,并把文本变灰
	 */
	public void setCheckable() {
		// Locks like setChecked(false) but keeps the current value and sends no change.
		if (selects.getVisibility() == View.VISIBLE) {
			hideMenu();
		}
		value.setTextColor(EDITABLE);
		mChecked = false;
	}

	@Override
	public void toggle() {
		// Any state other than GONE counts as open and is closed.
		if (selects.getVisibility() == View.GONE) {
			showMenu();
		} else {
			hideMenu();
		}
	}

	private void hideMenu() {
		value.setTextColor(defColor);
		value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next_black, 0);
		AnimationUtils.setGone(selects);
		if (onToggleListener != null) {
			onToggleListener.toggle(View.GONE);
		}
	}

	private void showMenu() {
		value.setTextColor(EDITABLE);
		value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_return, 0);
		AnimationUtils.setVisible(selects);
		if (onToggleListener != null) {
			onToggleListener.toggle(View.VISIBLE);
		}
	}

	/**
	 * Positions are 1-based: the first option gives 1 and no match gives -1. setValueIndex uses
	 * the same numbering and shows DEF for 0 or any out-of-range index.
	 */
	public int getValueIndex() {
		String value = getValue();
		for (int i = values.length; --i >= 0; ) {
			if (value.equals(values[i])) {
				return i + 1;
			}
		}
		return -1;
	}

	public void setValueIndex(int index) {
		if (index >= 1 && index <= values.length) {
			setValue(values[index - 1]);
		} else {
			setValue(DEF);
		}
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	public interface OnChangeListener {
		void onChange(int index);
	}

	public interface OnToggleListener {
		void toggle(int visibility);
	}
}
