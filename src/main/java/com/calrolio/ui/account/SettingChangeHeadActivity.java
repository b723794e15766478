/*
 * Lets the user replace their avatar with a picture from the gallery, or from the camera once the
 * CAMERA permission is granted. The picture is cropped to a square, decoded, saved and uploaded
 * together with the session JSON. Every step returns through onActivityResult, keyed by request
 * code, so the chain runs pick or capture, then crop, then handleCropResult, then uploadHeadFile.
 * photoFile carries the camera target across that round trip, and croppedBitmap holds the decoded
 * image until the upload succeeds and it replaces the shown avatar.
 */
package com.calrolio.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.disposables.Disposable;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.base.BaseActivity;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.user.UserSession;
import com.calrolio.util.AppInitializer;
import com.calrolio.util.ImageLoader;
import com.calrolio.util.PermissionHelper;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.BaseSubscriber;
import com.calrino.rx.RxSchedulers;
import com.soundcloud.android.crop.Crop;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 头像更换页面
 */
public class SettingChangeHeadActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Created in initViewsAndData with CAMERA as its only permission. Its onGranted callback calls
     * takePhoto again, which asks requestPermissions a second time before photoFile is set.
     */
    protected PermissionHelper permissionHelper;
    /**
     * Shows the current user's avatar when the screen opens, and the cropped bitmap after a
     * successful upload.
     */
    private ImageView headImageView;
    /**
     * Set only in takePhoto, after the permission check passes, and kept in the saved state while
     * the camera runs. The request code 0 result reads it, so a camera result has to come after
     * this assignment.
     */
    private File photoFile;
    /**
     * Decoded crop output, set in handleCropResult before the upload starts and read by the
     * success handler to update headImageView. It is null until a crop has been decoded.
     */
    private Bitmap croppedBitmap;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_setting_change_head;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        findView(R.id.act_change_head_take_pic).setOnClickListener(this);
        findView(R.id.act_change_head_take_photo).setOnClickListener(this);

        // The listener set below is the only route from a permission grant back into takePhoto.
        this.permissionHelper = new PermissionHelper(getContext());
        permissionHelper.addPermission(android.Manifest.permission.CAMERA);
        permissionHelper.setResultListener(new PermissionHelper.ResultListener() {
            @Override
            public void onGranted() {
                Logger.d("权限申请成功!");
                takePhoto();
            }

            @Override
            public void onDenied() {
                Logger.d("权限申请被拒绝!");
            }
        });

        this.headImageView = (ImageView) findView(R.id.act_change_head_iv);
        // With no current user no image load is started, so the view keeps whatever the layout
        // gives it.
        if (MyApplication.currentUser != null) {
            ImageLoader.loadImageWithErrorRes(getContext(), MyApplication.currentUser.getHeadUrl(), headImageView, R.drawable.ic_logo_default);
        }

        // Shared by the upload subscriptions, which pass it to both io_main and BaseSubscriber.
        loadingDialog = LoadingDialog.createOfType(getContext(), LoadingDialog.TYPE_UPLOAD_IMAGE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_change_head_take_pic:
                pickImageFromGallery();
                break;
            case R.id.act_change_head_take_photo:
                takePhoto();
                break;
        }
    }

    /** 从相册选取照片 */
    private void pickImageFromGallery() {
        // The gallery path needs no permission check here, unlike the camera path.
        Crop.pickImage(getContext());
    }

    /** 拍照 */
    private void takePhoto() {
        // When requestPermissions returns false, photoFile is left as it was and the flow resumes
        // only through the listener's onGranted.
        if (permissionHelper.requestPermissions()) {
            photoFile = AppInitializer.createPhotoFile(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so it can be put in the Bundle. The key must match the one read in
        // onRestoreInstanceState.
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target so the request code 0 branch can build its Uri. A missing
        // saved value gives null.
        photoFile = (File) savedInstanceState.getSerializable("photoFile");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must be forwarded, or the helper never fires onGranted or onDenied.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop.REQUEST_PICK and Crop.REQUEST_CROP are the request codes Crop.pickImage and
        // Crop.start use. Code 0 is the camera result.
        switch (requestCode) {
            // 拍照返回
            case 0:
                if (resultCode == RESULT_OK) {
                    // Crops the file the camera was pointed at. The result Intent is not read on
                    // this path, so data may be null here.
                    cropImage(Uri.fromFile(photoFile));
                }
                break;
            // 相册选图返回
            case Crop.REQUEST_PICK:
                // The picked Uri comes from data, so a null Intent is skipped even when the result
                // is RESULT_OK.
                if (resultCode == RESULT_OK && data != null) {
                    Uri sourcePath = data.getData();
                    cropImage(sourcePath);
                }
                break;
            // 裁剪返回
            case Crop.REQUEST_CROP:
                // Success and failure are both passed on, and handleCropResult tells them apart by
                // resultCode.
                handleCropResult(resultCode, data);
                break;
        }
    }

    /** 开始图片裁剪 */
    private void cropImage(Uri sourcePath) {
        try {
            // Every crop writes to the same cache file named cropped, so each new crop replaces
            // the previous one. asSquare fixes a 1:1 aspect ratio.
            Uri dstPath = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Crop.of(sourcePath, dstPath).asSquare().start(this);
        } catch (Exception e) {
            // A failure to start the crop is only printed, and the user sees no message.
            e.printStackTrace();
        }
    }

    /** 处理图片裁剪结果 */
    private void handleCropResult(int resultCode, Intent result) {
        try {
            if (resultCode == RESULT_OK) {
                Uri resultUri = Crop.getOutput(result);
                // Decodes the whole crop output into memory. The bitmap is kept so the avatar can
                // be updated after the upload.
                croppedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                // The saved copy, not the cache file, is what uploadHeadFile sends.
                File savedFile = AppInitializer.saveCroppedBitmap(getContext(), croppedBitmap);
                Logger.d("剪裁后的图片保存路径:" + savedFile.getPath());
                uploadHeadFile(savedFile);
            } else if (resultCode == Crop.RESULT_ERROR) {
                showToast(Crop.getError(result).getMessage());
            }
        } catch (Exception e) {
            // Any decode, save or upload-setup exception ends the flow, and its message is shown
            // as a toast.
            showToast(e.getMessage());
        }
    }

    /**
     * Sends two imgs[] form parts built from the same file body through uploadPictures, along with
     * the session JSON.
     */
    private void uploadHeadImage(File headFile) {
        String userSession = UserSession.getSessionJson();
        RequestBody sessionBody = RequestBody.create(MediaType.parse("application/json"), userSession);

        Map<String, RequestBody> mapBody = new HashMap<>();
        RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), headFile) ;
        mapBody.put("image\"; filename=\"head_icon2.jpg", file);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), headFile);
        MultipartBody.Part part1 = MultipartBody.Part.createFormData("imgs[]", headFile.getName(), requestBody);
        MultipartBody.Part part2 = MultipartBody.Part.createFormData("imgs[]", headFile.getName(), requestBody);
        MultipartBody.Part[] parts = new MultipartBody.Part[]{ part1, part2 };

        Disposable disposable = MyApplication.getApi().uploadPictures(parts, sessionBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new BaseSubscriber<String>(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        showUploadResult(s);
                    }

                    protected void showUploadResult(String response) {
                        Logger.d("上传头像 onHandleSuccess：" + response);
                        // A false return from handleResponse is taken as a normal reply, and then
                        // the data object is read. A missing resultInfo falls back to the default
                        // success text.
                        if (!ResponseHelper.handleResponse(getContext(), response)) {
                            JSONObject json = ResponseHelper.getData(response);
                            showToast(json.optString("resultInfo", "头像更新成功!"));
                            if (croppedBitmap != null) {
                                headImageView.setImageBitmap(croppedBitmap);
                            }
                            AppInitializer.refreshGallery(getContext());
                        }
                    }
                });

        addDisposable(disposable);
    }

    /**
     * Sends the file as a part map under a key that embeds a fixed filename, along with the
     * session JSON, through uploadPicture.
     */
    private void uploadHeadImageMultipart(File headFile) {
        String userSession = UserSession.getSessionJson();
        RequestBody sessionBody = RequestBody.create(MediaType.parse("application/json"), userSession);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), headFile);
        Map<String, RequestBody> mapBody = new HashMap<>();
        RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), headFile) ;
        mapBody.put("image\"; filename=\"head_icon2.jpg", file);

        Disposable disposable = MyApplication.getApi().uploadPicture(mapBody, sessionBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new BaseSubscriber<String>(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        showUploadResult(s);
                    }

                    protected void showUploadResult(String response) {
                        Logger.d("上传头像 onHandleSuccess：" + response);
                        if (!ResponseHelper.handleResponse(getContext(), response)) {
                            JSONObject json = ResponseHelper.getData(response);
                            showToast(json.optString("resultInfo", "头像更新成功!"));
                            if (croppedBitmap != null) {
                                headImageView.setImageBitmap(croppedBitmap);
                            }
                            AppInitializer.refreshGallery(getContext());
                        }
                    }
                });

        addDisposable(disposable);
    }

    /**
     * This is the sender that handleCropResult calls. It posts the saved file as a raw request
     * body with the session JSON, and on success shows the server message and swaps in
     * croppedBitmap. Unlike the other two senders, it does not call refreshGallery.
     */
    private void uploadHeadFile(File headFile) {
        String userSession = UserSession.getSessionJson();
        RequestBody sessionBody = RequestBody.create(MediaType.parse("application/json"), userSession);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), headFile);

        Disposable disposable = MyApplication.getApi().uploadPicture(requestBody, sessionBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new BaseSubscriber<String>(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        showUploadResult(s);
                    }

                    protected void showUploadResult(String response) {
                        Logger.d("上传头像 onHandleSuccess：" + response);
                        if (!ResponseHelper.handleResponse(getContext(), response)) {
                            JSONObject json = ResponseHelper.getData(response);
                            showToast(json.optString("resultInfo", "头像更新成功!"));
                            if (croppedBitmap != null) {
                                headImageView.setImageBitmap(croppedBitmap);
                            }
                        }
                    }
                });

        // Hands the subscription to the base class, which keeps it with the activity's other
        // disposables.
        addDisposable(disposable);
    }

}
