/*
 * Keeps app images in one folder, preferring the app's external pictures directory and falling
 * back to internal storage. It starts the camera writing to a new file shared through
 * FileProvider, and saves cropped bitmaps as JPEG. It also remembers the last saved file so
 * refreshGallery can ask the media scanner to index it.
 */
package com.calrolio.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.calrolio.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用初始化与图片文件的保存
 */
public class AppInitializer {

    /** 拍照的请求码，SettingChangeHeadActivity 按 0 处理拍照结果 */
    private static final int REQUEST_TAKE_PHOTO = 0;

    /** 最近一次保存的图片，refreshGallery 通知媒体库扫描它 */
    private static File lastSavedFile;

    /**
     * 初始化：准备存放照片的目录
     */
    public static void init(Application application) {
        // Called at startup to create the folder early.
        getImageDir(application);
    }

    /**
     * 新建照片文件并启动相机，照片写入该文件（经 FileProvider 授权给相机），结果以请求码 0 返回
     */
    public static File createPhotoFile(Activity activity) {
        File photoFile = new File(getImageDir(activity), "IMG_" + timestamp() + ".jpg");
        // FileProvider.getUriForFile throws IllegalArgumentException when the file is not under a
        // path configured for this authority.
        Uri uri = FileProvider.getUriForFile(activity, AppConfig.FILE_PROVIDER_AUTHORITY, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app write through the content URI without holding file
        // permissions.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        // The camera writes to the URI instead of returning the image, so the caller keeps this
        // File to find the photo when the result arrives.
        return photoFile;
    }

    /**
     * 把裁剪后的图片存成 JPEG 文件
     */
    public static File saveCroppedBitmap(Context context, Bitmap bitmap) throws IOException {
        File file = new File(getImageDir(context), "CROP_" + timestamp() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            // compress returns false on failure, which becomes an IOException; the finally block
            // closes the stream either way.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("图片保存失败");
            }
        } finally {
            out.close();
        }
        // Set only after a successful write, so refreshGallery never scans a file whose write
        // failed.
        lastSavedFile = file;
        return file;
    }

    /**
     * 通知媒体库扫描最近保存的图片
     */
    public static void refreshGallery(Context context) {
        if (lastSavedFile != null) {
            MediaScannerConnection.scanFile(context, new String[]{lastSavedFile.getPath()},
                    new String[]{"image/jpeg"}, null);
        }
    }

    /**
     * 图片目录：应用的外部图片目录，没有外部存储时用内部目录
     */
    private static File getImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
    }
}
