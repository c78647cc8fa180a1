package com.bean;

/** One medicine of a doctor's medication plan, switched on and off like a measuring item. */
public class DoctorMedlistBean extends DoctorRrchiveBean {
}
