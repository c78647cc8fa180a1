/*
 * Inflates a popup with take-photo, pick-photo and cancel buttons, spanning the full width and as
 * tall as its content. The first two buttons go to the caller's listener, which tells them apart
 * by view id, and cancel only closes the popup.
 */
package com.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evmelor.user.R;

/** Bottom menu for a photo: take one, pick one from the gallery, or cancel. */
public class SelectPicPopupWindow {

    final PopupWindow window;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        View view = context.getLayoutInflater().inflate(R.layout.alert_select_pic, null);
        // The last argument makes the popup focusable, so it takes key events such as back.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        // A translucent black; its alpha byte 0xb0 is 176 of 255, about 69% opaque.
        window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
