// Stand-in for jeasonlzy ImagePicker (not served): instead of a gallery, returns at once the newest picture of the app's stub-pictures folder.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder is new File(getExternalFilesDir(null), or getFilesDir() when there is none, "stub-pictures"); a test or a person puts pictures there.
 * Finishes with ImagePicker.RESULT_CODE_ITEMS and EXTRA_RESULT_ITEMS = [that picture], or RESULT_CANCELED when the folder is empty.
 */
public class ImageGridActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File newest = newestPicture(this);
        if (newest == null) {
            setResult(RESULT_CANCELED);
        } else {
            ImageItem item = new ImageItem();
            item.path = newest.getAbsolutePath();
            ArrayList<ImageItem> items = new ArrayList<>();
            items.add(item);
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }

    /** The newest file in the stand-ins' picture folder, or null. The QR scanner stand-in reads the same folder. */
    public static File newestPicture(Context context) {
        File dir = context.getExternalFilesDir(null);
        File[] files = new File(dir != null ? dir : context.getFilesDir(), "stub-pictures").listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) newest = file;
            }
        }
        return newest;
    }
}
