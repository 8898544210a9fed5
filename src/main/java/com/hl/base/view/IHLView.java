package com.hl.base.view;

import android.view.View;

/**
* 统一UI窗口接口，方便管理返回键的响应。适合的接口：<br>
* 
* 1.有统一背景管理的窗口 <br>
* 2.有关闭按钮的窗口<br>
* 3.可以配合返回键关闭的窗口<br>
*/
public interface IHLView {

	/**
	 * HLViewManager.add throws unless getGroupId and getViewId are both non-empty. showView and
	 * back handling call viewImpl, so implementations need stable ids and a real View. This
	 * listener type is what setOnCloseListener takes.
	 */
	public static interface OnFunViewCloseListener
	{
		/**
		 * Receives the view instance that was closed.
		 */
		public void onClosed(IHLView hlView);
	}
	
	/**
	 * view id,用于标识一个view
	 * 
	 * @return
	 */
	public String getViewId();

	/**
	 * group id， 标识一个窗口组，用于根据组移除所有窗口
	 * 
	 * @return
	 */
	public String getGroupId();
	
	/**
	 * 显示这个view
	 */
	public void show();
	
	/**
	 * 关闭当前 view
	 */
	public abstract void closeCurrentView();
	
	/**
	 * 隐藏当前 view
	 */
	public abstract void hideGone();

	/**
	 * 设置view可取消： 是否可以按返回键、点击其他区域要关闭当前窗口
	 * 
	 * @param cancelable
	 * @return
	 */
	public IHLView setCancelable(boolean cancelable);

	/**
	 * 是否可取消，只有cancelable才可以通过返回键等方式关闭
	 * 
	 * @return
	 */
	public boolean isCancelable();
	
	
	
	/**
	 * 隐藏当前 view（invisible）
	 */
	public abstract void hideInvisible();
	
	/**
	 * 当前view实例是否已经被退出
	 * 
	 * @return
	 */
	public boolean isDetached();
	
	/**
	 * 当前view实例是否已经被添加到窗口
	 * 
	 * @return
	 */
	public boolean isAttached();

	/**
	 * 设置组与Id
	 * 
	 * @param groupId
	 * @param viewId
	 * @return
	 */
	public IHLView setGroupAndViewId(String groupId, String viewId);

	/**
	 * 用于对于自定义UI实现，返回Android View实现。可以使用HLViewManager直接把自定义UI显示出 <br>
	 * 
	 * @return
	 */
	public View viewImpl();

	/**
	 * 设置关闭监听
	 * 
	 * @param listener
	 */
	public IHLView setOnCloseListener(OnFunViewCloseListener listener); 

	/**
	 * 设置UI工程的设计尺寸，用于适配
	 * 
	 * @param aPxWidth
	 * @param aPxHeight
	 */
	public void setAxureSize(int aPxWidth,int aPxHeight);
	
	/**
	 * The adapter holds the state that backs scaling. setSizeAdapter lets views share one adapter.
	 */
	public HLSizeAdapter getSizeAdapter();
	public void setSizeAdapter(HLSizeAdapter size);
	
	/**
	 * 使用UI工程单位来计算，当前显示区域的缩放倍数
	 * @return
	 */
	public float realScale();
	/**
	 * 把UI工程单位的大小按比例转换为当前显示的大小
	 * @param pixel
	 * @return
	 */
	public int realSize(float pixel);
	/**
	 * 等效于realSize，返回浮点值
	 * @param pixel
	 * @return
	 */
	public float realSizeF(float pixel);
	
	/**
	 * 使用UI工程单位来计算，当前屏幕宽度
	 * @return
	 */
	public int scWidth();
	/**
	 * 使用UI工程单位来计算，当前屏幕高度
	 * @return
	 */
	public int scHeight();
	

}
