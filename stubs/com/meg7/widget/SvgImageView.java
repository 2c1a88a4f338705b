/*
 * Stand-in for com.meg7.widget.SvgImageView (an image view that masks its picture with an SVG
 * shape), which no registry serves: a plain ImageView, showing the picture unmasked.
 */
package com.meg7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SvgImageView extends ImageView {

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
