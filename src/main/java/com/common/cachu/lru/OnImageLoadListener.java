/*
 * Callback that receives a loaded bitmap with its target ImageView and URL.
 */
package com.common.cachu.lru;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageLoadListener {


    void onImgLoad(ImageView imageView, Bitmap bitmap, String url);
}
