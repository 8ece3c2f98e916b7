package com.zenrovik.ads.internal.image;

import android.graphics.Bitmap;

/**
 * Changes a decoded image before it is shown. Set one as an ImageView's tag.
 */
public interface Transformation {

    Bitmap transform(Bitmap source);
}
