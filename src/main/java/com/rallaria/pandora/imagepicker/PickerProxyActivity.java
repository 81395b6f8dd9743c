/*
 * Runs one gallery pick from start to end: onCreate asks ImageCropper to open the album, and
 * onActivityResult sends the returned request code to the video, image or crop handler, each of
 * which ends the request through an AndroidGallery fire callback with status 0. Settings and paths
 * are read from static fields of AndroidGallery and ImageCropper (output size, cut and
 * original-image flags, imagePath, outputUri), and orgImagePath is written here for the success
 * callback. A cancelled result, a missing Uri, a filtered GIF, an unknown code or any exception
 * reports RESULT_FAILED instead. The activity finishes after every result except an image that
 * goes on to the crop screen.
 */
package com.rallaria.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Invisible activity that runs the one pending pick of AndroidGallery: it starts the album through
 * ImageCropper, the crop screen when the output is to be cut, and ends the request through the
 * fire callbacks before finishing.
 */
public class PickerProxyActivity extends Activity {

    private static String Tag = "native pandora picker";
    private static final int RESULT_FAILED = -1;   // result reported for a cancelled or failed pick

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageCropper.requestAlbum(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(Tag, "onActivityResult " + requestCode + "," + resultCode);
        Uri uri = data != null ? data.getData() : null;
        // Decided before the try so that the catch reports through the matching callback, video or
        // image.
        boolean video = requestCode == ImageCropper.VIDEO_ALBUM_REQUEST_CODE;
        try {
            // A crop result may carry no data Uri, since onImageCropped reads ImageCropper's own
            // output; every other request code needs the picked Uri.
            if (resultCode != RESULT_OK || (uri == null && requestCode != ImageCropper.CROP_REQUEST_CODE)) {
                fail(video);
            } else if (video) {
                onVideoPicked(uri);
            } else if (requestCode == ImageCropper.CROP_REQUEST_CODE) {
                onImageCropped();
            } else if (requestCode == ImageCropper.ALBUM_REQUEST_CODE
                    || requestCode == ImageCropper.PHOTO_LIB_REQUEST_CODE
                    || requestCode == ImageCropper.ALBUM_REQUEST_CODE_FILTER_GIF
                    || requestCode == ImageCropper.PHOTO_LIB_REQUEST_CODE_FILTER_GIF) {
                boolean filterGif = requestCode == ImageCropper.ALBUM_REQUEST_CODE_FILTER_GIF
                        || requestCode == ImageCropper.PHOTO_LIB_REQUEST_CODE_FILTER_GIF;
                // The GIF check applies only to the two FILTER_GIF request codes; other codes
                // accept any image type.
                if (filterGif && "image/gif".equals(mimeTypeOf(uri))) {
                    Log.d(Tag, "GIF images are filtered out");
                    fail(false);
                } else if (onImagePicked(uri)) {
                    return;     // the crop screen is open; its result ends the request
                }
            } else {
                fail(video);
            }
        } catch (Exception e) {
            Log.e(Tag, "pick failed: " + e.toString());
            fail(video);
        }
        finish();
    }

    // Returns true when the crop screen was started.
    private boolean onImagePicked(Uri uri) throws Exception {
        String path = pathOf(uri);
        // An unresolvable path becomes an empty string, so the success callback never gets null
        // for the original path.
        ImageCropper.orgImagePath = path != null ? path : "";
        if (AndroidGallery.isOutputImageCutted) {
            ImageCropper.requestCrop(this, uri, AndroidGallery.outputImageWidth, AndroidGallery.outputImageHeight);
            return true;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // Compatible mode keeps the decoded size; otherwise the image only shrinks, never grows,
        // keeping its aspect ratio. Example: 4000x3000 into 1000x1000 gives scale min(0.25, 0.333)
        // = 0.25 and a 1000x750 result; Math.max keeps each side at least 1 pixel.
        if (!ImageCropper.useCompatibleMode) {
            float scale = Math.min((float) AndroidGallery.outputImageWidth / bitmap.getWidth(),
                    (float) AndroidGallery.outputImageHeight / bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        // Overwrites imagePath with a quality-100 JPEG; a stream that cannot be decoded leaves
        // bitmap null, and the resulting exception reports a failed pick.
        try (OutputStream out = new FileOutputStream(ImageCropper.imagePath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        succeed();
        return false;
    }

    private void onImageCropped() throws Exception {
        // From API 30 the crop screen wrote to a MediaStore entry: copy it to imagePath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try (InputStream in = getContentResolver().openInputStream(ImageCropper.outputUri);
                 OutputStream out = new FileOutputStream(ImageCropper.imagePath)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        succeed();
    }

    private void onVideoPicked(Uri uri) throws Exception {
        String path = pathOf(uri);
        // Integer division truncates, so a 1.9 MB file reports 1; a Uri with no resolvable path
        // makes new File throw, which reports a failed video pick.
        long sizeInMb = new File(path).length() / (1024 * 1024);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            // parseInt throws when the width or height is missing, which also ends in a failed
            // video pick; rotation is passed on as the raw string.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            AndroidGallery.PickVideoFireCallback(0, path, sizeInMb, width, height, rotation, uri.toString());
        } finally {
            // Released in finally so the retriever is freed even when a metadata parse fails.
            retriever.release();
        }
    }

    private void succeed() {
        // The original path is sent only when needOriginalImage is set; otherwise an empty string.
        String originalPath = AndroidGallery.needOriginalImage ? ImageCropper.orgImagePath : "";
        AndroidGallery.OpenGalleryFireCallback(0, ImageCropper.imagePath, originalPath);
    }

    private void fail(boolean video) {
        if (video) {
            AndroidGallery.PickVideoFireCallback(RESULT_FAILED, "", 0, 0, 0, "", "");
        } else {
            AndroidGallery.OpenGalleryFireCallback(RESULT_FAILED, "", "");
        }
    }

    private String mimeTypeOf(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the header without allocating pixels; outMimeType stays null
        // when the type cannot be determined.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options.outMimeType;
    }

    // The file path of a file:// Uri, or the DATA column of a content:// one.
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
