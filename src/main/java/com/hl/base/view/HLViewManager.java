/*
 * Keeps a registry of open IHLView windows: a list ordered by recency, used for back-press
 * handling and closing in order, and a map keyed by group and view id, used for lookups. add and
 * remove keep both collections in step and notify the registered lifecycle callbacks. showView
 * attaches a view's Android View to the top activity's content frame on the main thread and moves
 * the view to the end of the list. The show, hide and close methods find views only through the
 * map, so a view must first be passed to add with non-empty ids. showView on a view that was never
 * added puts it in the list but not in the map.
 */
package com.hl.base.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hl.base.HLBase;
import com.hl.base.utils.HLLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理所有显示UI窗口，支持根据groupId 关闭子页面的功能支持所有接口UI<br/>
 * 使用 {@link IHLView} 标记的接口
 */
public final class HLViewManager {

    private static final String TAG = "FunViewManager";
    /**
     * 记录所有被打开的查看返回逻辑（看最新顺序）
     */
    private final static List<IHLView> sViewStack = new CopyOnWriteArrayList<>();
    /**
     * 按 groupId_viewId 记录所有被打开的view
     */
    private final static Map<String, IHLView> sViewMap = new ConcurrentHashMap<>();

    // 窗口生命周期监听
    private final static List<ViewLifecycleCallback> LIFECYCLE_CALLBACK = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper; runOnMainThread posts to it when called from any other thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 创建 fun view 显示出来
     */
    public static void showView(IHLView view) {
        // A null view is ignored and no task is queued.
        if (view == null)
            return;

        // The whole body touches the view hierarchy, so it runs on the main thread. When called
        // from the main thread it finishes before showView returns; otherwise it runs later.
        runOnMainThread(() -> {
            try {
                Activity topActivity = HLBase.getActivity();
                // A finishing activity is logged and skipped. The destroyed check below returns
                // without logging. Both checks run before the reorder, so a skipped view keeps its
                // place in the list.
                if (topActivity == null || topActivity.isFinishing()) {
                    HLLog.e(TAG, "[FunViewManager] Activity is invalid, skip showView.");
                    return;
                }

                if (topActivity.isDestroyed()) {
                    return;
                }

                // 更新 viewStack 顺序 ，把最新的view放在最后
                updateViewStackOrder(view);

                // The view's own layout params are kept; only when none are set does it fall back
                // to full-screen MATCH_PARENT FrameLayout params.
                ViewGroup.LayoutParams params = view.viewImpl().getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                }

                // If the content frame is missing, the method returns after the list has already
                // been reordered.
                ViewGroup rootView = getActivityContentView(topActivity);
                if (rootView == null) {
                    return;
                }

                // A View that already has a parent cannot be added again (addView throws
                // IllegalStateException), so it is detached first. This also lets showView move a
                // view that is already shown to the top.
                if (view.viewImpl().getParent() != null) {
                    ((ViewGroup) view.viewImpl().getParent()).removeView(view.viewImpl());
                }

                // 找到最后一个非 HLToastView 的位置，在其后插入
                int insertIndex = -1;
                int count = rootView.getChildCount();
                // Scans from the topmost child down to the last child that is not an HLToastView,
                // so toasts stay above the new view. For example, with children [A, B, Toast1,
                // Toast2] and count 4, i=3 and i=2 are toasts, i=1 is B, and insertIndex becomes
                // 2, so the view goes between B and Toast1.
                for (int i = count - 1; i >= 0; i--) {
                    if (!(rootView.getChildAt(i) instanceof HLToastView)) {
                        insertIndex = i + 1;
                        break;
                    }
                }

                // A found index is at most count (i+1 with i ≤ count-1). An empty frame or one
                // holding only toasts leaves -1, and the view is appended at the end.
                if (insertIndex >= 0 && insertIndex <= count) {
                    rootView.addView(view.viewImpl(), insertIndex, params);
                } else {
                    rootView.addView(view.viewImpl(), params);
                }

                // 设置为可见
                view.viewImpl().setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // Failures are only logged; the caller gets no signal.
                HLLog.e(TAG, "[FunViewManager] showView error: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    /**
     * 显示一个子页面
     *
     * @param groupId
     * @param viewId
     * @param <T>
     */
    public static <T extends IHLView> T show(String groupId, String viewId) {
        // Unlike the hide methods, show() is called directly on the caller's thread. Returns null
        // when the ids are empty or not registered; the cast to T is unchecked.
        IHLView iView = getView(groupId, viewId);
        if (iView != null) {
            iView.show();
        }
        return (T) iView;
    }

    /**
     * gone 一个子页面
     *
     * @param groupId
     * @param viewId
     * @param <T>
     */
    public static <T extends IHLView> T hideGone(String groupId, String viewId) {
        // The lookup runs on the caller's thread and hideGone is dispatched to the main thread, so
        // the returned reference may come back before the view is hidden.
        final IHLView funView = getView(groupId, viewId);
        if (funView != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    funView.hideGone();
                }
            });
        }
        return (T) funView;
    }

    /**
     * invisiable 一个子页面
     *
     * @param groupId
     * @param viewId
     * @param <T>
     */
    public static <T extends IHLView> T hideInvisible(String groupId, String viewId) {
        // Same flow as hideGone, ending in hideInvisible.
        final IHLView funView = getView(groupId, viewId);
        if (funView != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    funView.hideInvisible();
                }
            });
        }
        return (T) funView;
    }

    /************ 用于记录View 的如何通过返回键关闭逻辑 ******************************/
    public static void add(IHLView view) {
        if (view == null)
            return;

        // A null view is silently ignored, but empty ids throw IllegalArgumentException, because
        // the ids form the map key.
        if (TextUtils.isEmpty(view.getGroupId())) {
            throw new IllegalArgumentException("[FunViewManager.add] groupId is empty");
        }
        if (TextUtils.isEmpty(view.getViewId())) {
            throw new IllegalArgumentException("[FunViewManager.add] viewId is empty");
        }

        final String key = generateKey(view.getGroupId(), view.getViewId());
        // A second add with the same group and view id is ignored even if it is a different
        // instance: the first instance stays registered, the new one is not put in the list, and
        // no callback fires.
        if (!sViewMap.containsKey(key)) {
            HLLog.i(TAG, "[FunViewManager|add]  " + view.getGroupId() + " # " + view.getViewId());
            sViewStack.add(view);
            sViewMap.put(key, view);

            for (ViewLifecycleCallback viewLifecycleCallback : LIFECYCLE_CALLBACK) {
                viewLifecycleCallback.addView(view);
            }
        }
    }

    /**
     * Removes by instance from the list and by key from the map. Callbacks fire even when the view
     * was not registered.
     */
    public static void remove(IHLView view) {
        if (view == null)
            return;
        HLLog.i(TAG, "[FunViewManager|remove] " + view.getGroupId() + " # " + view.getViewId());
        sViewStack.remove(view);
        sViewMap.remove(generateKey(view.getGroupId(), view.getViewId()));
        // 回调 removeView
        for (ViewLifecycleCallback viewLifecycleCallback : LIFECYCLE_CALLBACK) {
            viewLifecycleCallback.removeView(view);
        }
    }

    /**
     * 清除所有当前显示的view
     */
    public static synchronized void cleanAllViews() {
        // 从顶部（最新显示的）开始关闭
        for (int i = sViewStack.size() - 1; i >= 0; i--) {
            // Each close runs in its own try block, so one failing view does not stop the rest.
            // Views are walked from the newest to the oldest.
            try {
                IHLView view = sViewStack.get(i);
                if (view != null) {
                    // 关闭窗口
                    view.closeCurrentView();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // Clearing here fires no lifecycle callbacks itself; only remove notifies them.
        sViewStack.clear();
        sViewMap.clear();
    }

    /**
     * 获取某个view
     *
     * @param groupId
     * @param viewId
     * @return
     */
    public static <T extends IHLView> T getView(String groupId, String viewId) {
        // Empty ids return null without touching the map.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(viewId)) {
            return null;
        }
        return (T) sViewMap.get(generateKey(groupId, viewId));
    }

    /**
     * 【推荐】根据 groupId && viewId 精确关闭
     *
     * @param groupId
     * @param viewId
     * @return
     */
    public static boolean closeView(String groupId, String viewId) {
        // Only calls the view's own close and does not remove it from the registry here. Returns
        // true whenever the key is found.
        IHLView view = getView(groupId, viewId);
        if (view != null) {
            view.closeCurrentView();
            return true;
        }
        return false;
    }

    /**
     * 关闭某一组，一般不要用这个，会关闭之后所有相同组的窗口
     *
     * @param groupId
     * @return
     */
    public static boolean closeAllView(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }

        boolean isContained = false;
        // Iterating a CopyOnWriteArrayList walks a snapshot, so closes that change the list during
        // the loop do not disturb it. Every view in the group is closed, and the result is true if
        // at least one matched.
        for (IHLView view : sViewStack) {
            if (groupId.equals(view.getGroupId())) {
                view.closeCurrentView();
                isContained = true;
            }
        }
        return isContained;
    }

    /**
     * 判断是否包含某一个group
     *
     * @param groupId
     * @return
     */
    public static boolean containsGroup(String groupId) {
        if (TextUtils.isEmpty(groupId))
            return false;
        // Checks the list, not the map, because the map is keyed by group and view id together.
        for (IHLView view : sViewStack) {
            if (groupId.equals(view.getGroupId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否包含某一个view
     *
     * @param groupId
     * @param viewId
     * @return
     */
    public static boolean contains(String groupId, String viewId) {
        // Unlike getView, this does not check for empty ids and looks up the built key directly.
        return sViewMap.containsKey(generateKey(groupId, viewId));
    }

    /**
     * Activity 是否需要拦截BackPress事件， 如果有 View 可以处理BackPress，则回调接口<br/>
     *
     * @return true if 事件被消费不需要后续操作
     */
    public static boolean isConsumeBackPressed() {
        // Returns false with no windows, leaving the back press to the Activity.
        if (sViewStack.isEmpty())
            return false;

        IHLView fview = null;
        // 找到最新一个显示状态的view
        for (int i = sViewStack.size() - 1; i >= 0; i--) {
            // Only a VISIBLE view counts; GONE and INVISIBLE entries are passed over toward older
            // ones.
            fview = sViewStack.get(i);
            if (fview != null && fview.viewImpl() != null
                    && fview.viewImpl().getVisibility() == View.VISIBLE) {
                break;
            }
            // Resetting here means fview is null after the loop when no entry is visible.
            fview = null;
        }

        if (fview == null) {
            return false;
        }

        // Returns true even for a non-cancelable view, so the back press is swallowed while such a
        // view is the newest visible one.
        if (fview.isCancelable()) {
            fview.closeCurrentView();
        } else {
            HLLog.i(TAG, "[FunViewManager|isConsumeBackPressed] view is not cancelable:" + fview.getGroupId() + " # "
                    + fview.getViewId());
        }
        // 消费了事件
        return true;
    }

    /**
     * 增加lifecycle回调
     *
     * @param callback
     */
    public static void registerViewLifecycleCallbacks(ViewLifecycleCallback callback) {
        // Callbacks already in the list (by equals) are not added twice, so each is notified once
        // per event.
        if (callback != null && !LIFECYCLE_CALLBACK.contains(callback)) {
            LIFECYCLE_CALLBACK.add(callback);
        }
    }

    /**
     * 移除lifecycle回调
     *
     * @param callback
     */
    public static void unregisterViewLifecycleCallbacks(ViewLifecycleCallback callback) {
        if (callback != null) {
            LIFECYCLE_CALLBACK.remove(callback);
        }
    }

    /**
     * Map key format: "home" and "menu" give "home_menu".
     */
    private static String generateKey(String groupId, String viewId) {
        return groupId + "_" + viewId;
    }

    // 把指定view 移动至最后
    private static void updateViewStackOrder(IHLView view) {
        // Takes the same class lock as the synchronized cleanAllViews, so a reorder cannot
        // interleave with a full clear. A view not yet in the list is simply appended.
        synchronized (HLViewManager.class) {
            // 重新排序：把最新显示的view移到最后
            sViewStack.remove(view);
            sViewStack.add(view);
        }
    }

    /**
     * 确保Runnable 运行在主线程。
     *
     * @param action
     */
    private static void runOnMainThread(Runnable action) {
        // On the main thread the action runs at once instead of being posted, keeping its effect
        // synchronous for main-thread callers.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 如果是在主线程则直接调用，不用post
            action.run();
        } else {
            sMainHandler.post(action);
        }
    }

    /**
     * 获取Activity的content view
     *
     * @param activity
     * @return
     */
    private static ViewGroup getActivityContentView(Activity activity) {
        if (activity == null)
            return null;
        // android.R.id.content is the frame that holds the activity's layout, so added views
        // overlay that layout.
        return activity.findViewById(android.R.id.content);
    }

    /**
     * 添加删除view后的回调
     */
    public interface ViewLifecycleCallback {
        /**
         * add view 回调
         *
         * @param view
         */
        void addView(IHLView view);

        /**
         * remove view 回调
         *
         * @param view
         */
        void removeView(IHLView view);
    }
}
