// Stand-in for YImagePicker (com.ypx.imagepicker): not served by Maven Central.
package com.ypx.imagepicker.bean;

public class ImageItem {
    /** A local file holding the picked item. */
    public String path;
    public String mimeType;

    public ImageItem(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }
}
