/*
 * Sets up the app process and offers shared services to the rest of the code. When the process
 * name ends with the package name, onCreate builds the static extras map and the Activity
 * registry, publishes the singleton, then configures logging, Retrofit, other initialisers, the
 * database, analytics, sharing and crash reporting in a fixed order. Static getters reach the
 * Retrofit manager and API through getInstance. The area lists are loaded lazily from AreaDao by
 * synchronized getters that share this object's lock with the background reload thread. A
 * name-to-Activity map lets callers finish every screen, or every screen but one, before the
 * process exits.
 */
package com.calrolio;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.orhanobut.logger.AndroidLogAdapter;
import com.calrolio.net.ApiService;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.ui.user.UserSession;
import com.calrolio.util.AppInitializer;
import com.calrolio.util.AppUtils;
import com.calrolio.util.PackageUtils;
import com.calrolio.helper.area.AreaDao;
import com.calrolio.helper.area.DatabaseHelper;
import com.calrolio.util.area.model.CityInfo;
import com.calrino.rx.RetrofitManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {

    public static AppUpdater currentUser;
    private static final String TAG = "MyApplication";

    /**
     * Static, unsynchronized and shared by every caller of putExtra and takeExtra; it is created
     * lazily if either runs before onCreate.
     */
    private static Map<String, Object> extras;
    private Map<String, Activity> activities;
    public static MyApplication instance;

    //定义全局变量
    public ArrayList<CityInfo> items = new ArrayList<>();
    //二维
    public ArrayList<ArrayList<CityInfo>> groups = new ArrayList<>();
    //三维
    public ArrayList<ArrayList<ArrayList<CityInfo>>> nestedGroups = new ArrayList<>();

    // Retrofit管理类
    private RetrofitManager retrofitManager;


    @Override
    public void onCreate() {
        super.onCreate();

        // 只能在主进程中初始化

        String currentProcName = PackageUtils.getProcessName(this);
        Log.d(TAG,"进程名："+currentProcName);
        // onCreate runs in every process of the app. Only a process named like "com.calrolio"
        // matches here; "com.calrolio:push" does not. Other processes leave extras, activities and
        // instance unset.
        if (currentProcName.endsWith(AppConfig.PACKAGE_NAME)) {

            // Replacing extras here drops anything a caller put before onCreate ran.
            extras = new HashMap<>();
            activities = new HashMap<>();
            // Setting instance here makes getInstance return the framework-created Application
            // instead of building a bare one through the constructor.
            MyApplication.instance = this;
            // Runs first so that every later Logger call goes through the adapter added there,
            // which drops all output.
            initLogger();

            // 初始化 Retrofit，在其他App初始化之前初始化
            initRetrofit(this);
            // 初始化其他
            AppInitializer.init(this);

            // 初始化 DataStore
            initDataStore(this);

            initReserved();
            initUmeng();
            initBugly();

            // 预加载配置
            OptionConfig.preloadConfig();
        }
    }

    /**
     * 初始化 Bugly，捕获异常
     */
    private void initBugly() {
        Beta.enableHotfix = false;
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        String channel = AppUtils.getChannel(this);
        strategy.setAppChannel(channel);

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);


        // 设置当前登录的用户
        if (UserSession.isLoggedIn()) {
            CrashReport.setUserId(UserSession.getUserId());
        }
    }

    private void initUmeng() {
        com.umeng.analytics.MobclickAgent.setScenarioType(this, com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);
        Config.DEBUG = false;
        UMShareAPI.get(this);

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com/sina2/callback");

        Logger.d("友盟分享SDK版本:6.4.5");
    }

    private void initReserved() {
        // 预留其他的初始化操作
    }

    /**
     * This returns at once. Until the thread finishes, a caller of getItems, getGroups or
     * getNestedGroups waits for it.
     */
    public void reloadItems(){
        // The thread takes the same monitor as the synchronized getters, so any getter call waits
        // until all three lists are refilled. The getters re-enter that lock on the same thread,
        // which Java monitors allow, so the thread does not deadlock.
        new Thread() {
            @Override
            public void run() {
                synchronized (MyApplication.this) {
                    // getXxx() 在列表为空时会直接填充对应的字段
                    items.clear();
                    // Clearing the list first makes its size 0, so getItems sees it as empty and
                    // queries AreaDao again.
                    getItems();
                    groups.clear();
                    getGroups();
                    nestedGroups.clear();
                    getNestedGroups();
                }
            }
        }.start();
    }

    //获取一级
    public synchronized ArrayList<CityInfo> getItems(){
        // The list counts as loaded once it is non-empty; if findProvinces returns nothing, every
        // call repeats the query. The returned object is the live field, so a caller who keeps it
        // can later see it cleared and refilled by reloadItems.
        if(items.size()==0){
            AreaDao areaDao = new AreaDao();
            items.addAll(areaDao.findProvinces());
            // A new AreaDao is opened and closed for each load, so no connection stays open
            // between calls.
            areaDao.close();
        }
        return items;
    }
    //获取二级
    public synchronized ArrayList<ArrayList<CityInfo>> getGroups(){
        if(groups.size()==0){
            AreaDao areaDao = new AreaDao();
            groups.addAll(areaDao.findCityGroups());
            areaDao.close();
        }
        return groups;
    }
    //获取三级
    public synchronized ArrayList<ArrayList<ArrayList<CityInfo>>> getNestedGroups(){
        if(nestedGroups.size()==0){
            AreaDao areaDao = new AreaDao();
            nestedGroups.addAll(areaDao.findDistrictGroups());
            areaDao.close();
        }
        return nestedGroups;
    }

    /**
     * 初始化数据库
     *
     * @param application 应用
     */
    private void initDataStore(Application application) {

        DatabaseHelper.init(application);

    }


    private void initRetrofit(Application application) {
        // The manager is built with ApiService.class, which is why getApi can cast obtainApi's
        // result to ApiService.
        retrofitManager = RetrofitManager.init(application, ApiService.class, UserSession.getTokenStore());
    }

    public static RetrofitManager getRetrofitManager() {
        // Needs onCreate to have run in the main process, since only there is retrofitManager
        // assigned on the instance that getInstance returns.
        return getInstance().retrofitManager;
    }

    public static ApiService getApi() {
        return (ApiService) getInstance().retrofitManager.obtainApi();
    }

    /**
     * 初始化日志
     *
     */
    private void initLogger() {
        // This adapter answers false for every priority and tag.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }


    public static void putExtra(String key, Object value) {
        if (extras == null)
            extras = new HashMap<>();
        // A second put with the same key replaces the earlier value.
        extras.put(key, value);
    }

    /**
     * extra只参与了临时数据的读取，读取后可通过clean清除，释放内存
     *
     * @param key   键
     * @param clean 是否清除
     * @return 键对应的值
     */
    public static Object takeExtra(String key, boolean clean) {
        // A missing map is created and the call returns null; a stored null value and a missing
        // key also both return null.
        if (extras == null) {
            extras = new HashMap<>();
            return null;
        }
        Object ret = extras.get(key);
        // With clean true the value is read once: after putExtra("k", v), takeExtra("k", true)
        // returns v and a second call returns null.
        if (clean) {
            extras.remove(key);
        }
        return ret;
    }


    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            // Only reached when onCreate has not set instance; the object built here is not
            // attached by the framework.
            instance = new MyApplication();
        }

        return instance;
    }


    /**
     * 添加Activity 容器中
     */
    public void addActivity(String activityName, Activity act) {
        if (activities == null)
            activities = new HashMap<>();
        // Putting under a name already present replaces the old Activity without finishing it.
        activities.put(activityName, act);
    }

    /**
     * 获取Activity总数
     */
    public int getActivityCount() {
        if (activities == null)
            activities = new HashMap<>();
        return activities.size();
    }

    /**
     * 从容器中移除指定的Activity
     */
    public void removeActivity(String activityName) {
        if (activities == null)
            activities = new HashMap<>();
        activities.remove(activityName);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void finishAllActivities() {
        if (activities == null)
            activities = new HashMap<>();
        // finish only asks each Activity to close; entries stay in the map until removeActivity is
        // called, and null values are skipped.
        for (Map.Entry<String, Activity> entrySet : activities.entrySet()) {
            Activity activity = entrySet.getValue();
            if (activity != null)
                activity.finish();
        }
    }

    /**
     * @return 当前活动中Activity的个数
     */
    public int countActivities() {
        // Gives the same count as getActivityCount, but returns 0 without creating the map.
        if (activities == null)
            return 0;
        return activities.size();
    }

    /**
     * 关闭除了mianActivity之外所有的Activity
     */
    public void finishActivitiesExcept(String mainActivityName) {
        if (activities == null)
            activities = new HashMap<>();
        // A null name means no Activity is kept, so every one is finished.
        if (mainActivityName == null)
            this.finishAllActivities();
        else {
            for (Map.Entry<String, Activity> entrySet : activities.entrySet()) {
                Activity activity = entrySet.getValue();
                if (!mainActivityName.equals(entrySet.getKey()) && activity != null)
                    activity.finish();
            }
        }
    }

    /**
     * APP退出
     */
    public void exitApp() {
        try {
            this.finishAllActivities();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Because it sits in finally, the process exits even when finishing an Activity
            // throws; the stack trace is printed first.
            System.exit(0);
        }
    }


    @Override
    public void onTerminate() {
        // exitApp ends the process through System.exit, which does not return normally, so the
        // next line is not reached.
        exitApp();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }
}
