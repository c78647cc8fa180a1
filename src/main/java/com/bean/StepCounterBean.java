package com.bean;

/** One day's steps. */
public class StepCounterBean {
    public String take_time;
    public String step_count;
}
