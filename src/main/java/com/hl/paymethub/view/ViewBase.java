/*
 * Base for the dialogs: it picks a design size from the screen orientation and builds a dimmed
 * full-screen backdrop with a centered, rounded white card. createView returns the card's inner
 * layout, which PaymentView fills from its initView.
 */
package com.hl.paymethub.view;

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
    /**
     * Landscape design size; portrait passes the two values swapped.
     */
    private final int WIDTH = 1332;
    private final int HEIGHT = 750;
    private HLSizeAdapter hlSizeAdapter;
    /**
     * Landscape uses 1332 x 750 and any other orientation 750 x 1332. The adapter is fetched only
     * after that size has been set.
     */
    public ViewBase(Context context) {
        super(context);
        if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            super.setAxureSize(WIDTH,HEIGHT);
        }else{
            super.setAxureSize(HEIGHT,WIDTH);
        }
        hlSizeAdapter = getSizeAdapter();
    }

    /**
     * Values above 0 are scaled with realSize. Zero or negative values pass unchanged, so
     * MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their meaning.
     */
    public RelativeLayout createView(int widthDp,int heightDp) {
        RelativeLayout parent = new RelativeLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(layoutParams);
        addView(parent);

        LinearLayout child = new LinearLayout(getContext());
        if(widthDp>0){
           widthDp = getSizeAdapter().realSize(widthDp);
        }
        if(heightDp>0){
            heightDp = getSizeAdapter().realSize(heightDp);
        }
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(widthDp, heightDp);
        // 0x7F000000 is black with about half alpha, dimming everything behind the card.
        parent.setBackgroundColor(0x7F000000);
        childParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        child.setLayoutParams(childParams);
        parent.addView(child, childParams);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Corner radius and stroke use an adapter obtained for 1332 x 750 whatever the
        // orientation, unlike the card size, which uses the orientation-based adapter.
        shape.setCornerRadius(HLSizeAdapter.obtain(WIDTH,HEIGHT).realSize(15)); // 设置圆角半径
        shape.setColor(Color.WHITE); // 设置背景色
        // The stroke is white like the fill, so it shows no separate border.
        shape.setStroke(HLSizeAdapter.obtain(WIDTH,HEIGHT).realSize(30), Color.WHITE); // 设置边框颜色和宽度
        child.setBackground(shape);

        // This inner layout is returned rather than the card, and callers add all their content to
        // it.
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        child.addView(contentLayout);
        return contentLayout;
    }
}
