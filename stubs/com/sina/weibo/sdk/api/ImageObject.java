// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk), which is not served: an image given by
// file path or as a bitmap.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String imagePath;
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
