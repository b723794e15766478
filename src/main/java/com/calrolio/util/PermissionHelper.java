/*
 * Checks a list of runtime permissions, asks the system for them when any is missing, and reports
 * the outcome through ResultListener. Callers add permissions, call requestPermissions, and must
 * forward the activity's onRequestPermissionsResult here, since the answer arrives there later. A
 * denial with rationale still allowed reports onDenied; a denial where rationale is no longer
 * shown opens a non-cancelable dialog leading to the app's settings page. The dialog field keeps
 * the last dialog so the next request or dialog dismisses it first.
 */
package com.calrolio.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * The result handler ignores callbacks carrying any other request code.
     */
    private static final int REQUEST_CODE = 123;
    private Activity activity;
    private ArrayList<String> permissions;
    private AlertDialog dialog;
    private ResultListener resultListener;

    public interface ResultListener {
        void onGranted();

        void onDenied();
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        this.permissions = new ArrayList<>();
    }

    /**
     * Duplicates are kept; permissions accumulate across calls and are never removed.
     */
    public PermissionHelper addPermission(String permission) {
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        System.out.println("" + permission);
        permissions.add(permission);

        return this;
    }

    public PermissionHelper addPermissions(String[] ps) {
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        Collections.addAll(permissions, ps);
        for (String s : ps) {
            System.out.println(s);
        }

        return this;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        Logger.d("mResultListener == null?" + (this.resultListener == null));
    }

    public boolean requestPermissions() {
        // Returns true when everything is granted or nothing was added; otherwise starts the
        // system request and returns false. Below Android M allPermissionsGranted is always true,
        // so no request is made.
        if (!allPermissionsGranted() && !(permissions == null || permissions.size() == 0)) {
            requestMissing(permissions);
            return false;
        } else {
            return true;
        }
    }

    private void requestMissing(ArrayList<String> missing) {
        if (missing == null || missing.size() == 0) {
            return;
        }

        if (dialog != null) {
            dialog.dismiss();
        }
        // The whole list passed in is requested, including entries already granted.
        String[] p = missing.toArray(new String[missing.size()]);
        ActivityCompat.requestPermissions(activity, p, REQUEST_CODE);
    }

    private void showSettingsDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("应用缺少必要的权限!请点击确定打开设置授予权限!");
        // Cancel reports denial; setCancelable(false) leaves the two buttons as the only way to
        // close the dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (resultListener != null) {
                    resultListener.onDenied();
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's detail page in system settings; no listener method is called on
                // this path.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + PackageUtils.getPackageName(activity));
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        builder.setCancelable(false);//点击屏幕dialog不消失
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 每个权限均已授予或需要显示解释时返回true,
     * 存在未授予且不再显示解释的权限时返回false
     */
    private boolean shouldSkipRationale(Activity activity, ArrayList<String> missingPermissions) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : missingPermissions) {
                boolean shouldShow = activity.shouldShowRequestPermissionRationale(permission);
                boolean hasPermission = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                Logger.d("shouldShowRequestPermissionRationale permission:" + permission + "" + shouldShow + ",isGranted=" + hasPermission);
                if (!shouldShow && !hasPermission) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Acts only for the matching code on Android M or later; otherwise no listener method
            // is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String denegedPermission = null;
                //查找第一个被拒绝的权限
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denegedPermission = permissions[i];
                        break;
                    }
                }
                if (!TextUtils.isEmpty(denegedPermission)) {
                    Logger.d("存在被拒绝权限:" + denegedPermission);
                } else {
                    Logger.d("所有权限均已授权!");
                }

                if (!TextUtils.isEmpty(denegedPermission)) {
                    boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(denegedPermission);
                    //不再显示解释时引导用户到设置页授予权限
                    if (!shouldShowRequestPermissionRationale) {
                        showSettingsDialog();
                    } else {
                        if (resultListener != null) {
                            resultListener.onDenied();
                        }
                    }

                } else if (grantResults.length > 0) {
                    if (resultListener != null) {
                        resultListener.onGranted();
                    }
                }
            }
        }
    }

    /**
     * 所有需要的权限均已授予
     */
    private boolean allPermissionsGranted() {
        // Checks each permission with checkSelfPermission and returns false at the first one not
        // granted; an empty list counts as granted.
        if (permissions == null) {
            permissions = new ArrayList<>();
        }

        for (String permission : permissions) {
            System.out.println("" + permission);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null && permissions.size() != 0) {
                boolean granted = true;
                for (String p : permissions) {
                    int permissionResult = ContextCompat.checkSelfPermission(activity, p);
                    granted = permissionResult == PackageManager.PERMISSION_GRANTED;
                    if (!granted) {
                        System.out.println("" + p + "");
                        return false;
                    }
                    System.out.println("" + p + "");
                }
                return true;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
