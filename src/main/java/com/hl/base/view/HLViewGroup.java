package com.hl.base.view;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.hl.base.utils.ThreadUtil;

/**
 * Base of the SDK's full-screen views. It is shown in the activity's content view through
 * {@link HLViewManager#showView(IHLView)}; it is registered with HLViewManager under its group
 * and view id when they are set, so hideGone/closeView/isConsumeBackPressed find it, and it leaves
 * HLViewManager when it is closed or detached. Sizes are given in design pixels
 * and scaled by its {@link HLSizeAdapter}.
 *
 * @param <T> the subclass, returned by the fluent setters
 */
public class HLViewGroup<T extends HLViewGroup<T>> extends FrameLayout implements IHLView {

    private String groupId;
    private String viewId;
    private boolean cancelable = true;
    private boolean detached;
    private OnFunViewCloseListener closeListener;
    private HLSizeAdapter sizeAdapter;

    public HLViewGroup(Context context) {
        super(context);
        // The view covers the screen as a modal layer: touches do not reach the views below.
        setClickable(true);
    }

    @Override
    public String getViewId() {
        return viewId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setGroupAndViewId(String groupId, String viewId) {
        this.groupId = groupId;
        this.viewId = viewId;
        HLViewManager.add(this);
        return (T) this;
    }

    /**
     * Adds the view to the top of the activity's content view (again, if it was there) and makes
     * it visible.
     */
    @Override
    public void show() {
        HLViewManager.showView(this);
    }

    /**
     * Removes the view from its parent and from HLViewManager, then tells the close listener.
     * Closing a view that is not shown only unregisters it. Off the main thread (e.g. in a
     * payment callback) the close is posted to it.
     */
    @Override
    public void closeCurrentView() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtil.runOnUI(this::closeCurrentView);
            return;
        }
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (HLViewManager.getView(groupId, viewId) == this) {
            HLViewManager.remove(this);
        }
        if (parent != null && closeListener != null) {
            closeListener.onClosed(this);
        }
    }

    /**
     * Hides the view; it stays registered, so HLViewManager.show can show it again.
     */
    @Override
    public void hideGone() {
        setVisibility(View.GONE);
    }

    @Override
    public void hideInvisible() {
        setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return (T) this;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * True once the view has left the window after being shown.
     */
    @Override
    public boolean isDetached() {
        return detached;
    }

    @Override
    public boolean isAttached() {
        return isAttachedToWindow();
    }

    @Override
    public View viewImpl() {
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setOnCloseListener(OnFunViewCloseListener listener) {
        this.closeListener = listener;
        return (T) this;
    }

    @Override
    public void setAxureSize(int aPxWidth, int aPxHeight) {
        setSizeAdapter(HLSizeAdapter.obtain(aPxWidth, aPxHeight));
    }

    @Override
    public HLSizeAdapter getSizeAdapter() {
        return sizeAdapter;
    }

    @Override
    public void setSizeAdapter(HLSizeAdapter size) {
        this.sizeAdapter = size;
    }

    @Override
    public float realScale() {
        return sizeAdapter.realScale();
    }

    @Override
    public int realSize(float pixel) {
        return sizeAdapter.realSize(pixel);
    }

    @Override
    public float realSizeF(float pixel) {
        return sizeAdapter.realSizeF(pixel);
    }

    @Override
    public int scWidth() {
        return sizeAdapter.scWidth();
    }

    @Override
    public int scHeight() {
        return sizeAdapter.scHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if (HLViewManager.getView(groupId, viewId) == this) {
            HLViewManager.remove(this);
        }
    }
}
