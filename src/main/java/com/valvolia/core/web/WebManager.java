/*
 * Launches WebViewActivity for a URL and shares state between the launcher, the page and the host
 * app through one process-wide instance. Each load variant builds an Intent with url and title
 * extras, and most also add an orientation extra. Variants without a usable Activity argument
 * start from the proxy's current activity or fall back to the application context. The instance
 * also holds the extInfo JSON read by the JavaScript bridge, and a listener that receives close
 * events and URL overrides from the activity.
 */
package com.valvolia.core.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.hl.base.HLBase;
import com.hl.base.utils.HLLog;
import com.valvolia.core.VALVOLIAProxy;

public class WebManager{

    /**
     * JSON text whose getRoleInfo and getDeviceInfo fields the JavaScript bridge hands to the
     * page; a null value is reported as an empty string.
     */
    private String extInfo;
    /**
     * One-shot listener. onWebViewClose clears it after the first call, so setListener must be
     * called again for each page that needs it.
     */
    private WebViewListener listener;

    /**
     * The nested holder class creates the instance on first access, and JVM class initialisation
     * makes that creation happen once.
     */
    public static WebManager getInstance(){
        return Inner.INSTANCE;
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Uses an empty title and sets no orientation extra, leaving orientation to the activity.
     */
    public void load(String url){
        load(url,"");
    }

    public void load(String url,String title){
        Context context=VALVOLIAProxy.getInstance().getActivity();
        if(context==null){
            context= HLBase.getAppContext();
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        // Starting an activity from the application context needs a new task, so the flag is added
        // only when no Activity was found.
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        HLLog.i(WebManager.class,"load url:" + url);
        context.startActivity(intent);
    }

    public void loadLandscape(String url,String title){
        Context context=VALVOLIAProxy.getInstance().getActivity();
        if(context==null){
            context= HLBase.getAppContext();
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        HLLog.i(WebManager.class,"load url:" + url);
        intent.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        context.startActivity(intent);
    }

    String getExtInfo(){
        if(extInfo==null){
            extInfo="";
        }
        return extInfo;
    }

    public void setExtInfo(String extInfo){
        this.extInfo=extInfo;
    }

    /**
     * Starts from the proxy's activity or the application context, as load(url, title) does, not
     * from the activity argument, and requests landscape.
     */
    public void load(Activity activity,String url,String title){
        Context context=VALVOLIAProxy.getInstance().getActivity();
        if(context==null){
            context= HLBase.getAppContext();
        }
        HLLog.i(WebManager.class,"load url:" + url +" title:" + title);
        Intent intent = new Intent(context,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        context.startActivity(intent);
    }

    /**
     * Starts directly from the given activity, so no new-task flag is added; the title is empty
     * and the orientation is landscape.
     */
    public void load(Activity activity,String url){
        Intent intent = new Intent(activity,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title","");
        intent.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        HLLog.i(WebManager.class,"load url:" + url);
        activity.startActivity(intent);
    }

    public void loadPortrait(Activity activity,String url){
        Intent intent = new Intent(activity,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title","");
        HLLog.i(WebManager.class,"load url:" + url);
        intent.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.startActivity(intent);
    }

    public void loadPortrait(String url,String title){
        Context context = VALVOLIAProxy.getInstance().getActivity();
        if (context == null) {
            context = HLBase.getAppContext();
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        HLLog.i(WebManager.class,"load url:" + url);
        intent.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context.startActivity(intent);
    }

    /**
     * Notifies the listener and then drops it, so a second close does not repeat the event.
     */
    void onWebViewClose(boolean isLogout) {
        if (listener != null) {
            listener.onClose(isLogout);
            listener = null;
        }
    }

    boolean onOverrideUrlLoading(WebView view, String url) {
        // False means no listener was available to handle the URL.
        if (listener == null) {
            return false;
        }
        return listener.onOverrideUrlLoading(view, url);
    }

    private static class Inner {
        private static final WebManager INSTANCE = new WebManager();
    }

    public interface WebViewListener {
        void onClose(boolean isLogout);

        boolean onOverrideUrlLoading(WebView view, String url);
    }
}
