/*
 * Builds telemetry events and sends them through an injected ReportLibInterface, keyed by numeric
 * command ids. Every event goes through pack, which turns the caller's pairs or map into strings
 * and adds the shared common fields and a "tm" timestamp. Some events are throttled using
 * timestamps kept in an InterProcessStorage store. init must run first: it fills the common
 * fields, configures ReportLib, registers a connectivity receiver that flushes cached reports, and
 * starts an hourly start report. The public reportXxx methods are thin wrappers that choose a
 * command id, a throttle mode and the field names.
 */
package com.baidu.hive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.common.DebugUtil;
import com.baidu.common.Utility;
import com.baidu.common.file.InterProcessStorage;
import com.baidu.common.log.BDLog;
import com.baidu.common.plugin.PluginInformer;
import com.baidu.common.process.ProcessUtil;
import com.baidu.common.sys.ShellUtil;
import com.baidu.reportlib.lib.ReportLib;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Process-wide singleton with a private constructor; callers reach it through getInstance, and its
 * state lives for the whole process.
 */
public final class Reporter {
    /**
     * Name of the InterProcessStorage store that holds the throttle records, keyed by the decimal
     * command id.
     */
    private static final String SP_NAME = "roo_report_sp";
    private static final String TAG = "Reporter";
    private static final int START_CMD_ID = 3300;
    private static final int SDK_LINK_CMD_ID = 3301;
    private static final int AVP_RESULT_CMD_ID = 3303;
    private static final int SAFEHTTP_START_ID = 3304;
    private static final int XDNSPROXY_START_ID = 3305;
    private static final int SAFEHTTP_ERROR = 3307;
    private static final int SAFEHTTP_USAGE = 3308;
    private static final int SAFEHTTP_OPEN_ID = 3309;
    private static final int XDNSPROXY_OPEN_ID = 3310;
    private static final int WIFI_PLUGIN_INIT_TIME = 3311;
    private static final int DNS_PLUGIN_INIT_TIME = 3312;
    private static final int TRASH_PLUGIN_INIT_TIME = 3313;
    private static final int SAFETY_INIT_TIME = 3314;
    private static final int WIFI_PLUGIN_INIT_TIMEOUT = 3315;
    private static final int DNS_PLUGIN_INIT_TIMEOUT = 3316;
    private static final int TRASH_PLUGIN_INIT_TIMEOUT = 3317;
    private static final int SAFETY_INIT_TIMEOUT = 3318;
    private static final int DATAS_3319 = 3319;
    private static final int PLUGIN_VERSIONS = 3320;
    private static final int REMOTE_LAUNCH = 3321;
    private static final int DEVICE_INFO = 3322;
    private static final int APP_LIST = 3324;
    private static final int INNER_INFO = 3326;
    private static final int APP_ONLINE = 3327;
    private static final int APP_PERMISSION = 3328;
    private static final int IOT_INTERFACE = 3329;
    private static final int REMOTE_LAUNCH_DAEMON = 3330;
    private static final int APK_UPDATE_RECEIVE = 3332;
    private static final int APK_UPDATE_SHOW_DLG = 3333;
    private static final int REALTIME_APP_DETECT = 3334;
    private static final int REALTIME_APP_UNINSTALL = 3335;
    private static final int ARP_INTEGRATION = 3336;
    private static final int ARP_START = 3337;
    private static final int ARP_OPEN_SUC = 3338;
    private static final int ARP_OPEN_FAIL = 3339;
    private static final int COOCAA_LAUNCH = 3340;
    private static final int WEAK_PORT_INFO = 3341;
    private static final int ZID = 3352;
    private static final int RISK_APP_INFOS = 3345;
    private static final int WIFI_DETECT_RESULT = 3346;
    private static final int PLUGIN_INFO = 3347;
    private static final int PLUGIN_DOWNLOAD_INFO = 3348;
    private static final int PLUGIN_INSTALLED_INFO = 3349;
    private static final int REPORT_ETH_AND_WLAN = 3350;
    private static final int SELF_PORTS = 3351;
    private static final int PLUGIN_FUSE_DOWN = 3353;
    private static final int PLUGIN_FUSE_INSTALL = 3354;
    private static final int PLUGIN_FUSE = 3355;
    private static final int PLUGIN_CRASH_FUSE = 3356;
    private static final int START_PLUGIN = 3357;
    private static final int TV_UPGRADE = 3358;
    private static final int DLNA_PROCESS_ALIVE_TIME = 3366;
    private static final int DLNA_WAS_DESCOVERED = 3367;
    private static final int ADB_SWITCH = 3368;
    private static final int DLNA_AD_FINISH = 3379;
    private static final int DLNA_VIDEO_FINISH = 3381;
    private static final int DLNA_AD_ERROR = 3382;
    private static final int DLNA_RECEIVE = 3383;
    private static final int DLNA_QUERY_AD = 3384;
    private static final int DLNA_AD_RESULT = 3385;
    private static final int DLNA_PLAYING_AD = 3386;
    private static final int DLNA_START_VIDEO = 3380;
    private static final int DLNA_PLUGIN_CRASH = 3378;
    private static final int START_PLUGIN_FAILED = 3377;
    private static final int DOWNLOAD_FAILED = 3376;
    private static final int INSTALL_FAILED = 3375;
    private static final int LAUNCHER_NET_PROCESS = 3374;
    private static final int BLUETOOTH_NAME = 3373;
    /**
     * Command ids are sent as given, and the numbers do not follow declaration order, so look up
     * each one by name rather than by position.
     */
    private static final int ANTISPAM_REPORT = 3387;      // 反骚扰统计
    private static final int POPUP_PRIVACY = 3388;      // 隐私弹框统计
    private static final int START_DNS_DETECT = 3389;      // 开始 DNS 质量检测
    private static final int DNS_DETECT_RESULT = 3390;      // DNS 质量检测的结果
    private static final int IOTHUB_CONNECT = 3391;      // 大脑连接成功后的上报
    private static final int IOTHUB_MSG = 3392;           // 发布订阅消息后上报
    private static final int TRASH_SCAN = 3393;// 垃圾清理扫描上报
    private static final int TRASH_CLEAN = 3394;// 垃圾清理清扫上报

    /**
     * One day in milliseconds (86,400,000); it is the usual threshold for once-a-day events.
     */
    private static final long A_DAY = 1000L * 60 * 60 * 24;
    private static final long A_WEEK_TIME = 7 * A_DAY;

    private static final String LOG_FORMAT = "Reporting %s:%s";

    /**
     * Copied into the common "cuid" field only during init, so calling setMtjCuid after init does
     * not change what is sent.
     */
    private String mtjCuid = "";

    /**
     * Stays null until init runs, so any throttled report or reportNow before init fails when it
     * reads from it.
     */
    private static InterProcessStorage interProcessStorage;
    private static final Reporter INSTANCE = new Reporter();

    private Context mAppContext;
    private ReportLibInterface mReportLib;
    /**
     * Volatile so other threads see the flag once it is set; it is set only after the null checks
     * pass.
     */
    private volatile boolean isInit;
    private boolean showLog;

    /**
     * Static fields merged into every packed event. init writes them with put and can overwrite
     * keys that addCommonData added earlier.
     */
    private static Map<String, String> newCommonData = new HashMap<>();

    /**
     * Flushes cached reports each time a connectivity broadcast says a network is present.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent with a null action is not rejected and falls through to the connectivity
            // check.
            if (action != null && !action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // A true EXTRA_NO_CONNECTIVITY means the network was lost, so there is nothing to
            // flush to.
            if (noConnectivity) {
                return;
            }
            mReportLib.reportCache();
        }
    };

    /**
     * Single-thread scheduler created in init; it drives the hourly start report.
     */
    private ScheduledExecutorService service;// 定时上报

    private void reportStart() {
        // Counted reportNow: at most 100 sends per one-day window. Running hourly gives about 24 a
        // day, so the cap only matters if other callers use the same id.
        reportNow(START_CMD_ID, A_DAY, 100, "id", PluginInformer.getPluginInstalledCondition());
    }

    private Reporter() {
    }

    // 注入上报接口
    public void setmReportLib(ReportLibInterface mReportLib) {
        this.mReportLib = mReportLib;
    }

    public static Reporter getInstance() {
        return INSTANCE;
    }

    /**
     * The first value for a key wins and later calls for that key are ignored. init uses put
     * directly, so it still overwrites keys such as "type" or "cuid".
     */
    public void addCommonData(String key, String value) {
        if (newCommonData.containsKey(key)) {
            return;
        }
        newCommonData.put(key, value);
    }

    public void setMtjCuid(String baiduId) {
        this.mtjCuid = baiduId;
    }

    /**
     * Runs once; later calls return at once. If context or reportLib is null it returns before
     * setting isInit, so a later call with valid arguments can still initialise.
     */
    public void init(Context context, boolean showLog, ReportLibInterface reportLib) {
        if (isInit) {
            return;
        }
        if (context == null || reportLib==null){
            return;
        }
        isInit = true;
        mAppContext = context;
        mReportLib = reportLib;
        Utility.init(context);
        interProcessStorage = InterProcessStorage.newInstance(context, SP_NAME);

        String channel = Utility.autoGetSupply(context);
        BDLog.i(TAG, "channel : " + channel);

        String product;
        String version = Utility.getSdkVersionName();
        // The version passed to the backend is the SDK version name, or the TV version if that is
        // empty. The common "version" field is always the TV version.
        if (TextUtils.isEmpty(version)) {
            version = Utility.getTvVersion(context);
        }

        newCommonData.put("type", Utility.isSdk() ? "SDK" : "APP");
        newCommonData.put("sv", Build.VERSION.RELEASE);
        newCommonData.put("mac", Utility.getMacId());
        newCommonData.put("cuid", mtjCuid);
        newCommonData.put("version", Utility.getTvVersion(context));
        newCommonData.put("f_version", Utility.getSdkVersionName());
        String androidId = "";
        // The lookup can throw. In that case "default" is used, while a null or empty result
        // becomes an empty string.
        try {
            androidId = Settings.System.getString(mAppContext.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
            androidId = "default";
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        newCommonData.put("adid", androidId);

        if (!TextUtils.isEmpty(Utility.getProduct())) {
            product = Utility.getProduct();
        } else {
            product = Utility.DEFAULT_PRODUCT;
        }
        String reportUrl;
        // Uses the configured report URL if there is one, otherwise Utility's default. The
        // cache directory is passed too, since ReportLib must be configured before
        // mReportLib.init.
        if (!TextUtils.isEmpty(Utility.getReportUrl())) {
            reportUrl = Utility.getReportUrl();
        } else {
            reportUrl = Utility.DEFAULT_REPORT_URL;
        }
        ReportLib.setConfig(reportUrl, context.getCacheDir().getAbsolutePath());
        // A channel containing "test" puts the backend into its test mode and also turns on
        // logging below.
        mReportLib.init(context, product, version, channel, channel.contains("test"));


        // 注册网络切换广播，用于上报数据
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // A failed registration is logged and ignored, so reports cached while offline are
            // flushed only by the reportCache call here and any later calls.
            context.registerReceiver(connectionReceiver, filter);
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
        }


        // 触发缓存数据上报
        mReportLib.reportCache();

        // 输出Log设置
        this.showLog = channel.contains("test") || Utility.isDebug() ||
                (DebugUtil.isTestVersion(context) && ProcessUtil.getCurrentProcessName().contains("rootv")) ||
                ProcessUtil.getCurrentProcessName().contains("roosdkdemo");
        // 定时上报
        service = Executors.newSingleThreadScheduledExecutor();//单线程
        // 一小时上报一次
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                reportStart();
            }
        }, 0, 1, TimeUnit.HOURS);
        //上报一次目前网络中的mac地址，间隔7天
        reportEthAndWlan(context);
    }

    void reportConnected(String SDKlinkmachineID, String SDKlinkmachineSV, String SDKlinkmachineM, String SDKlinkmachineSdkV) {
        // Four named string fields. Nothing is throttled, so every call sends.
        report(SDK_LINK_CMD_ID, false, 0, "SDKlinkmachineID", SDKlinkmachineID,
                "SDKlinkmachineSV", SDKlinkmachineSV, "SDKlinkmachineM", SDKlinkmachineM, "SDKlinkmachineSdkV", SDKlinkmachineSdkV);
    }


    public void reportAdbSwitch(boolean isADBEnable) {
        // The boolean is sent as 1 or 0, and pack turns it into the string "1" or "0".
        report(ADB_SWITCH, false, 0, "adb", isADBEnable ? 1 : 0);
    }

    public void reportSafehttpStart() {
        // Sends only the common fields and timestamp, with no extra fields of its own.
        report(SAFEHTTP_START_ID, false, 0);
    }

    public void reportSafehttpOpen() {
        report(SAFEHTTP_OPEN_ID, false, 0);
    }

    public void reportXdnsproxyStart() {
        report(XDNSPROXY_START_ID, false, 0);
    }

    public void reportXdnsproxyOpen() {
        report(XDNSPROXY_OPEN_ID, false, 0);
    }

    public void reportSafehttpUsage(int intValue) {
        report(SAFEHTTP_USAGE, false, 0, "count", intValue);
    }

    public void reportSafehttpError(int value) {
        report(SAFEHTTP_ERROR, false, 0, "count", value);
    }

    public void reportAvpResult(long start_time, String scen_list, long viruses_clound_time) {
        // The parameter scen_list is sent under the key "scan_list".
        report(AVP_RESULT_CMD_ID, false, 0, "start_time",start_time, "scan_list", scen_list, "viruses_clound_time", viruses_clound_time);
    }

    public void reportWifiPluginInitTime(long time) {
        report(WIFI_PLUGIN_INIT_TIME, false, 0, "time", time);
    }

    public void reportDNSPluginInitTime(long time) {
        report(DNS_PLUGIN_INIT_TIME, false, 0, "time", time);
    }

    public void reportTrashPluginInitTime(long time) {
        report(TRASH_PLUGIN_INIT_TIME, false, 0, "time", time);
    }

    public void reportSafetyInitTime(long time) {
        report(SAFETY_INIT_TIME, false, 0, "time", time);
    }

    public void reportWifiPluginInitTimeout() {
        report(WIFI_PLUGIN_INIT_TIMEOUT, false, 0);
    }

    public void reportDnsPluginInitTimeout() {
        report(DNS_PLUGIN_INIT_TIMEOUT, false, 0);
    }

    public void reportTrashPluginInitTimeout() {
        report(TRASH_PLUGIN_INIT_TIMEOUT, false, 0);
    }

    public void reportPluginVersions(String plugin_versions) {
        // One string field, sent unthrottled like the other plugin timing and version events
        // around it.
        report(PLUGIN_VERSIONS, false, 0, "plugin_version", plugin_versions);
    }

    public void reportAvpEngineInitFailed() {
        // Uses the SAFETY_INIT_TIMEOUT id, so the backend cannot tell an engine init failure from
        // a safety init timeout.
        report(SAFETY_INIT_TIMEOUT, false, 0);
    }

    public void reportRemoteLaunch() {
        report(REMOTE_LAUNCH, false, 0);
    }

    public void reportRemoteLaunchFromDaemon() {
        report(REMOTE_LAUNCH_DAEMON, false, 0);
    }

    public void reportDeivceInfo(Map<String, Object> map) {
        // Throttled to one send per day for each command id across processes. Calls within the
        // window are dropped, not queued.
        report(DEVICE_INFO, true, A_DAY, map);
    }

    public void reportSelfPorts(Map<String, Object> map) {
        // The map's values become strings in pack. A key that matches a common field or "tm" is
        // overwritten.
        report(SELF_PORTS, false, 0, map);
    }

    public void reportTvUpgrade(String module) {
        report(TV_UPGRADE, false, 0, "up", module);
    }

    public void reportAppOnline(String inOnline) {
        report(APP_ONLINE, false, 0, "app_online", inOnline);
    }

    public void reportAppList(String systemList, String otherList) {
        report(APP_LIST, false, 0, "app_list_system", systemList, "app_list_other", otherList);
    }

    public void reportInnerInfo(Map<String, Object> map) {
        report(INNER_INFO, false, 0, map);
    }

    public void reportAppPermission(Map<String, Object> map) {
        // The whole map is one value, so it is sent as the map's toString text under "app_access".
        report(APP_PERMISSION, false, 0, "app_access", map);
    }

    public void reportPluginFuseDown(String json) {
        report(PLUGIN_FUSE_DOWN, false, 0, "detail", json);
    }

    public void reportPluginFuseInstall(String json) {
        report(PLUGIN_FUSE_INSTALL, false, 0, "detail", json);
    }

    public void reportApkUpdateReceive(boolean isOpen) {
        // Maps the flag to the labels "update_open" or "update_close".
        report(APK_UPDATE_RECEIVE, false, 0, "ui", isOpen ? "update_open" : "update_close");
    }

    public void reportApkUpdateShowDlg() {
        report(APK_UPDATE_SHOW_DLG, false, 0);
    }

    public void reportRealTimeAppDetect(String map) {
        report(REALTIME_APP_DETECT, false, 0, "start_app_detect", map);
    }

    public void reportRealTimeAppUninstall(String map) {
        report(REALTIME_APP_UNINSTALL, false, 0, "uninstall", map);
    }

    public void reportRiskAppInfos(Map<String, Object> extra) {
        report(RISK_APP_INFOS, false, 0, extra);
    }

    public void reportEmptyRiskAppInfos() {
        //上报可疑安装信息为空
        report(RISK_APP_INFOS, false, 0, "app_num", 0);
    }

    public void reportIotInterface(Map<String, String> interfaces) {
        // Like reportAppPermission, the interface map is flattened to its toString text.
        report(IOT_INTERFACE, false, 0, "iot_interface", interfaces);
    }

    public void reportDatas3319(Map<String, Object> datas) {
        report(DATAS_3319, false, 0, datas);
    }

    public void reportZid(String zid) {
        // Throttled daily, the same way as reportDeivceInfo.
        report(ZID, true, A_DAY, "zid", zid);
    }

    public void reportStartPlugin(Object... objects) {
        // The caller's array is passed on as the key/value pairs, so it must alternate String keys
        // and values.
        report(START_PLUGIN, false, 0, objects);
    }

    public void reportWifiDetectResult(String end, String encry) {
        report(WIFI_DETECT_RESULT, false, 0, "end", end, "encry", encry);
    }

    public void reportPluginInfo(String before, String after) {
        report(PLUGIN_INFO, false, 0, "before", before, "after", after);
    }

    public void reportPluginDownloadInfo(String before, String after) {
        report(PLUGIN_DOWNLOAD_INFO, false, 0, "before", before, "after", after);
    }

    public void reportPluginInstalldInfo(String before, String after) {
        report(PLUGIN_INSTALLED_INFO, false, 0, "before", before, "after", after);
    }

    /**
     * The map of lists is sent as its toString text. The String overload below sends a JSON string
     * under the same key.
     */
    public void reportWeakPortList(Map<String,List<String>> weakPortList) {
        report(WEAK_PORT_INFO, false, 0, "iot_weak_detail", weakPortList);
    }

    public void reportWeakPortList(String json) {
        report(WEAK_PORT_INFO, false, 0, "iot_weak_detail", json);
    }

    public void reportPluginCrashFuse(String json) {
        report(PLUGIN_CRASH_FUSE, false, 0, "detail", json);
    }

    public void reportPluginFuse(String json) {
        report(PLUGIN_FUSE, false, 0, "detail", json);
    }

    public void reportARPIntegration() {
        // The empty string is a marker value; only the key's presence carries meaning.
        report(ARP_INTEGRATION, false, 0, "arp_in", "");
    }

    public void reportARPStart() {
        report(ARP_START, false, 0, "arp_open", "");
    }

    public void rememberAttackMac(String savedAttackMac) {
        // Stores the MAC in the separate "arp" store, where reportARPOpenSuc later reads it for
        // comparison.
        InterProcessStorage storage = InterProcessStorage.newInstance(mAppContext, "arp");
        storage.put("attack_mac", savedAttackMac);
    }

    public void reportBluetoothName(String name) {
        // Throttled daily, so a name change within a day is not sent.
        report(BLUETOOTH_NAME, true, A_DAY, "name", name);
    }

    public void reportLaunchNetProcess(int count) {
        // Converted to a string here, though pack would turn an int into the same text.
        report(LAUNCHER_NET_PROCESS, false, 0, "count", String.valueOf(count));
    }

    public void reportInstallFailed(String fileName, String err) {
        report(INSTALL_FAILED, false, 0, "file_name", fileName, "reason", err);
    }

    public void reportDownloadFailed(String url, String err) {
        report(DOWNLOAD_FAILED, false, 0, "detail", url, "reason", err);
    }

    public void reportStartPluginFailed(String cls, String err) {
        report(START_PLUGIN_FAILED, false, 0, "detail", cls, "reason", err);
    }

    public void reportDLNAPluginCrash(String cls) {
        report(DLNA_PLUGIN_CRASH, false, 0, "detail", cls);
    }

    public void reportDlnaReceive(String type, String ch) {
        report(DLNA_RECEIVE, false, 0, "receive", type, "link", ch);
    }

    public void reportDlnaQueryAd() {
        // The "apply_ad" field is always "0"; the event itself marks the query.
        report(DLNA_QUERY_AD, false, 0, "apply_ad", "0");
    }

    public void reportQueryAdResult(String ad) {
        // "get_ad" is always "0"; the ad name goes in "search_key".
        report(DLNA_AD_RESULT, false, 0, "get_ad", "0", "search_key", ad);
    }

    public void reportAdStart(String ad) {
        report(DLNA_PLAYING_AD, false, 0, "on_ad", ad);
    }

    public void reportPlayAdResult(String ad, long timeMs, int isValid) {
        // A zero isValid is sent as "0" and any other value as "1".
        report(DLNA_AD_FINISH, false, 0, "end_ad", isValid == 0 ? "0" : "1", "search_key", ad, "time_ad", timeMs);
    }

    public void reportVideoStart(int type, boolean hasAd) {
        // The numeric type is mapped to a label by dlnaType.
        report(DLNA_START_VIDEO, false, 0, "on_content", dlnaType(type), "ad", hasAd ? "1" : "0");
    }

    public void reportVideoFinish(int isOnline, long timeMs, int type, String ch) {
        // isOnline is sent as given, unlike the ad flags above, which are turned into "0" and "1".
        report(DLNA_VIDEO_FINISH, false, 0, "end_content", isOnline, "time_content", timeMs, "src_type", dlnaType(type), "link", ch);
    }

    public void reportAdError(int ecode, String name) {
        report(DLNA_AD_ERROR, false, 0, "error_ad", ecode, "search_key", name);
    }

    /**
     * Sends nothing if the bind MAC is empty or no attack MAC was stored by rememberAttackMac.
     */
    public void reportARPOpenSuc(String bindMac) {
        String attaker_mac;
        if (TextUtils.isEmpty(bindMac)) {
            return;
        }
        InterProcessStorage storage = InterProcessStorage.newInstance(mAppContext, "arp");
        attaker_mac = storage.get("attack_mac", "");
        if (TextUtils.isEmpty(attaker_mac)) {
            return;
        }
        // Strings shorter than 18 characters have each one-digit octet padded, so
        // "0:1a:2b:3c:4d:5" becomes "00:1a:2b:3c:4d:05". A 17-character MAC passes through
        // unchanged.
        if (bindMac.length() < 18) {//17位
            StringBuilder b = new StringBuilder();
            String[] arr = bindMac.split(":");
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].length() == 1) {
                    arr[i] = "0" + arr[i];
                }
                if (i == arr.length - 1) {
                    b.append(arr[i]);
                } else {
                    b.append(arr[i]).append(":");
                }
            }
            bindMac = b.toString();
        }
        BDLog.i(TAG, "attackMac : " + attaker_mac + " bindMac : " + bindMac);
        //上报3338，mac一致为1，否则为0
        report(ARP_OPEN_SUC, false, 0, "arp_open_suc", attaker_mac.equals(bindMac) ? 1 : 0);
        return;
    }

    public void reportARPOpenFail(String err) {
        // A null error sends nothing, but an empty string is still reported.
        if (err == null) {
            return;
        }
        report(ARP_OPEN_FAIL, false, 0, "arp_open_fail", err);
    }

    public void reportDLNAProcessAliveTime(int seconds) {
        // Seconds are sent as given, with no conversion.
        report(DLNA_PROCESS_ALIVE_TIME, false, 0, "time", seconds);
    }

    public void reportDLANWasDiscovered(int count) {
        //上报被发现的次数信息
        report(DLNA_WAS_DESCOVERED, false, 0, "discovery", count);
    }

    public void reportAntiSpam(Map spam) {
        // 每天最多上报一次
        report(ANTISPAM_REPORT, true, TimeUnit.DAYS.toMillis(1), spam);
    }

    // 通过反射读取系统属性，失败时返回默认值
    private static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The class object is passed as the receiver, which static method invocation ignores.
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            BDLog.w(TAG, e.toString());
        }
        return value;
    }


    public void reportCoocaaLaunch() {
        //coocaa launcher检测
        String skyChip = "";
        String skyM = "";
        String skySv = "";
        String skyVer = "";
        String skyAdb = "";
        // All reads share one try. If the shell command throws, the adb property after it is never
        // read and stays empty.
        try {
            skyChip = getProperty("ro.build.skymodel", "");
            skyM = getProperty("ro.build.skytype", "");
            skySv = getProperty("ro.build.skyversion", "");
            // Line breaks are stripped so the file contents become a single field value.
            skyVer = ShellUtil.executeCmd("cat /system/vendor/TianciVersion").replaceAll("\n", "");

            skyAdb = getProperty("init.svc.adbd", "");
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
        }
        // Throttled to one send per day.
        report(COOCAA_LAUNCH, true, A_DAY, "sky_chip", skyChip, "sky_m", skyM,
                "sky_sv", skySv, "sky_ver", skyVer, "sky_adb", skyAdb);
    }

    public void reportTrashScanDetail(String name, String path) {
        // The parameters go under "number" and "res", not under names that match the parameters.
        report(TRASH_SCAN, false, 0, "number", name, "res", path);
    }

    public void reportTrashCleanDetail(String name) {
        report(TRASH_CLEAN, false, 0, "number", name);
    }

    private void reportEthAndWlan(Context context) {
        //每隔七天最多上报一次网络数据
        report(REPORT_ETH_AND_WLAN, true, A_WEEK_TIME, "wlan_mac", Utility.getWlanMac(context),
                "eth_mac", Utility.getEthMac());
        return;
    }

    public void reportStartDnsDetect() {
        // The threshold of 1 has no effect, because oneCmdIdOneTime is false.
        report(START_DNS_DETECT, false, 1);
    }

    public void reportDnsDetectResult(boolean isSuccess) {
        report(DNS_DETECT_RESULT, false, 1, "end", isSuccess ? 1 : 0);
    }

    public void reportIothubConnect(String endpoint, String clientid, long timeLast) {
        report(IOTHUB_CONNECT, false, 1
                , "endpoint", endpoint
                , "clientid", clientid
                , "time_last", (timeLast == 0) ? null : timeLast
        );
    }

    public void reportIothubMsg(boolean isPublish, String endpoint, String clientid, String topic, long topicLast) {
        report(IOTHUB_MSG, false, 1
                , "type", isPublish ? "p" : "s"
                , "endpoint", endpoint
                , "clientid", clientid
                , "topic", topic
                , "topic_count", topicLast
        );
    }

    /**
     * Merge order sets priority: caller fields first, then common fields, then "tm", so a caller
     * cannot override a common key or the timestamp.
     */
    private Map<String, String> pack(Map<String, Object> from) {
        Map<String, String> map = new HashMap<>();
        if (from != null) {
            String value;
            for (Map.Entry<String, Object> entry : from.entrySet()) {
                // Null values become empty strings, and every other value becomes its toString
                // text.
                value = entry.getValue() == null ? "" : entry.getValue().toString();
                map.put(entry.getKey(), value);
            }
        }
        map.putAll(newCommonData);
        // Uses the device's default time zone, with ROOT locale so the digits do not depend on
        // locale.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss",
                Locale.ROOT);
        map.put("tm", formatter.format(Calendar.getInstance().getTime()));

        return map;
    }

    /**
     * Unthrottled calls send right away. Throttled calls send only if more than threshold ms have
     * passed since the stored time; a missing entry reads as 0, so the first call always sends.
     */
    private void report(int cmdId, boolean oneCmdIdOneTime, long threshold, Map<String, Object> from) {
        Map<String, String> data = pack(from);
        if (!oneCmdIdOneTime) {
            log(cmdId, data);
            mReportLib.report(cmdId, data);
            return;
        }
        long lastTime = interProcessStorage.get(String.valueOf(cmdId), 0L);
        long currentTime = Calendar.getInstance().getTime().getTime();
        // Strictly greater: with A_DAY, a send 86,400,000 ms after the last one is still dropped.
        // The time is saved before sending, so a failed send still counts.
        if (currentTime - lastTime > threshold) {
            interProcessStorage.put(String.valueOf(cmdId), currentTime);
            log(cmdId, data);
            mReportLib.report(cmdId, data);
        } else {
            BDLog.i(TAG, "ignore the report, exceeding the reporting frequency limit");
        }
    }

    /**
     * Reads extra as key/value pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
     * key that is not a String throws ClassCastException.
     */
    private void report(int cmdId, boolean oneCmdIdOneTime, long threshold, Object... extra) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < extra.length; i += 2) {
            map.put((String) extra[i], extra[i + 1]);
        }
        report(cmdId, oneCmdIdOneTime, threshold, map);
    }

    private void reportNow(int cmdId, long interval, int maxCount, Object... extra) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < extra.length; i += 2) {
            map.put((String) extra[i], extra[i + 1]);
        }
        reportNow(cmdId, interval, maxCount, map);
    }

    /**
     * Counts sends per window in a JSON record holding "time" and "count". A missing or unreadable
     * record counts as time 0 and count 0, which starts a new window.
     */
    private void reportNow(int cmdId, long interval, int maxCount, Map<String, Object> from) {
        Map<String, String> data = pack(from);
        long lastTime = 0;
        int lastCount = 0;

        String value = interProcessStorage.get(String.valueOf(cmdId), "");
        if (!TextUtils.isEmpty(value)) {
            JSONObject object;
            try {
                object = new JSONObject(value);
                if (object.has("time")) {
                    lastTime = object.getLong("time");
                }
                if (object.has("count")) {
                    lastCount = object.getInt("count");
                }
            } catch (Exception e) {
                BDLog.e(TAG, e.toString());
            }
        }
        long currentTime = Calendar.getInstance().getTime().getTime();
        boolean save;
        boolean reset      //超过间隔阈值。重置计算
                = false;

        // Example with interval A_DAY and maxCount 100. The first send ever resets the record to
        // {time: now, count: 1}. Later sends in the window add 1 to count until count reaches 100,
        // then are dropped until a day has passed since the window's start time.
        if (currentTime - lastTime > interval) {
            save = reset = true;
        } else if (lastCount < maxCount) {
            save = true;
        } else {
            save = false;
            BDLog.i(TAG, "ignore the report, exceeding the reporting frequency limit");
        }
        if (save) {
            try {
                JSONObject object = new JSONObject();
                // A reset starts the window at the current time. Otherwise the original start time
                // is kept, so the window does not slide forward.
                object.put("time", reset ? currentTime : lastTime);
                object.put("count", reset ? 1 : 1 + lastCount);
                interProcessStorage.put(String.valueOf(cmdId), object);
            } catch (Exception e) {
                BDLog.e(TAG, e.toString());
            }
            log(cmdId, data);
            // Goes through the backend's reportNow path with a null third argument, unlike the
            // report path that report uses.
            mReportLib.reportNow(cmdId, data, null);
        }
    }

    /**
     * Prints nothing unless showLog was set in init; before init it stays false.
     */
    private void log(int cmdId, Map<String, String> data) {
        if (!showLog) {
            return;
        }
        BDLog.i(TAG, cmdId + "begin-----------");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            BDLog.i(TAG, LOG_FORMAT, entry.getKey(), entry.getValue());
        }
        BDLog.i(TAG, cmdId + "end-------------");
    }

    private String dlnaType(int type) {
        // 0, 1 and 2 map to image, video and audio; any other value, including negative ones,
        // becomes "other".
        return type == 0 ? "image" : type == 1 ? "video" : type == 2 ? "audio" : "other";
    }
}
