/*
 * Draws an audio meter as two circles centred on the view's top-right corner: a fixed background
 * circle of radius 250 and, unless hidden, an optional icon bitmap plus a gradient circle sized by
 * the level field. setMeterValue rescales a raw level onto a 40 dB range, stores it and
 * invalidates the view, so the next onDraw uses it. onSizeChanged rebuilds the gradient shader for
 * each new size.
 */
package com.ixdevo.mydocpro.opentok;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixdevo.mydocpro.R;

public class AudioLevelView extends View {

    float level = 0;
    Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Rect bounds = new Rect();
    Bitmap icons;

    boolean hidden = false;

    public AudioLevelView(Context context) {
        super(context);
        initPaints();
    }

    public AudioLevelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(getResources().getColor(R.color.black_grey));
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setColor(getResources().getColor(R.color.init_gradient));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth();
        float centerY = 0;

        canvas.drawCircle(centerX, centerY, 250f, backgroundPaint);

        if(!hidden) {
            if(icons != null) {
                canvas.drawBitmap(icons, getWidth() - icons.getWidth() - 30, icons.getHeight() * 0.3f, backgroundPaint);
            }
            // With level 1 the gradient circle exactly covers the background circle, and level 0.5
            // gives radius 125.
            canvas.drawCircle(centerX, centerY, 250 * level, gradientPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        bounds.left = (int) (0 + width * 0.1);
        bounds.top = (int) (0 + height * 0.1);
        bounds.right = (int) (0 + width * 0.9);
        bounds.bottom = (int) (0 + height * 0.9);

        // The gradient is centred on the middle of the view, not on the drawn circles, with a
        // radius of half the height; CLAMP holds the edge colour beyond that radius.
        Shader gradient = new RadialGradient(width / 2, height / 2, height / 2,
                getResources().getColor(R.color.color0_gradient),
                getResources().getColor(R.color.color1_gradient),
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);
    }

    public void setIcons(Bitmap icons) {
        this.icons = icons;
    }

    public void setMeterValue(float level) {
        float scaledLevel = level;
        double db = (20 * Math.log10(scaledLevel));

        if(db > -40) {
            // Maps -40..0 dB onto 0..1: raw 0.1 gives -20 dB and 0.5, and raw 1 gives 1. Raw 0
            // gives negative infinity and a negative raw level gives NaN; both fail the test and
            // yield 0.
            scaledLevel = (((float) db) - -40) / 40;
        }
        else {
            scaledLevel = 0;
        }

        this.level = scaledLevel;
        invalidate();
    }

}
