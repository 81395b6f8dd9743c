/*
 * Starts the system gallery picker and crop activities, using static state shared with
 * AndroidGallery. requestAlbum first deletes the previous output file through clearImageCache. It
 * then picks a request code from AndroidGallery.pickType, so the activity's result handler can
 * tell video, GIF-filtered and plain image picks apart. requestCrop chooses an output target,
 * stores it in outputUri and starts the crop with CROP_REQUEST_CODE. Exceptions are logged and
 * swallowed.
 */
package com.rallaria.pandora.imagepicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ImageCropper {

    /**
     * Results return to the launching activity under these codes. Only the ALBUM, VIDEO_ALBUM,
     * ALBUM_FILTER_GIF and CROP codes are sent by this class.
     */
    public static final int PHOTO_LIB_REQUEST_CODE = 0;
    public static final int ALBUM_REQUEST_CODE = 2;
    public static final int CROP_REQUEST_CODE = 99;
    public static final int CAMERA_FRONT_REQUEST_CODE = 1;
    public static final int CAMERA_REAR_REQUEST_CODE = 4;
    public static final int VIDEO_ALBUM_REQUEST_CODE = 3;
    public static final int PHOTO_LIB_REQUEST_CODE_FILTER_GIF = 5;
    public static final int ALBUM_REQUEST_CODE_FILTER_GIF = 6;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final String VIDEO_MP4 = "video/mp4";
    private static final String TEMP_PHOTO_FILE = "/pandora_temp_0001.jpg";// 临时文件名

    private static String Tag = "native pandora picker";

    /**
     * Below Android 11 this is the crop output file, and clearImageCache deletes it. It is filled
     * with a default path when null or empty.
     */
    public static String imagePath;// 图片保存路径
    public static String orgImagePath = "";// 新增加：只要是选择本地图片时就保存原图路径，方便VA对原图进行特殊处理
    public static boolean useCompatibleMode = false;    // 不进行压缩
    /**
     * Each requestCrop call replaces this value.
     */
    public static Uri outputUri;   // 裁剪结果的uri

    /**
     * 清除旧图缓存
     */
    public static void clearImageCache() {
        // Default example: <external cache dir>/pandora_temp_0001.jpg. If there is no activity, or
        // getExternalCacheDir fails, imagePath stays unset and the delete step below catches the
        // resulting exception.
        if (imagePath == null || imagePath.equals("")) {
            if (AndroidGallery.s_mainActive != null) {
                try {
                    imagePath = AndroidGallery.s_mainActive.getExternalCacheDir().getPath() + TEMP_PHOTO_FILE;// 未指定路径时默认保存至外部缓存目录
                } catch (Exception e) {
                    Log.d(Tag, e.toString());
                }
            }
        }
        try {
            File file = new File(imagePath);
            // Removes any earlier crop result at this path before a new pick. The return value of
            // delete is ignored.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.d(Tag, e.toString());
        }
    }


    /**
     * 调用相册
     *
     * @param thisActivity 用于启动相册的Activity
     */
    public static void requestAlbum(final Activity thisActivity) {
        ImageCropper.clearImageCache();
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            // A video pick grants URI read permission. Types 5 and 6 build the same image intent
            // as the plain branch and differ only in the request code.
            if (AndroidGallery.pickType == 3) {
                intent.setType(VIDEO_MP4);
                // 授予读取URI的权限
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                thisActivity.startActivityForResult(intent, VIDEO_ALBUM_REQUEST_CODE);
            } else {
                if (AndroidGallery.pickType == 5 || AndroidGallery.pickType == 6) {
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    thisActivity.startActivityForResult(intent, ALBUM_REQUEST_CODE_FILTER_GIF);
                } else {
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    thisActivity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
                }
            }

        } catch (Exception e) {
            Log.d("requestAlbum failed:", e.toString());
        }
    }

    /**
     * 调用相机
     *
     * @param thisActivity 未使用
     */
    public static void requestCamera(final Activity thisActivity) {
        //不使用相机 临时屏蔽
        Log.d(Tag,"相机功能已废弃");
    }

    /**
     * The picked image uri is cropped to outputWidth by outputHeight, and the crop is written to
     * outputUri instead of being returned inline.
     */
    public static void requestCrop(Activity activity, Uri uri, int outputWidth, int outputHeight) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {   // supported below android 11
                outputUri = Uri.parse("file:///" + imagePath);
            }
            else    // android 11 above
            {

                // The name uses whole seconds: 1700000000123 ms gives crop_picture_1700000000.
                String cropImageName = "crop_picture_" + System.currentTimeMillis()/1000;

                ContentValues stagedValues = new ContentValues();
                stagedValues.put(MediaStore.MediaColumns.DISPLAY_NAME, cropImageName);
                stagedValues.put(MediaStore.MediaColumns.TITLE, cropImageName);
                stagedValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // The new entry is placed in the shared Pictures directory. insert can return
                // null, and that null is then passed on as EXTRA_OUTPUT.
                stagedValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                ContentResolver resolver = activity.getContentResolver();
                Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                outputUri = resolver.insert(uriExternal, stagedValues);
            }

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            // With the default 300 by 300, the aspect becomes 999:1000, while outputX and outputY
            // below still ask for 300 each.
            if (outputWidth == outputHeight) { // 如果宽高相等，则采取此种方法达到1:1的裁剪效果
                intent.putExtra("aspectX", 999); // 解决输出宽高相等时可能无法打开裁剪框的BUG
                intent.putExtra("aspectY", 1000); // 解决输出宽高相等时可能无法打开裁剪框的BUG
            } else {
                intent.putExtra("aspectX", outputWidth);
                intent.putExtra("aspectY", outputHeight);
            }
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("outputX", outputWidth);
            intent.putExtra("outputY", outputHeight);

            intent.putExtra("return-data", false); // 不直接返回数据，裁剪结果写入outputUri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // The crop result arrives in the activity's onActivityResult with code 99. The output
            // file or MediaStore entry is then at outputUri.
            activity.startActivityForResult(intent, CROP_REQUEST_CODE);

        } catch (Exception e) {
            // If the exception comes after the insert, outputUri has already been replaced.
            Log.d(Tag, "requestAlbum failed: "+ e.toString()
            );
        }
    }
}
