/*
 * Builds a BioBean holding a random reading for one of the check types "29", "30", "31" or "32",
 * stamped with the current time. For three of the types, a value outside the accepted band makes
 * the method return null instead.
 */
package com.user.activity.clm;

import com.evmelor.portal.ui.bean.BioBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class RandomBio{
	public BioBean getBio(){
		BioBean bean = new BioBean();
        Random random = new Random();
        // Picks 0–3, and each value has a branch, so checkType is always set on a returned bean.
        int type = random.nextInt(4);
        String val = null;
        String checkType = null;
		if(0 == type){
			// The value is 0–1199 and is kept only in 90–1188; 89 or 1189 returns null.
			int bloodO = (int)(Math.random()*1200);
			if(bloodO <= 89){
				return null;
			}else if(bloodO >= 1189){
				return null;
			}
			val = bloodO +"";
			bean.setTakeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			checkType = "31";
		}else if(1 == type){
			int bloodO = (int)(Math.random()*50);
			// The integer 0–49 is compared with decimal bounds, so only 2–33 survive; 1 or 34
			// returns null.
			if(bloodO <= 1.1){
				return null;
			}else if(bloodO >= 33.3){
				return null;
			}
			val = bloodO +"";
			bean.setRemarks(random.nextInt(9)+"");
			bean.setTakeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			checkType = "29";
		}else if(2 == type){
			// No bounds are applied to this branch, so any 0–49 is returned.
			int bloodO = (int)(Math.random()*50);
			val = bloodO +"";
			bean.setTakeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			checkType = "30";
		}else if(3 == type){
			int bloodO = (int)(Math.random()*20);
			// The value is 0–19 and survives only in 3–10.
			if(bloodO <= 2.57){
				return null;
			}else if(bloodO >= 10.33){
				return null;
			}
			val = bloodO +"";
			bean.setTakeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			checkType = "32";
		}
		bean.setCheckType(checkType);
		bean.setVal(val);
        return bean;
	}

}
