/*
 * Static helpers for app metadata, keyboard control, intents to outside apps, installed-package
 * queries and bank-card number entry. Two of them keep state: the version check stores it in a
 * preferences file, and the card formatter keeps it in the text watcher attached to an EditText.
 */
package com.calrolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calrolio.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用相关的常用方法
 */
public class AppUtils {

    /** 共享的屏幕参数，由调用方填充后读取 */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    private static final String PREFS_NAME = "app_version";
    private static final String KEY_VERSION_CODE = "last_version_code";
    private static final String KEY_CHANNEL = "UMENG_CHANNEL";

    /**
     * 当前版本是否第一次运行。返回 true 时即记下当前版本，同一版本之后的调用都返回 false。
     */
    public static boolean isFirstRunForVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored code defaults to 0 when none was saved. Example: with 3 stored and
        // VERSION_CODE 4, the call saves 4 and returns true; the next call sees 4 and returns
        // false.
        if (prefs.getInt(KEY_VERSION_CODE, 0) == AppConfig.VERSION_CODE) {
            return false;
        }
        prefs.edit().putInt(KEY_VERSION_CODE, AppConfig.VERSION_CODE).apply();
        return true;
    }

    /**
     * 渠道名，取自清单的 meta-data UMENG_CHANNEL，没有时返回空串
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(KEY_CHANNEL) != null) {
                // String.valueOf turns a number-valued meta-data entry into its decimal text.
                return String.valueOf(metaData.get(KEY_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the call lands here and the method returns
            // "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still identifies the window
            // whose keyboard should be hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 切换软键盘的显示与隐藏
     */
    public static void toggleKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static int getScreenWidth(Context context) {
        // Width of the display in its current orientation, in pixels.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 打开拨号界面，号码已填好
     *
     * @param phoneNum 电话号码
     */
    public static void openDialer(Context context, String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        context.startActivity(intent);
    }

    /**
     * 给定包名的应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开与给定QQ号的聊天
     */
    public static void openQqChat(Context context, String qq) {
        // The number is appended unencoded as the uin query parameter. startActivity throws
        // ActivityNotFoundException when no installed app handles the scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        context.startActivity(intent);
    }

    /**
     * 输入时每4位插入一个空格，如 6222 0212 3456 7890
     */
    public static void addBankCardSpacing(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Set while the watcher rewrites the text, because s.replace calls afterTextChanged
            // again and that nested call must return at once.
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String text = s.toString();
                String raw = text.replace(" ", "");
                StringBuilder spaced = new StringBuilder();
                for (int i = 0; i < raw.length(); i++) {
                    // A space goes before every fourth character from the start: for raw "622202",
                    // spaced is "6222 02".
                    if (i > 0 && i % 4 == 0) {
                        spaced.append(' ');
                    }
                    spaced.append(raw.charAt(i));
                }
                // Text that is already spaced correctly is left as it is.
                if (spaced.toString().equals(text)) {
                    return;
                }
                // 光标前的字符数（不含空格）在格式化前后保持不变
                int cursor = editText.getSelectionEnd();
                // Example: typing the fifth digit gives "62220" with the cursor at 5, so
                // charsBefore is 5. With no selection (-1), all raw characters count.
                int charsBefore = cursor < 0 ? raw.length()
                        : text.substring(0, Math.min(cursor, text.length())).replace(" ", "").length();
                formatting = true;
                s.replace(0, s.length(), spaced);
                formatting = false;
                // 光标放回同样多的字符之后；金额这类只收数字的输入框会滤掉空格
                int position = 0;
                // Walks the new text past charsBefore non-space characters. In "6222 0" the fifth
                // digit sits at index 5, so the cursor goes to 6, just after it. The length bound
                // stops the walk if a filter dropped characters.
                for (int seen = 0; seen < charsBefore && position < s.length(); position++) {
                    if (s.charAt(position) != ' ') {
                        seen++;
                    }
                }
                editText.setSelection(position);
            }
        });
    }

    /**
     * 已安装的非系统应用
     */
    public static List<PackageInfo> getNonSystemPackages(Context context) {
        List<PackageInfo> result = new ArrayList<>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result.add(info);
            }
        }
        return result;
    }
}
