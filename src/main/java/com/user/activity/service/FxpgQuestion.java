/*
 * Each constant is one question, and the constructor used decides its kind. A number question has
 * fields, units and range, and its labels and codes are null. A choice question has labels and
 * codes, and its units and range are null. show and take branch on labels != null. Answers are
 * read and written by reflection on FxpgBean's public String fields; a field that cannot be
 * reached raises IllegalStateException.
 */
package com.user.activity.service;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.ralvoro.FormatUtils;
import com.ralvoro.XApp;
import com.user.activity.info.GetValue;

/**
 * The questions of the risk wizards' steps, each answered into FxpgBean fields of its name. A
 * number question fills act_select2 (value0 and unit0; value1 and unit1 for a second number) and
 * takes numbers in its range; a choice fills the two buttons of a yes/no form (radio0, radio1),
 * giving its two codes. show() puts the answers kept in the step's views, take() writes them back,
 * or shows what is missing and gives false.
 */
public enum FxpgQuestion {
	/**
	 * range holds min then max for each field, both inclusive: an age is taken from 18 to 100.
	 */
	AGE("年龄", "age", "岁", 18, 100),
	SEX("性别", "sex", "男", "1", "女", "2"),
	/**
	 * The comma lists give two fields, two units and four bounds: height 100 to 230 cm, then
	 * weight 30 to 200 kg.
	 */
	HEIGHT_WEIGHT("身高和体重", "height,weight", "cm,kg", 100, 230, 30, 200),
	SBP("收缩压", "sbp", "mmHg", 60, 260),
	DBP("舒张压", "dbp", "mmHg", 30, 160),
	TOTAL_CHOLESTEROL("总胆固醇", "totalCholesterol", "mmol/L", 1, 20),
	HDL_CHOLESTEROL("高密度脂蛋白胆固醇", "hdlCholesterol", "mmol/L", 0.1, 5),
	SMOKE("是否吸烟", "isSmoke"),
	DIABETES("是否患糖尿病", "isDiabetes"),
	FAMILY_CHD("是否有早发冠心病家族史", "isFamilyDiseases"),
	HEIGHT("身高", "height", "cm", 100, 230),
	WEIGHT("体重", "weight", "kg", 30, 200),
	BP_MEDICATION("是否服用降压药", "isMedication"),
	FASTING_GLUCOSE("空腹血糖", "fastingGlucose", "mmol/L", 1, 35),
	/**
	 * Shares isFamilyDiseases with FAMILY_CHD, so answering either one overwrites the other.
	 */
	FAMILY_DIABETES("父母是否患糖尿病", "isFamilyDiseases"),
	CIGARETTES("每天吸烟支数", "dailySmokeAmt", "支", 0, 100),
	STROKE("是否有脑卒中或短暂性脑缺血发作史", "isStroke"),
	MURMUR("是否有明显的心脏杂音", "isMurmur"),
	HEART_FAILURE("是否患心力衰竭", "isHeartFailure"),
	LVH("心电图是否提示左室肥厚", "isLvh"),
	MI("是否患过心肌梗死", "isMi"),
	PR_INTERVAL("心电图PR间期", "prInterval", "ms", 60, 400),
	HEART_RATE("静息心率", "heartRate", "次/分", 30, 220),
	VITAL_CAPACITY("肺活量", "vitalCapacity", "L", 0.5, 8),
	;

	public final String tip;
	final String[] fields, units, labels, codes;
	final double[] range;

	/**
	 * range must hold two bounds per field, and units one entry per field, because show and take
	 * index them by field position.
	 */
	FxpgQuestion(String tip, String fields, String units, double... range) {
		this.tip = tip;
		this.fields = fields.split(",");
		this.units = units.split(",");
		this.range = range;
		labels = codes = null;
	}

	/** A yes/no question: "1" or "0". */
	FxpgQuestion(String tip, String field) {
		// Uses the six-argument constructor with 是 as "1" and 否 as "0".
		this(tip, field, "是", "1", "否", "0");
	}

	FxpgQuestion(String tip, String field, String label0, String code0, String label1, String code1) {
		this.tip = tip;
		fields = new String[]{field};
		labels = new String[]{label0, label1};
		codes = new String[]{code0, code1};
		units = null;
		range = null;
	}

	/**
	 * Position i of each array goes with fields[i], so a question can have at most two number
	 * fields.
	 */
	static final int[] VALUES = {R.id.value0, R.id.value1}, UNITS = {R.id.unit0, R.id.unit1};

	public void show(Activity a, FxpgBean answers) {
		if (labels != null) {
			for (int i = 0; i < 2; i++) {
				RadioButton b = a.findViewById(i == 0 ? R.id.radio0 : R.id.radio1);
				b.setText(labels[i]);
				// A button is checked only when the stored code equals its own. A null answer
				// leaves both unchecked.
				b.setChecked(codes[i].equals(get(answers, fields[0])));
			}
			return;
		}
		for (int i = 0; i < fields.length; i++) {
			EditText value = a.findViewById(VALUES[i]);
			// Each box is given a length of 5 and the characters 0 to 9 and ".".
			GetValue.setMaxLength(value, 5);
			GetValue.setInputType(value, "0123456789.");
			value.setText(get(answers, fields[i]));
			((TextView) a.findViewById(UNITS[i])).setText(units[i]);
		}
		// row1 is shown only when there is a second number.
		a.findViewById(R.id.row1).setVisibility(fields.length > 1 ? View.VISIBLE : View.GONE);
	}

	public boolean take(Activity a, FxpgBean answers) {
		if (labels != null) {
			for (int i = 0; i < 2; i++) {
				// radio0 is checked first, and the first checked button's code is stored.
				if (((RadioButton) a.findViewById(i == 0 ? R.id.radio0 : R.id.radio1)).isChecked()) {
					set(answers, fields[0], codes[i]);
					return true;
				}
			}
			XApp.showToast("请选择" + tip);
			return false;
		}
		String[] typed = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			typed[i] = ((TextView) a.findViewById(VALUES[i])).getText().toString().trim();
			if (TextUtils.isEmpty(typed[i])) {
				XApp.showToast("请输入" + tip);
				return false;
			}
			// Text that does not parse becomes -1. That is below every minimum here, which are all
			// 0 or more, so "abc" gets the "correct value" toast.
			double v = FormatUtils.toDouble(typed[i], -1);
			if (v < range[2 * i] || v > range[2 * i + 1]) {
				XApp.showToast("请输入正确的" + tip);
				return false;
			}
		}
		// Nothing is written until every field passes. The trimmed text is stored as typed, so
		// "070" stays "070".
		for (int i = 0; i < fields.length; i++) {
			set(answers, fields[i], typed[i]);
		}
		return true;
	}

	static String get(FxpgBean answers, String field) {
		try {
			// getField finds public fields only, and the value is cast to String.
			return (String) FxpgBean.class.getField(field).get(answers);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(FxpgBean answers, String field, String value) {
		try {
			FxpgBean.class.getField(field).set(answers, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
