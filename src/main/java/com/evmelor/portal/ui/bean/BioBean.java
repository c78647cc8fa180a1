/*
 * Measurement record stored through LitePal. It holds a value string with its unit, a type code, a
 * take time and a remarks code, plus rating methods that turn the value into 1 low, 2 normal or 3
 * high. Each rating method strips a unit suffix, parses the rest with FormatUtils.toFloat and
 * compares it against fixed thresholds. allLevel picks one of these methods by an index, and
 * compareTo and getUnique both key on takeTime.
 */
package com.evmelor.portal.ui.bean;

import com.user.Configs;
import com.ralvoro.FormatUtils;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class BioBean extends DataSupport implements Comparable<BioBean>, Serializable {

	private String checkType;// 编码
	private String checkTypeName;// 名称
	private String val;
	private String status;
	private String takeTime;// 检测时间
	private String userNo;
	/**
	 * Filled from Configs.getDoctorId() each time the object is constructed, and replaced only
	 * through setCheckid.
	 */
	private String checkid = Configs.getDoctorId();

	private String remarks;
	private String deviceId;


	/**
	 * Index 1 picks the niaotang rating, 2 uric acid and 3 cholesterol; 0 and any other index use
	 * level().
	 */
	public int allLevel(int index) {
		int result = 0;
		switch (index) {
		case 0:
			result = level();
			break;
		case 1:
			result = getNiaotanglevel();
			break;

		case 2:
			result = getUricAcidlevel();
			break;
		case 3:
			result=getCholesterollevel();
			break;
		default:
			result = level();
			break;
		}
		return result;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	@Override
	public int compareTo(BioBean another) {
		// The operands are swapped, so sorting puts the greatest takeTime string first. A null
		// takeTime on either side throws.
		return another.takeTime.compareTo(this.takeTime);
	}

	public String[] getUnique() {
		// Returns a selection clause and its single argument, in the shape LitePal's update and
		// delete conditions take.
		return new String[] { "takeTime = ?", takeTime };
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public String getCheckTypeName() {
		return checkTypeName;
	}

	public void setCheckTypeName(String checkTypeName) {
		this.checkTypeName = checkTypeName;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(String takeTime) {
		this.takeTime = takeTime;
	}

	/**
	 * 1：偏低，2：正常，3：偏高
	 */
	public int level() {
		// val must be non-null here. A value exactly on a boundary matches no branch and returns
		// 2; for example, 3.9 or 5.8 with remarks 4. A remarks code outside the listed ones,
		// including null, also returns 2.
		float value = FormatUtils.toFloat(getVal().replaceAll("mmol/L", ""),
				2.0f);
		if ("4".equals(getRemarks()) || "5".equals(getRemarks())
				|| "8".equals(getRemarks())) {
			if (value > 3.9 && value < 5.8) {
				return 2;// 正常
			} else if (value < 3.9) {
				return 1;// 偏低
			} else if (value > 5.8) {
				return 3;// 偏高
			}
			return 2;
		}
		if ("0".equals(getRemarks()) || "6".equals(getRemarks())
				|| "7".equals(getRemarks())) {
			if (value > 3.9 && value < 6.1) {
				return 2;// 正常
			} else if (value < 3.9) {
				return 1;// 偏低
			} else if (value > 6.1) {
				return 3;// 偏高
			}
			return 2;
		}

		if ("1".equals(getRemarks())) {
			if (value > 7.8 && value < 9.0) {
				return 2;// 正常
			} else if (value < 7.8) {
				return 1;// 偏低
			} else if (value > 9.0) {
				return 3;// 偏高
			}
			return 2;
		} else if ("2".equals(getRemarks())) {
			if (value < 7.8) {
				return 2;// 正常
			} else if (value == 7.8) {
				return 1;// 偏低
			} else if (value > 7.8) {
				return 3;// 偏高
			}
			return 2;
		} else if ("9".equals(getRemarks())) {
			if (value > 11.1) {
				return 3;// 偏高
			}
			return 2;
		}

		return 2;
	}

	/**
	 * 0空腹,1餐后1小时,2餐后2小时,3空腹,4凌晨,5早餐前,6午餐前,7晚餐前,8睡前,9随机
	 */
	public String getSugerTime() {
		String label = null;
		// Codes 0 and 3 share a label; any other remarks, including null, returns null.
		if ("0".equals(getRemarks())) {
			label = "空腹";
		} else if ("1".equals(getRemarks())) {
			label = "餐后1小时";
		} else if ("2".equals(getRemarks())) {
			label = "餐后2小时";
		} else if ("3".equals(getRemarks())) {
			label = "空腹";
		} else if ("4".equals(getRemarks())) {
			label = "凌晨";
		} else if ("5".equals(getRemarks())) {
			label = "早餐前";
		} else if ("6".equals(getRemarks())) {
			label = "午餐前";
		} else if ("7".equals(getRemarks())) {
			label = "晚餐前";
		} else if ("8".equals(getRemarks())) {
			label = "睡前";
		} else if ("9".equals(getRemarks())) {
			label = "随机";
		}
		return label;
	}

	public float getValue() {
		String value = this.getVal();
		// Cuts at the first μ and then at the first m, but only when the character is found after
		// position 0. Both "320μmol/L" and "5.6mmol/L" yield their number, while a string starting
		// with m is kept whole.
		int mu = value.indexOf("μ");
		if (mu > 0) {
			value = value.substring(0, mu);
		}
		mu = value.indexOf("m");
		if (mu > 0) {
			value = value.substring(0, mu);
		}
		return FormatUtils.toFloat(value, 0.0f);
	}

	public int getUricAcidlevel() {
		float value = FormatUtils.toFloat(getVal().replace("μmol/L", ""), 2.0f);
		// Sex "2" gets the 89 to 357 range. "1", any other value and a missing member all use 149
		// to 416, so 400 rates normal except for "2", where it rates high.
		String memberSex = Configs.getMember() == null ? null : Configs.getMember().getSex();
		boolean male = "1".equals(memberSex);
		if (male) {
			if (value > 149 && value < 416) {
				return 2;// 正常
			} else if (value < 149) {
				return 1;// 偏低
			} else if (value > 416) {
				return 3;// 偏高
			}
			return 2;
		} else if ("2".equals(memberSex)) {
			if (value > 89 && value < 357) {
				return 2;// 正常
			} else if (value < 89) {
				return 1;// 偏低
			} else if (value > 357) {
				return 3;// 偏高
			}
			return 2;
		} else {
			if (value > 149 && value < 416) {
				return 2;// 正常
			} else if (value < 149) {
				return 1;// 偏低
			} else if (value > 416) {
				return 3;// 偏高
			}
			return 2;
		}
	}

	public int getCholesterollevel() {
		float value = FormatUtils.toFloat(getVal().replace("mmol/L", ""), 2.0f);
		// Never returns 1: 5.17 gives 2, and 5.18 or above gives 3.
		return value < 5.18 ? 2 : 3;
	}
	public int getNiaotanglevel() {
		float value = FormatUtils.toFloat(getVal().replace("mmol/L", ""), 2.0f);
		return value > 5.5501 ? 3 : 2;
	}

	public String getNiaotangValue() {
		float value = FormatUtils.toFloat(getVal().replace("mmol/L", ""), 2.0f);
		// Exactly 0.8, and anything at or below 0.1, falls through to null: 0.5 gives 阴性 and 0.9
		// gives 阳性.
		return value > 0.1 && value < 0.8 ? "阴性" : value > 0.8 ? "阳性" : null;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	private String error;

	@Override
	public String toString() {
		return "BioBean [checkId=" + checkid + ", checkType=" + checkType
				+ ", checkTypeName=" + checkTypeName + ", val=" + val
				+ ", status=" + status + ", takeTime=" + takeTime + ", userNo="
				+ userNo + ", remarks=" + remarks + ", error=" + error + "]";
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCheckid() {
		return checkid;
	}

	public void setCheckid(String checkid) {
		this.checkid = checkid;
	}

}
