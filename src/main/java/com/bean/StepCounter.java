package com.bean;

import java.util.List;

/** The latest day's steps and the daily steps before it. */
public class StepCounter {
    public String step_count;
    public List<StepCounterBean> list;
}
