package com.torteren.velvivio.activity.tools.photoview;

import android.widget.ImageView;

/**
 * The PhotoView library's attacher, under the project's package.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
