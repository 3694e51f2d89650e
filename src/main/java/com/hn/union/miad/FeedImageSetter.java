/*
 * Image-load callback that puts the loaded drawable into imageView; a null drawable leaves the
 * image unchanged.
 */
package com.hn.union.miad;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class FeedImageSetter implements ImageLoadTask.IImageLoadRecivedListener {
    ImageView imageView;

    @Override
    public void onRecived(Drawable drawable) {
        if(drawable!=null) {
            imageView.setImageDrawable(drawable);
        }
    }
}
