/*
 * Builds WeChat OpenSDK share requests for plain text, an image, or a mini-program card, taking
 * the content from a string map. Each method sends its request through the IWXAPI from
 * WechatManager. Before sending, each one stores its share name ("shareText", "shareImg",
 * "shareMiniProgram") in WechatManager. WXEntryActivity reads that name back later, when WeChat
 * returns the result. Failures found before sending are reported through callbackWechat with
 * WechatCommon.ERROR.
 */
package com.hl.wechat.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.hl.base.utils.HLLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * openSDK分享相关类
 */
public class WechatShare {

    private static final String TAG = "WeChatShare";

    /**
     * volatile is required for the double-checked locking in getInstance, so no thread can see a
     * reference to a half-built instance.
     */
    private static volatile WechatShare instance;
    /**
     * Shared by all calls and overwritten at the start of shareText and shareImg; it is only read
     * right after being set.
     */
    private static boolean isWechatInstalled;
    /**
     * Thumbnails are scaled to exactly 150x150 whatever the source aspect ratio, so a 1200x600
     * image is squashed into a square.
     */
    private static final int THUMB_SIZE = 150;

    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    /**
     * First argument of every callback sent from this class; WXEntryActivity reports share results
     * under "Wechat" instead.
     */
    private static final String SDKID = "wechat";

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static WechatShare getInstance() {
        if (instance == null) {
            synchronized (WechatShare.class) {
                if (instance == null) {
                    instance = new WechatShare();
                }
            }
        }
        return instance;
    }


    /**
     * 文本分享
     *
     * @param context
     * @param parameters
     */
    public void shareText(final Context context, final Map<String, String> parameters) {
        //判断是否安装了微信
        isWechatInstalled = WechatManager.checkApkExist(context, WECHAT_PACKAGE_NAME);
        if (!isWechatInstalled) {
            // Reports the error and returns before any API or request is built.
            WechatManager.getInstance().callbackWechat(SDKID, "shareText", WechatCommon.ERROR, "", "微信未安装");
            return;
        }

        try {
            IWXAPI api = WechatManager.getInstance().getWxApi(context);
            WXTextObject textObj = new WXTextObject();
            // TextUtils.isEmpty treats a missing key (null) and "" alike, so both are rejected
            // with their own message instead of the generic parameter error.
            if (TextUtils.isEmpty(parameters.get("text"))) {
                WechatManager.getInstance().callbackWechat(SDKID, "shareText", WechatCommon.ERROR, "", "分享内容不能为空");
                return;
            }
            textObj.text = parameters.get("text");

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = parameters.get("text");

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            // "scene" must be present and an integer; a missing key throws NullPointerException
            // and "abc" throws NumberFormatException, and the catch below turns either into
            // "分享参数错误" before anything is sent.
            req.scene = Integer.parseInt(Objects.requireNonNull(parameters.get("scene")));
            // Must come before sendReq, because WeChat's response arrives later in
            // WXEntryActivity, which uses this name to label the result.
            WechatManager.getInstance().setCurrentShareType("shareText");
            api.sendReq(req);
        } catch (Exception e) {
            HLLog.w(TAG, "shareText error:" + e.getMessage());
            WechatManager.getInstance().callbackWechat(SDKID, "shareText", WechatCommon.ERROR, "", "分享参数错误");
        }

    }

    /**
     * 图片分享
     *
     * @param context
     * @param parameters imgData为Base64编码的图片数据
     */
    public void shareImg(final Context context, final Map<String, String> parameters) {
        //判断是否安装了微信
        isWechatInstalled = WechatManager.checkApkExist(context, WECHAT_PACKAGE_NAME);
        if (!isWechatInstalled) {
            return;
        }

        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below reports as a
            // parameter error.
            byte[] imgData = Base64.decode(parameters.get("imgData"), Base64.DEFAULT);
            IWXAPI api = WechatManager.getInstance().getWxApi(context);

            // Returns null when the bytes are not a decodable image; the scaling call below then
            // fails inside the try.
            Bitmap bitmapOriginal = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            WXImageObject imgObj = new WXImageObject(bitmapOriginal);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // Filtering is on here (true), for a smoother downscale; the mini-program path scales
            // with it off.
            Bitmap bmpThumb = Bitmap.createScaledBitmap(bitmapOriginal, THUMB_SIZE, THUMB_SIZE, true);
            // The original is recycled only after the thumbnail has been made from it.
            bitmapOriginal.recycle();
            // Encodes the thumbnail as PNG; passing true makes the helper recycle the scaled
            // bitmap as well.
            msg.thumbData = bmpToByteArray(bmpThumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = Integer.parseInt(Objects.requireNonNull(parameters.get("scene")));

            WechatManager.getInstance().setCurrentShareType("shareImg");
            api.sendReq(req);
        } catch (Exception e) {
            HLLog.w(TAG, "shareImage error:" + e.getMessage());
            WechatManager.getInstance().callbackWechat(SDKID, "shareImg", WechatCommon.ERROR, "", "分享参数错误");
        }
    }

    /**
     * 微信小程序分享
     *
     * @param context
     * @param parameters
     */
    public void shareMiniProgram(final Context context, final Map<String, String> parameters) {
        try {
            // Wrapping the map lets getString throw JSONException for any required key that is
            // missing; that exception is caught below.
            JSONObject jsonObject = new JSONObject(parameters);
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

            //兼容之前和标准分享参数
            miniProgramObj.webpageUrl = jsonObject.has("webpageUrl") ? jsonObject.getString("webpageUrl") : jsonObject.getString("targetUrl");//兼容低版本的网页链接
            // Fixed to the release build of the mini-program; the parameters cannot choose a
            // different type.
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 默认为0正式版
            miniProgramObj.userName = jsonObject.getString("userName");// 小程序原始id
            miniProgramObj.path = jsonObject.getString("path");//小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            // title is required; without it getString throws and the share is reported as an
            // error.
            msg.title = jsonObject.getString("title");
            //兼容之前和标准分享参数
            msg.description = jsonObject.has("description") ? jsonObject.getString("description") : jsonObject.getString("summary");


            //兼容之前和标准分享参数
            byte[] thumbImgBytes = Base64.decode(jsonObject.has("thumbData")?jsonObject.getString("thumbData"):jsonObject.getString("imageData"), Base64.DEFAULT);

            HLLog.i(TAG, "shareMiniProgram() bytes size:"+thumbImgBytes.length);

            // The limit is 128*1024 = 131072 bytes. A 200000-byte thumbnail is decoded, scaled to
            // 150x150 and re-encoded as JPEG at quality 100. One of 100000 bytes is passed on as
            // decoded, without checking that it is an image.
            if(thumbImgBytes.length > (128*1024)){
                Bitmap bitmap = BitmapFactory.decodeByteArray(thumbImgBytes,0,thumbImgBytes.length);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, false);
                bitmap.recycle();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                HLLog.i(TAG, "shareMiniProgram() thumbBmp size:"+baos.toByteArray().length);
                msg.thumbData = baos.toByteArray();
            }else {
                msg.thumbData = thumbImgBytes;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("miniProgram");
            req.message = msg;
            // Always sent to a chat session; any "scene" in the parameters is ignored for
            // mini-programs.
            req.scene = SendMessageToWX.Req.WXSceneSession; // 目前支持会话

            // Fetched only after the message is built, so parameter errors are reported before the
            // API is checked.
            IWXAPI api = WechatManager.getInstance().getWxApi(context);
            if (api == null) {
                WechatManager.getInstance().callbackWechat(SDKID, "shareMiniProgram", WechatCommon.ERROR, "", "");
                return;
            }
            WechatManager.getInstance().setCurrentShareType("shareMiniProgram");
            api.sendReq(req);
        } catch (JSONException e) {
            HLLog.e(TAG,"shareMiniProgram error:"+e.getMessage());
            WechatManager.getInstance().callbackWechat(SDKID, "shareMiniProgram", WechatCommon.ERROR, "", "");
        }
    }

    /**
     * Transaction id is the type followed by the current milliseconds, e.g. "img" plus
     * 1712345678901 gives "img1712345678901"; a null type yields the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; closing a ByteArrayOutputStream
     * does nothing, so the exception branch is not reached in practice.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
