package com.evmelor.portal.util.view;

import android.graphics.Bitmap;

/**
 * A screen that takes a picked photo from PhotoSwitcher.
 */
public interface IPhotoView {

    /** path is the cropped file; bitmap is its decoded picture, or null when it could not be read. */
    void setHeadImg(String path, Bitmap bitmap);

    void showProgressBarLayout();

    void hideProgressBarLayout();
}
