/*
 * Image-load callback that sets the received drawable on imageView and ignores a null result,
 * leaving the old image.
 */
package com.hn.union.miad;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class FeedImageSetterAlt implements ImageLoadTask.IImageLoadRecivedListener {
    ImageView imageView;

    @Override
    public void onRecived(Drawable drawable) {
        if(drawable!=null) {
            imageView.setImageDrawable(drawable);
        }
    }
}
