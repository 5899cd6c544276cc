/*
 * Static entry point of a crash-reporting SDK, keyed by package name. init stores a config map for
 * the package in GlobalConfig.configMap, and the set* methods write options into it, logging an
 * error when init has not created one. init also keeps the application context and moves FILE_PATH
 * to the app's files directory. Only when the current pid appears among the running processes does
 * it set up the crash switch, collectors and upload manager, then send cached records.
 * callBeforeNativeMethod snapshots device and app state as JSON for the native crash handler, and
 * the upload methods hand exceptions and logs to ReportSender.
 */
package com.baidu.crabsdk.lite;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.crabsdk.lite.collector.BatteryCollector;
import com.baidu.crabsdk.lite.collector.ChannelCollector;
import com.baidu.crabsdk.lite.collector.CpuStatCollector;
import com.baidu.crabsdk.lite.collector.DeviceIdCollector;
import com.baidu.crabsdk.lite.collector.HandlerCollector;
import com.baidu.crabsdk.lite.collector.LifecycleCollector;
import com.baidu.crabsdk.lite.collector.MemoryCollector;
import com.baidu.crabsdk.lite.collector.NetworkCollector;
import com.baidu.crabsdk.lite.collector.PageCollector;
import com.baidu.crabsdk.lite.collector.StorageCollector;
import com.baidu.crabsdk.lite.collector.SystemCollector;
import com.baidu.crabsdk.lite.collector.ThreadCollector;
import com.baidu.crabsdk.lite.collector.UserInfoCollector;
import com.baidu.crabsdk.lite.util.Codec;
import com.baidu.crabsdk.lite.util.Logger;
import com.baidu.crabsdk.lite.sender.CrashSwitch;
import com.baidu.crabsdk.lite.sender.NativeCrashHandler;
import com.baidu.crabsdk.lite.sender.ReportSender;
import com.baidu.crabsdk.lite.sender.UploadManager;

import java.net.Proxy;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crab SDK
 */

public class CrabLite {

    /**
     * Keys of the per-package config map: each set* method writes one of them, and init fills the
     * app key, package name and version entries.
     */
    public static final String SDK_APPKEY = "sdk_appkey";
    public static final String SDK_APPVC = "sdk_appvc";
    public static final String SDK_APPVN = "sdk_appvn";
    public static final String SDK_CHANNEL = "sdk_channel";
    public static final String SDK_DEBUG = "sdk_debug";
    public static final String SDK_DEVELOPNAME = "sdk_developname";
    public static final String SDK_IMEI = "sdk_imei";
    public static final String SDK_LOG = "sdk_log";
    public static final String SDK_PKGNAME = "sdk_pkgname";
    public static final String SDK_PRIVACY = "sdk_privacy";
    public static final String SDK_SCREENSHOT = "sdk_screenshot";
    public static final String SDK_WIFI = "sdk_wifi";
    public static final String SDK_UID = "sdk_uid";
    public static final String SDK_ALL_CRASH_LIMIT = "sdk_all_crash_limit";
    public static final String SDK_SAME_CRASH_LIMIT = "sdk_same_crash_limit";
    public static final String DOMAIN_URL = "domain_url";
    public static final String DOMAIN_PROXY = "domain_proxy";
    public static final String SDK_UPLOAD_IMMEDIATE = "sdk_upload_immediate";
    /**
     * Filled by initData; CURRENT_PNAME stays null when the pid is not found among the running
     * processes.
     */
    public static int CURRENT_PID;
    public static String CURRENT_PNAME;
    /**
     * Default value, used until init replaces it with the context's files directory.
     */
    public static String FILE_PATH = "/sdcard";
    public static String NDK_VERSION = "-1";
    /**
     * Set only by init, and only with a non-null context. callBeforeNativeMethod,
     * openNativeCrashHandler and uploadLogs read it without checking, while uploadException skips
     * its work while it is null.
     */
    private static Context mContext;

    /**
     * 記錄當前用戶狀態
     */
    public static void appLife(String pkg) {
        LifecycleCollector.recordAppLife(pkg);
        ReportSender.appLife(pkg);
    }

    /**
     * 执行NDK后的方法
     */
    public static void callAfterNativeMethod(String pkg) {
        try {
            // Any exception from the native handler is logged and swallowed, so the caller
            // continues.
            NativeCrashHandler.getInstance().afterNativeMethod(pkg);
        } catch (Exception e) {
            Logger.error(pkg, "callAfterNativeMethod error!");
        }
    }

    /**
     * 执行NDK前的方法
     */
    public static void callBeforeNativeMethod(String pkg) {
        try {
            // The current thread's stack is captured once and used both for the logged trace and
            // for the javaLine field.
            StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
            StringBuilder tempSB = new StringBuilder();
            if (stackElements != null && stackElements.length > 0) {
                for (int i = 0; i < stackElements.length; i++) {
                    // Frames 0 to 3 are dropped: a 6-frame stack keeps frames 4 and 5, each
                    // followed by a newline.
                    if (i >= 4) {
                        tempSB.append(stackElements[i]);
                        tempSB.append("\n");
                    }
                }
            }
            Logger.verbose(pkg, "java堆栈信息是：\n" + tempSB.toString());
            // Each collector is queried on the calling thread at the moment this method runs.
            JSONObject jo = new JSONObject();
            try {
                // Storage info falls back to N/A on failure, so the remaining fields are still
                // filled.
                String info = "N/A";
                try {
                    info = StorageCollector.getStorageInfo();
                } catch (Exception e) {
                    Logger.error(pkg, "StorageCollector in callBeforeNativeMethod Error!!", e);
                }
                jo.put("phoneTime", System.currentTimeMillis());
                jo.put("memInfo", MemoryCollector.getMemInfo());
                jo.put("networkInfo", NetworkCollector.getNetworkInfo(pkg).trim());
                jo.put("uname", UserInfoCollector.getUname(pkg));
                jo.put("uid", UserInfoCollector.getUid(pkg));
                jo.put("internalStorageInfo", info);
                jo.put("usersCustom", UserInfoCollector.getUsersCustom(pkg));
                jo.put("batteryRate", BatteryCollector.getBatteryRate(pkg));
                // With at least four frames this is frame 3, the last one dropped from errorTrace;
                // a 2-frame stack gives frame 1.
                jo.put("javaLine",
                        stackElements != null ? stackElements.length >= 4 ? stackElements[3] : stackElements[stackElements.length - 1] : "N/A");
                jo.put("errorTrace", tempSB.toString());
                jo.put("CUID", DeviceIdCollector.getCuid(pkg, mContext));
                jo.put("channel", ChannelCollector.getChannel(pkg));
                jo.put("myAppCPUStat", CpuStatCollector.getCpuStat(pkg));
                jo.put("curPage", PageCollector.getCurPage());
                jo.put("startupTime", PageCollector.getStartupTime());
                jo.put("pageHistory", PageCollector.getPageHistory());
                jo.put("logcat", "");
                jo.put("sysMemInfo", MemoryCollector.getSysMemInfo(pkg));
                jo.put("allThreadStacks", ThreadCollector.getAllThreadStacks());
            } catch (JSONException e) {
                // Keys added before the failure are kept, and the partly filled object is still
                // logged and sent below.
                Logger.error(pkg, "callBeforeNativeMethod JSON Format Error!!", e);
            }
            Logger.verbose(pkg, "传递的数据是：\n" + jo.toString());
            try {
                // The JSON text goes through Codec.encode before it reaches the native handler; an
                // encoding or native-call failure is logged without affecting the caller.
                String s = Codec.encode(jo.toString());
                NativeCrashHandler.getInstance().sendToNative(pkg, s);
            } catch (Exception e1) {
                Logger.error(pkg, "call native method nRequiredVarParams error!!", e1);
            }
        } catch (Exception e) {
            // Catches failures outside the inner try blocks, such as in stack capture or a
            // collector throwing something other than JSONException, so no Exception escapes to
            // the caller.
            Logger.error(pkg, "callBeforeNativeMethod error!", e);
        }
    }

    /**
     * Must run before the other calls for the same pkg. It creates that package's config map,
     * replacing any earlier map together with the options stored in it.
     */
    public static void init(Context application,
                            String appKey,
                            String pkg,
                            String appVersionName,
                            String appVersionCode
    ) {

        long initStartTime = System.currentTimeMillis();
        Logger.debug(pkg, "crablite init begin: " + initStartTime);

        HashMap<String, Object> configMap = new HashMap<>();
        configMap.put(SDK_APPKEY, appKey);
        configMap.put(SDK_PKGNAME, pkg);
        configMap.put(SDK_APPVN, appVersionName);
        configMap.put(SDK_APPVC, appVersionCode);
        // The map is registered before the context check, so set* calls for this pkg still work
        // when init aborts on a null context.
        GlobalConfig.configMap.put(pkg, configMap);

        // A null context returns here, leaving mContext, FILE_PATH and GlobalConfig.initializing
        // unchanged.
        if (application == null) {
            Logger.error(pkg, "crab init error caused by applcation null value");
            return;
        } else {
            mContext = application;
        }
        // FILE_PATH is shared by every package, so the last init wins.
        FILE_PATH = mContext.getFilesDir().getAbsolutePath();


        /**Print File Path**/
        Logger.debug(pkg, "FILE_PATH IS : " + FILE_PATH);

        initData(pkg, mContext);

        long initEndTime = System.currentTimeMillis();
        // initializing is cleared even when initData returned early for a process that was not
        // found in the running list.
        GlobalConfig.initializing = false;

        Logger.error(pkg, "crab init end: " + initEndTime + ", cost: " + (initEndTime - initStartTime) + "ms");


    }

    /**
     * 初始化收集器
     */
    private static void initCollector(String pkg, Context context) {
        //apm
        LifecycleCollector.init(context);
        HandlerCollector.init(pkg, context);

        //info
        BatteryCollector.init(pkg, context);
        SystemCollector.init();
        MemoryCollector.init(context);
        UserInfoCollector.init(context);
        NetworkCollector.init(context);
        PageCollector.init(pkg, context);
    }

    /**
     * 初始化上传控制器
     */
    private static void initCrashSwitch(String pkg, Context context) {
        CrashSwitch.init(pkg, context);
    }

    /**
     * 初始化日志接口
     */
    private static void initData(String pkg, Context context) {

        // 检查init中可能会被调用几次的一些数据, 比如CURRENT_PID之类的
        CURRENT_PID = android.os.Process.myPid();

        // Reads mContext for the package name, so it relies on init having set it; when called
        // from init, context and mContext are the same object.
        Logger.info(pkg, "CrabSDK.init from " + mContext.getPackageName() + " with pid " + CURRENT_PID);

        // 根据pid判断是否是sdk初始化的前端进程，只有前端初始化后才进行缓存日志的发送
        // 记录前台进程标志位，只允许前台进程上传缓存的崩溃
        boolean isForeGround = false;
        // The running-process list is searched for this pid to find the process name; a null or
        // empty list leaves isForeGround false and skips the rest of the setup.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos == null || infos.size() == 0) {
            Logger.info(pkg, "getRunningAppProcesses error!!");
        } else {
            for (ActivityManager.RunningAppProcessInfo proc : infos) {
                if (proc.pid == CURRENT_PID) {
                    CURRENT_PNAME = proc.processName;
                    isForeGround = true;
                    // Logs whether the matched process name equals the app package (main process)
                    // or differs from it (sub process).
                    Logger.info(pkg, (proc.processName.equals(context.getPackageName()) ? "Main process " : "Sub process ") + proc.processName + ".");
                    break;
                }
            }
        }
        // From here on, setup runs only in a matched process, in this order: crash switch,
        // collectors, upload manager, then uploadRecord, which queries the crash switch set up
        // first.
        if (!isForeGround) {
            // 只允许前台进程执行发送缓存数据
            return;
        }

        // init开关
        initCrashSwitch(pkg, context);
        // init收集器，二阶行为（异常，log绑定）中需要用到数据
        initCollector(pkg, context);
        // init上传器
        UploadManager.getInstance().init(context);

        // 首次上传
        uploadRecord(pkg,
                context);

    }

    /**
     * Activity onPause时调用
     */
    public static void onPause(String actName, Context context) {
        // Forwarded to LifecycleCollector with the activity name; onResume below mirrors it.
        LifecycleCollector.onPause(actName, context);
    }

    /**
     * Activity onResume时调用
     */
    public static void onResume(String actName, Context context) {
        LifecycleCollector.onResume(actName, context);
    }

    /**
     * 开启native崩溃捕获
     */
    public static void openNativeCrashHandler(String pkg) {
        // Uses mContext, so it depends on an earlier successful init. The native handler is opened
        // before ReportSender is told that native crashes are enabled.
        NativeCrashHandler.create(mContext).open(pkg);
        ReportSender.enableNativeCrash(pkg, mContext);
    }

    public static void setAppId(String pkg, String sdk_appkey) {
        if (!TextUtils.isEmpty(sdk_appkey)) {
            // Non-empty values longer than 512 characters are cut to their first 512; empty or
            // null values are ignored.
            if (sdk_appkey.length() > 512) {
                sdk_appkey = sdk_appkey.substring(0, 512);
            }
            // the id replaces the app key that init stored
            HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
            if (map == null) {
                Logger.error(pkg, "sdk config map is null, please check your pkgName!");
            } else {
                map.put(SDK_APPKEY, sdk_appkey);
            }
        }
    }

    private static void setChannel(String pkg, String sdk_channel) {
        // All map-based setters share this shape: look up the package's map created by init and
        // store the value, or log an error and drop the value when init has not run for that pkg.
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(SDK_CHANNEL, sdk_channel);
        }
    }

    public static void setCollectScreenshot(String pkg, boolean sdk_screenshot) {
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(SDK_SCREENSHOT, sdk_screenshot);
        }
    }

    private static void setDebugAnrExpUrl(String debugAnrExpUrl) {
        GlobalConfig.anrExpUrl = debugAnrExpUrl;
    }

    private static void setDebugCrashUrl(String debugCrashUrl) {
        GlobalConfig.crashUrl = debugCrashUrl;
    }

    public static void setDebugMode(String pkg, boolean sdk_debug) {
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(SDK_DEBUG, sdk_debug);
        }
    }

    public static void setDeveloperName(String pkg, String developerName) {
        if (!TextUtils.isEmpty(developerName)) {
            // The name is written to a global shared by all packages even when the package map is
            // missing; empty values change nothing.
            GlobalConfig.developerName = developerName;
            HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
            if (map == null) {
                Logger.error(pkg, "sdk config map is null, please check your pkgName!");
            } else {
                map.put(SDK_DEVELOPNAME, developerName);
            }
        }
    }

    public static void setEnableLog(String pkg, boolean sdk_log) {
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(SDK_LOG, sdk_log);
        }
    }

    public static void setImeiCatched(String pkg, boolean sdk_imei) {
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(SDK_IMEI, sdk_imei);
        }
    }

    private static void setIsOnline(boolean isOnline) {
        GlobalConfig.isOnline = isOnline;
    }

    public static void setSendPrivacyInformation(String pkg, boolean sdk_privacy) {
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(SDK_PRIVACY, sdk_privacy);
        }
    }

    public static void setUid(String pkg, String uid) {
        if (!TextUtils.isEmpty(uid)) {
            // As in setDeveloperName, the uid goes into a global first, then into the package map
            // when one exists.
            GlobalConfig.uid = uid;
            HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
            if (map == null) {
                Logger.error(pkg, "sdk config map is null, please check your pkgName!");
            } else {
                map.put(SDK_UID, uid);
            }
        }
    }

    public static void setUploadCrashOnlyWifi(String pkg, boolean sdk_wifi) {
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(SDK_WIFI, sdk_wifi);
        }
    }

    public static void setUploadDataDomain(String pkg, String url) {
        // The domain is stored globally before the map lookup and without an emptiness check, so
        // null replaces any earlier domain.
        GlobalConfig.uploadDomain = url;

        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(DOMAIN_URL, url);
        }
    }

    public static void setUploadDataProxy(String pkg, Proxy proxy) {
        // Follows the same pattern as setUploadDataDomain: the global proxy is set
        // unconditionally, including to null.
        GlobalConfig.uploadProxy = proxy;

        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(DOMAIN_PROXY, proxy);
        }
    }

    public static void setUploadImmediately(String pkg, boolean sdk_upload_immediate) {
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(SDK_UPLOAD_IMMEDIATE, sdk_upload_immediate);
        }
    }

    public static void setUploadLimitOfCrashInOneday(String pkg, int sdk_all_crash_limit) {
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            // The limit is stored as given; no range check is made here, so zero or negative
            // values pass through.
            map.put(SDK_ALL_CRASH_LIMIT, sdk_all_crash_limit);
        }
    }

    public static void setUploadLimitOfSameCrashInOneday(String pkg, int sdk_same_crash_limit) {
        HashMap<String, Object> map = GlobalConfig.configMap.get(pkg);
        if (map == null) {
            Logger.error(pkg, "sdk config map is null, please check your pkgName!");
        } else {
            map.put(SDK_SAME_CRASH_LIMIT, sdk_same_crash_limit);
        }
    }

    public static void setUserName(String pkg, String userName) {
        if (!TextUtils.isEmpty(userName)) {
            // Empty or null names are ignored; otherwise the name goes straight to
            // UserInfoCollector.
            UserInfoCollector.setUserName(pkg, userName);
        }
    }

    /**
     * 上传单个自定义kv
     */
    public static void setUsersCustomKV(String pkg, String name, String param) {
        // Both name and value must be non-empty. The pair is put into the map that
        // UserInfoCollector returns for pkg, and the whole map is then saved through the map
        // overload.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(param)) {
            HashMap<String, String> usersCustomMap = UserInfoCollector.getUsersCustomMap(pkg);
            usersCustomMap.put(name, param);
            setUsersCustomKV(pkg, usersCustomMap);
        }
    }

    /**
     * 上传自定义kv
     */
    public static void setUsersCustomKV(String pkg, HashMap<String, String> KV) {
        // A null map is ignored; a non-null one is passed as a whole to
        // UserInfoCollector.saveUsersCustom.
        if (KV != null) {
            UserInfoCollector.saveUsersCustom(pkg, KV);
        }
    }

    /**
     * 上传try cache的捕获数据
     */
    public static void uploadException(String pkg, Throwable tr) {
        // Calls made before a successful init, or with a null throwable, are dropped without
        // logging.
        if (tr != null && mContext != null) {

            ReportSender.uploadException(pkg, tr, mContext);
        }
    }

    /**
     * 上传日志
     */
    public static void uploadLogs(String pkg, String logName, OnUploadFilesCallback callback) {
        // The log name is trimmed before use. mContext is passed as is, so a call made before init
        // passes null to ReportSender.
        if (logName == null || callback == null) {
            Logger.error(pkg, "Filepath or callback is null!");
        } else {
            ReportSender.uploadLogs(pkg, mContext, logName.trim(), callback);
        }
    }

    /**
     * 上传本地缓存的crash数据
     */
    private static void uploadRecord(String pkg, Context context) {
        // Cached crash records are uploaded only when CrashSwitch reports that uploading is
        // enabled for pkg.
        if (CrashSwitch.isUploadEnabled(pkg)) {
            ReportSender.uploadCachedRecords(pkg, context);
        }
    }

}
