package com.ralvoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox that tells its XCheckBoxInterface when the user toggles it; setChecked from code
 * tells nobody.
 */
public class XCheckBox extends CheckBox {

    public interface XCheckBoxInterface {
        void flushCheckBox(boolean isCheck);
    }

    private XCheckBoxInterface xbif;

    public XCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXbif(XCheckBoxInterface xbif) {
        this.xbif = xbif;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (xbif != null) {
            xbif.flushCheckBox(isChecked());
        }
        return handled;
    }
}
