/*
 * Keeps static state for one pending gallery pick: the host activity, a callback object id, the
 * output size and the mode flags, which OpenGallery or PickVideo set before starting
 * PickerProxyActivity. When the pick ends, OpenGalleryFireCallback or PickVideoFireCallback build
 * a JSON-style string, clear the pending id, pass the string to the registered listener and then
 * to MessageSendback. SetMainContext must run before either open method, or they log and return.
 * ImageCropper reads pickType, s_mainActive and useCompatibleMode from here, and OpenGallery
 * writes ImageCropper.imagePath.
 */
package com.rallaria.pandora.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class AndroidGallery {

    private static String Tag = "native pandora picker";
    /**
     * Null until SetMainContext runs. It is the launch context for the picker, and RefreshAlbum
     * and ImageCropper.clearImageCache also read it.
     */
    public static Activity s_mainActive = null;
    private static AndroidGalleryListener s_Listener;
    /**
     * A non-null value means a pick is outstanding. Each fire method reads it once and resets it
     * to null.
     */
    public static String OpenGallery_Callback = null;   // 回调的Object
    public static final String LIB_INFO = "version: 3.7.9";  // 供游戏侧查询使用

    /**
     * ImageCropper.requestAlbum reads this value: 3 picks an mp4 video, 5 or 6 pick an image under
     * the GIF-filter request code, and any other value picks a plain image.
     */
    public static int pickType = 0;
    /**
     * Each OpenGallery or PickVideo call that passes its checks overwrites both output sizes.
     */
    public static int outputImageWidth = 300;   // 输出图片的宽度
    public static int outputImageHeight = 300;  // 输出图片的高度
    public static boolean isOutputImageCutted = true;   // 输出的图片是否允许剪切
    public static boolean needOriginalImage = false;

    public static native void nativePostLiveEvent(int eventType, int time, int spid, String sender); // 发送事件到引擎层

    public static void SetCallbackListener(AndroidGalleryListener listener) {
        s_Listener = listener;
    }

    public static void MessageSendback(String objectID, String attchName, String jsonMessage) {
        Log.i(Tag,"pandora_send_native_message:" + jsonMessage);
    }

    public static void SetMainContext(Activity main_activity) {
        s_mainActive = main_activity;
    }

    /**
     * 刷新相册，手动刷新图片缓存，不然会出现对图片操作后相册里面看不到的情况
     * @param file 需要刷新的文件路径
     */
    public static void RefreshAlbum(String file) {
        // Needs SetMainContext to have run first; with a null s_mainActive this line throws.
        Context context = s_mainActive.getApplicationContext();
        File targetFile = new File(file);
        // Asks the media scanner to index the file so that the gallery shows it.
        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(targetFile);
        intentBc.setData(uri);
        context.sendBroadcast(intentBc);
    }

    // 视频选择完成后将结果返回给c#小游戏
    public static void PickVideoFireCallback(int result, String path, long sizeInMb,
                                          int width, int height, String rotation, String uriPath
    ) {
        if (OpenGallery_Callback == null) {
            Log.d(Tag, "NativeGallery: ignored invoking Native callback");
            return;
        }
        // Each value is put inside quotes as it stands, so numbers arrive as strings too: result 1
        // and width 720 give "result":"1" and "width":"720".
        String pickStr = "{ \"path\":\"" + path + "\", \"result\":\"" + result + "\" , \"type\":\"video\", \"size\":\"" + sizeInMb + "\", \"rotation\":\"" + rotation + "\", \"width\":\"" + width + "\", \"height\":\"" + height + "\", \"uriPath\":\"" + uriPath + "\"  }";
        String currentCallbackID = OpenGallery_Callback;
        // The id is cleared before anything is delivered, so a second fire for the same pick stops
        // at the null check above.
        OpenGallery_Callback = null;

        // The listener is optional. MessageSendback runs whether or not one is set.
        if (s_Listener != null) {
            s_Listener.onCallback(pickStr);
        }
        Log.d(Tag, "PickVideoFireCallback: " + currentCallbackID + " with json = " + pickStr);
        MessageSendback(currentCallbackID, "CallDelegateFromNative", pickStr);
    }

    // 选择图片完成后将结果返回给c#小游戏
    public static void OpenGalleryFireCallback(int result, String path, String originalPath) {
        if (OpenGallery_Callback == null) {
            Log.d(Tag, "NativeGallery: ignored invoking Native callback");
            return;
        }

        // For example, result 0, path /a.jpg and originalPath /b.jpg give { "path":"/a.jpg",
        // "result":"0", "originalPath":"/b.jpg" }.
        String pickStr = "{ \"path\":\"" + path + "\", \"result\":\"" + result + "\", \"originalPath\":\"" + originalPath + "\" }";
        String currentCallbackID = OpenGallery_Callback;
        OpenGallery_Callback = null;

        if (s_Listener != null) {
            s_Listener.onCallback(pickStr);
        }

        Log.d(Tag, "NativeGallery: Invoking callback on object : " + currentCallbackID + " with json = " + pickStr);
        
        MessageSendback(currentCallbackID, "CallDelegateFromNative", pickStr);
    }

    // 打开相册选择视频
    public static void PickVideo(final String objectid, int width, int height)
    {
        Log.d(Tag,"OpenGallery with type[3]");
        // pickType is set before the checks below, so it stays 3 even when the call returns early.
        pickType = 3;
        if (objectid == null || objectid.isEmpty()) {
            Log.d(Tag, "NativeGallery: No callback object id given");
            return;
        }
        if (s_mainActive == null) {
            Log.d(Tag, "s_mainActive is NULL!");
            return;
        }

        outputImageWidth = width;
        outputImageHeight = height;

        OpenGallery_Callback = objectid;
        Log.d(Tag, "PickVideo [" + objectid + "] " + outputImageWidth + "," + outputImageHeight);

        // If the proxy activity cannot be found, the error is only logged and OpenGallery_Callback
        // stays set from the line above.
        Intent intent = new Intent(s_mainActive, PickerProxyActivity.class);
        try {
            s_mainActive.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(Tag, e.toString());
        }
    }

    // 设置压缩模式
    public static void SetUseCompatibleMode(boolean newUseCompatibleMode) {
        Log.d(Tag, "SetUseCompatibleMode: " + newUseCompatibleMode);
        // Stored on ImageCropper, where the later picker and crop steps can read it.
        ImageCropper.useCompatibleMode = newUseCompatibleMode;
    }

    // 打开相册选择图片并按指定大小剪切
    public static void OpenGallery(final String objectid, int width, int height, int type,
            final String unused_targetFolder, String newImagePath, boolean newIsOutputImageCutted, boolean newNeedOriginalImage
    ) {
        Log.d(Tag,"OpenGallery with type[" + type + "]");
        Log.d(Tag,"newImagePath = " + newImagePath);
        // This is stored before the checks, even when the call returns early. A null or empty path
        // makes ImageCropper.clearImageCache fall back to the external cache directory.
        ImageCropper.imagePath = newImagePath;
        // 确定选择类型
        pickType = type;

        if (objectid == null || objectid.isEmpty()) {
            Log.d(Tag, "NativeGallery: No callback object id given");
            return;
        }

        if (s_mainActive == null) {
            Log.d(Tag, "s_mainActive is NULL!");
            return;
        }

        outputImageWidth = width;
        outputImageHeight = height;

        OpenGallery_Callback = objectid;
        // These flags are only updated once the callback id and activity checks have passed.
        isOutputImageCutted = newIsOutputImageCutted;
        needOriginalImage = newNeedOriginalImage;

        Log.d(Tag, "OpenGallery [" + objectid + "] " + outputImageWidth + "," + outputImageHeight + "," + isOutputImageCutted +","+newNeedOriginalImage);
        Log.d(Tag, "OpenGallery auth check disabled");

        Intent intent = new Intent(s_mainActive,PickerProxyActivity.class);
        try {
            s_mainActive.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(Tag,e.toString());
        }
    }

    public static void InitUnityActivity()
    {
    }
}
