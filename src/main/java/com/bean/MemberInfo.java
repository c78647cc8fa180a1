package com.bean;

import org.litepal.crud.DataSupport;

/**
 * A member account the user added, kept on this device by member number under the user's number.
 */
public class MemberInfo extends DataSupport {

    private String userNo;
    private String memberNo;
    private String mobile;
    private String nickName;

    @Override
    public String[] getUnique() {
        return new String[]{"memberNo = ?", memberNo};
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }
}
