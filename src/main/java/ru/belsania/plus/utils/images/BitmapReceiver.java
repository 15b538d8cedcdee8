/*
 * Callback pair for an image request: either a decoded bitmap or a failure.
 */
package ru.belsania.plus.utils.images;

import android.graphics.Bitmap;

public interface BitmapReceiver {
    void onBitmap(Bitmap bitmap);
    void onFail();
}
