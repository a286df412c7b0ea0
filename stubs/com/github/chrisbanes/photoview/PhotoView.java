// Stand-in for PhotoView, whose only served build needs the pre-AndroidX support library: a plain
// image view that shows the whole picture, without the library's pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    /**
     * Only the XML constructor exists; the library has three.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
