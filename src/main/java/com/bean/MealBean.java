package com.bean;

import java.io.Serializable;

/** A service package ("套餐") taken by a card: its name, content and validity. */
public class MealBean implements Serializable {
    public String cardId;
    public String mealName;
    public String content;
    public String activeTime;
    public String endTime;
}
