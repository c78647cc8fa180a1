package com.bean;

import java.io.Serializable;

/** One uploaded set of record photos (medical-record pages or check sheets) with its label. */
public class DataBean implements Serializable {
    public String id;
    public String mark;
    public String uploadListDateTime;
}
