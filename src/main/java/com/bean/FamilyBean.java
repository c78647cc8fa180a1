package com.bean;

import com.user.activity.info.GetValue;

import java.io.Serializable;

/**
 * A family contact of the member: phone is the mobile number, mobile an optional second number,
 * priority a code 01-04 and relationship a code 0-9 (see GetValue).
 */
public class FamilyBean implements Serializable {

    public String familyId, name, phone, mobile, priority, relationship;

    public String getPriorityText() {
        return GetValue.getYouxian(priority);
    }

    public String getRelationText() {
        return relationship == null ? null : GetValue.getValue(relationship);
    }
}
