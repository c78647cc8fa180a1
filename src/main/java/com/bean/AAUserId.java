package com.bean;

import org.litepal.crud.DataSupport;

/**
 * The ECG cloud's user id (uid) of a portal user (id_), kept so that the lookup runs once a user.
 */
public class AAUserId extends DataSupport {

    public String id_;
    public String uid;
}
