// Stand-in for jeasonlzy ImagePicker (not served): a picked picture, by file path.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
