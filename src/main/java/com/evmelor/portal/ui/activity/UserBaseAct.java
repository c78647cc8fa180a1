/*
 * Base activity that gives the BaseV network callbacks (begin, success, fail, end) and init()
 * empty bodies, so subclasses override only what they need.
 */
package com.evmelor.portal.ui.activity;

import com.evmelor.portal.util.net.BaseV;
import com.ralvoro.BaseAct;

public class UserBaseAct extends BaseAct implements BaseV{
    @Override
    public void begin(int id) {

    }

    @Override
    public void success(int id, Object o) {

    }

    @Override
    public void fail(int id, int ret, Object o) {

    }

    @Override
    public void end(int id) {

    }

    @Override
    protected void init() {

    }
}
