/*
 * Base view group that sets up sizing by orientation and builds a centred white card for a
 * subclass's content. The constructor passes 1332 by 750 to setAxureSize in landscape and the
 * swapped pair otherwise. createView then adds a full-size layer, the card and an inner layout,
 * and returns the inner layout for callers to fill.
 */
package com.valvolia.impl.agreement.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hl.base.view.HLSizeAdapter;
import com.hl.base.view.HLViewGroup;

public class ViewBase<T extends HLViewGroup<T>> extends HLViewGroup<T> {
    private final int WIDTH = 1332;
    private final int HEIGHT = 750;
    private HLSizeAdapter hlSizeAdapter;

    public ViewBase(Context context) {
        super(context);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setAxureSize(WIDTH, HEIGHT);
        } else {
            super.setAxureSize(HEIGHT, WIDTH);
        }
        hlSizeAdapter = getSizeAdapter();
    }

    //创建母view和内部view
    public RelativeLayout createView(int width, int height) {
        Context context = this.getContext();
        RelativeLayout content = new RelativeLayout(context);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(content);

        LinearLayout rectangle = new LinearLayout(context);

        // Only positive sizes go through realSize; zero or negative values, such as MATCH_PARENT
        // (-1) or WRAP_CONTENT (-2), reach the layout params unchanged.
        if (width > 0) width = this.getSizeAdapter().realSize(width);
        if (height > 0) height = this.getSizeAdapter().realSize(height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rectangle.setLayoutParams(params);
        content.addView(rectangle, params);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Corner and stroke come from an adapter obtained for 1332 by 750, not from the instance's
        // own adapter; the stroke has the fill colour, so it draws no visible outline.
        int corner = HLSizeAdapter.obtain(WIDTH, HEIGHT).realSize(15);
        shape.setCornerRadius(corner);
        shape.setColor(Color.WHITE);
        int strokeColor = Color.WHITE;
        int strokeWidth = HLSizeAdapter.obtain(WIDTH, HEIGHT).realSize(30);
        shape.setStroke(strokeWidth, strokeColor);
        rectangle.setBackground(shape);

        RelativeLayout contentLayout = new RelativeLayout(context);
        rectangle.addView(contentLayout);

        return contentLayout;
    }
}
