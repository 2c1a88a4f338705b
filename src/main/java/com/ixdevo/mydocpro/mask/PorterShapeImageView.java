/*
 * Masks the ImageView's own drawing. onDraw draws the image into an offscreen layer, then draws
 * the shape into a second layer whose paint uses DST_IN. Restoring both layers keeps image pixels
 * only where the shape is opaque. setShape swaps the mask and requests a redraw; with no shape the
 * view draws like a plain ImageView.
 */
package com.ixdevo.mydocpro.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * An ImageView whose picture is cut to the outline of a shape drawable, such as a chat bubble:
 * only the parts of the image under the shape's opaque pixels are drawn.
 */
public class PorterShapeImageView extends ImageView {

    /**
     * Shared by every draw; each constructor sets its DST_IN mode, since any of them may be the
     * one that creates the view.
     */
    private final Paint maskPaint = new Paint();
    private Drawable shape;

    public PorterShapeImageView(Context context) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public PorterShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Sets the drawable whose outline masks the image.
     */
    public void setShape(int drawableRes) {
        shape = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == null) {
            super.onDraw(canvas);
            return;
        }
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // The shape is drawn in its own layer, which is merged with DST_IN to keep the image only
        // where the shape is.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        // Bounds are reset on every draw so the mask stretches to the view's current size.
        shape.setBounds(0, 0, getWidth(), getHeight());
        shape.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
