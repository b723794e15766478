package com.calrolio.ui.requirementbook.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.area.model.CityInfo;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.BaseSubscriber;
import com.calrino.rx.RxManager;
import com.calrino.rx.RxSchedulers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Option lists for the requirement-book forms, held as one JSON object keyed by field. Each entry
 * is an object with "name" and "value". The object is cached in memory and stored in the private
 * file optionConfig.txt.
 */
public class OptionConfig {
    private static final String FILE_NAME = "optionConfig.txt";
    private static JSONObject cache = null;

    interface ConfigCallback {
        void onLoaded();
    }

    public static void preloadConfig() {
        // Reads the file on a new thread. getOptions reads the file itself if the cache is still
        // null when it is called.
        Thread thread = new Thread() {
            @Override
            public void run() {
                cache = readConfig();
            }
        };
        thread.start();
    }

    public static List<BottomOptionDialog.OptionItem> getOptions(final String key) {
        final List<BottomOptionDialog.OptionItem> options = new ArrayList<>();

        if (cache == null) {
            cache = readConfig();
        }
        // readConfig never returns null. An empty object means the file was missing, unreadable or
        // held empty JSON, and it triggers a fetch from the server.
        if (cache.length() == 0) {
            // In this branch the list is returned before the request finishes. Items are added to
            // it only later, in onLoaded, and not at all if the request fails or returns no data.
            refreshConfigWithCallback(MyApplication.getInstance(), new ConfigCallback() {
                @Override
                public void onLoaded() {
                    JSONArray array = cache.optJSONArray(key);
                    if (array == null) {
                        array = new JSONArray();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            options.add(new BottomOptionDialog.OptionItem(object.optString("name"), object.optString("value")));
                        }
                    }
                }
            });
        } else {
            // A missing key yields an empty list, and array entries that are not objects are
            // skipped.
            JSONArray array = cache.optJSONArray(key);
            if (array == null) {
                array = new JSONArray();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    options.add(new BottomOptionDialog.OptionItem(object.optString("name"), object.optString("value")));
                }
            }
        }
        return options;
    }


    public static String getOptionLabel(List<BottomOptionDialog.OptionItem> optionItems, String value) {
        // Unset values ("", "0", "请选择") and values with no matching option all show "请选择". A null
        // list counts as empty.
        if (TextUtils.isEmpty(value) || "0".equals(value) || "请选择".equals(value)) {
            return "请选择";
        }

        if (optionItems == null) {
            optionItems = new ArrayList<>();
        }

        for (BottomOptionDialog.OptionItem optionItem : optionItems) {
            if (value.equals(optionItem.getValue())) {
                return optionItem.getName();
            }
        }
        return "请选择";
    }

    public static void refreshConfig(Context context) {
        refreshConfigWithCallback(context, null);
    }

    public static void refreshConfigWithCallback(final Context context, final ConfigCallback callback) {
        RxManager.add("Config", MyApplication.getApi().getLoanConfig()
                .compose(RxSchedulers.io_main(context))
                .subscribeWith(new BaseSubscriber(context) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleResult((String) o);
                    }

                    protected void handleResult(String s) {
                        Logger.d("刷新结果:" + s);
                        JSONObject data = ResponseHelper.getData(s);
                        // Only a non-empty data object is written, replacing the file. The
                        // callback runs only after that write and never for empty data.
                        if (data != null && data.length() != 0) {
                            saveData(MyApplication.getInstance(), data.toString());
                            cache = data;
                            if (callback != null) {
                                callback.onLoaded();
                            }
                        }
                    }
                }));
    }

    public static void refreshConfigWithDialog(Activity activity) {
        // Same request as refreshConfigWithCallback, but a loading dialog is shown while it runs
        // and there is no callback.
        final LoadingDialog loadingDialog = LoadingDialog.createOfType(activity, LoadingDialog.TYPE_UPDATE_CONFIG);
        RxManager.add("Config", MyApplication.getApi().getLoanConfig()
                .compose(RxSchedulers.io_main(activity, loadingDialog))
                .subscribeWith(new BaseSubscriber(activity, loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleResult((String) o);
                    }

                    protected void handleResult(String s) {
                        Logger.d("刷新结果:" + s);
                        JSONObject data = ResponseHelper.getData(s);
                        if (data != null && data.length() != 0) {
                            saveData(MyApplication.getInstance(), data.toString());
                            cache = data;
                        }
                    }
                }));
    }

    /**
     * Returns the position of the city whose id, as text, equals cityId. A null or empty cityId
     * and a failed search both return 0, the same as a match at index 0. hotCities may be null
     * only when cityId is empty.
     */
    public static int indexOfCity(ArrayList<CityInfo> hotCities, String cityId) {
        int result = 0;
        if (!TextUtils.isEmpty(cityId)) {
            for (int i = 0; i < hotCities.size(); i++) {
                if (cityId.equals(hotCities.get(i).getCode() + "")) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Save data to file
     */
    public static void saveData(Context context, String data) {
        try {
            // MODE_PRIVATE replaces the whole file on each save.
            FileOutputStream fos = context.openFileOutput(FILE_NAME,
                    Context.MODE_PRIVATE);// MODE_PRIVATE：覆盖内容,
            // MODE_APPEND：追加
            fos.write(data.getBytes());
            fos.close();
        } catch (Exception e) {
            Logger.d("saveData exception:" + e.getMessage());
        }
    }

    /**
     * Read data from file
     */
    public static JSONObject readConfig() {
        // Any failure, including a missing file or invalid JSON, is logged and gives an empty
        // JSONObject, never null.
        try {
            FileInputStream fis = MyApplication.getInstance().openFileInput(FILE_NAME);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
            fis.close();
            String data = bos.toString();
            return new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("readData exception:" + e.getMessage());
        }
        return new JSONObject();
    }

}
