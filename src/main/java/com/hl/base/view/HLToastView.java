package com.hl.base.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A toast overlay shown in the activity's content view. HLViewManager.showView inserts managed
 * views below every HLToastView, so toasts stay on top of them.
 */
public class HLToastView extends TextView {

    public HLToastView(Context context) {
        super(context);
    }
}
