// Stand-in for jeasonlzy ImagePicker (not served): the picker settings and result keys; the picture comes from ui.ImageGridActivity.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/** A settings holder: the stand-in ImageGridActivity returns the picture as it is, so none of these change its result. */
public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final ImagePicker INSTANCE = new ImagePicker();

    public boolean isShowCamera;
    public boolean isMultiMode;
    public boolean isCrop;
    public int focusWidth;
    public int focusHeight;
    public int outPutX;
    public int outPutY;
    public ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }
}
