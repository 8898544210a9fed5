/*
 * Wraps a drawable so it reports and draws at one fixed size whatever bounds it is given; alpha,
 * colour filter and opacity pass straight to the wrapped drawable.
 */
package com.valvolia.impl.agreement.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class FixedSizeDrawable extends Drawable {
    private final Drawable inner;
    private final int width;
    private final int height;

    public FixedSizeDrawable(Drawable inner, int width, int height) {
        // mutate keeps alpha or filter changes from reaching other drawables that share state
        // loaded from the same resource.
        this.inner = inner.mutate();
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        inner.setBounds(0, 0, width, height);
        inner.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        inner.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        inner.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return inner.getOpacity();
    }
}
