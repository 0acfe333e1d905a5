/*
 * Draws a filled circle behind the button's image, centred in the view with a diameter equal to
 * its shorter side, and switches between two opaque colours by pressed state. A press change
 * invalidates the view so that the next onDraw repaints the circle in the other colour.
 */
package com.prirara.zeo.ui.generic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image on a round button face, darker while pressed.
 */
public class CircleButton extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this the view would not take clicks, so it would never enter the pressed state
        // that onDraw checks.
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The drawable state carries the pressed flag; invalidating here forces onDraw to run
        // again, so the face changes colour as soon as the finger goes down or up.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isPressed() ? 0xFF81C784 : 0xFFC8E6C9);
        // The radius is half the shorter side: a 100 by 60 view gets its centre at (50, 30) and a
        // radius of 30.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        // The circle is drawn before the image, so the image sits on top of it.
        super.onDraw(canvas);
    }
}
