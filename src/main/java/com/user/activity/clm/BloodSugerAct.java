package com.user.activity.clm;

import com.user.activity.service.BloodSugerDetialAct;

/**
 * The blood-sugar record screen of a measurement: the same screen as the record list's.
 */
public class BloodSugerAct extends BloodSugerDetialAct {
}
