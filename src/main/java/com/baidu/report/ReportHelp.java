/*
 * Forwards app events to StatService through one enum singleton. init must run first: it stores
 * the shared context, sets the isSdk and showLog flags and starts StatService, and both report
 * overloads return silently until then. Each reportX method picks an event id constant and builds
 * either a plain label string or a map of labelled attributes, then passes it to one of the two
 * report overloads. Many methods branch on isSdk, sending brand and model maps in one mode and
 * systemBrand or capture-type strings in the other, and some skip the event entirely. A few
 * start/quit pairs share timestamps kept in instance fields, so the start call must come before
 * its matching quit or result call.
 */
package com.baidu.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.common.DebugUtil;
import com.baidu.common.Utility;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.process.ProcessUtil;
import com.baidu.hive.Reporter;
import com.baidu.mobstat.CooperService;
import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A single-constant enum gives one process-wide instance. Timestamps and systemBrand live on
 * INSTANCE, while ctx and isSdk are static.
 */
public enum ReportHelp {
    INSTANCE;
    private static final String TAG = "ReportHelp";

    /**
     * The two placeholders are filled with the event id and the value. The map overload of report
     * puts "eventId:key" in the first placeholder.
     */
    private static final String LOG_FORMAT = "Reporting %s:%s";

    /**
     * Each of these strings is passed verbatim as the StatService event id, so changing a value
     * changes the id that later events are recorded under.
     */
    private static final String SCR_TV_GET_IN = "scr_tv_get_in";
    private static final String SCR_TV_SUCCESS = "scr_tv_success";

    private static final String SCR_FAIL = "scr_fail";
    private static final String CAPTURE_FAIL = "capture_fail";

    private static final String SCR_TV_GET_OUT = "scr_tv_get_out";

    private static final String MODEL_NAME = "model_name";
    private static final String BRAND_NAME = "brand_name";
    private static final String APP_NAME = "app_name";

    private static final String REC_TV_GET_IN = "rec_tv_get_in";
    private static final String REC_TV_GET_OUT = "rec_tv_get_out";
    private static final String REC_FAILED = "rec_failed";
    private static final String REC_SHOW = "rec_show";
    private static final String REC_REQUEST = "rec_request";
    private static final String REC_SRC_SUCCESS = "rec_src_success";
    private static final String REC_REQUEST_SUCCESS = "rec_request_success";

    private static final String LOOKS_TV_GET_IN = "looks_tv_get_in";
    private static final String LOOKS_TV_GET_OUT = "looks_tv_get_out";
    private static final String LOOKS_SHOW_FAILED = "looks_show_failed";
    private static final String LOOKS_SHOW = "looks_show";
    private static final String LOOKS_REQUEST_SUCCESS = "looks_request_success";
    private static final String LOOKS_REQUEST = "looks_request";
    private static final String LOOKS_SRC_SUCCESS = "looks_src_success";

    private static final String SUCCESSFULLY_INSTALL_OTHER_APP = "successfully_install_other_app";
    private static final String INSTALL_OTHER_APP_FAIL = "install_other_app_fail";
    private static final String INSTALL_OTHER_APP = "install_other_app";

    private static final String DOWNLOAD_APP = "download_app";
    private static final String DOWNLOAD_APP_SUCCESS = "download_app_success";
    private static final String DOWNLOAD_APP_BEFORE_SUCCESS = "download_app_before_success";
    private static final String DOWNLOAD_APP_BEFORE = "download_app_before";

    private static final String UPDATE_DOWNLOAD_SUCCESSFULLY = "update_download_successfully";
    private static final String UPDATE_SUCCESSFULLY = "update_successfully";
    private static final String START_UPDATE = "start_update";
    private static final String UPDATE_POPUP = "update_popup";
    private static final String UPDATE_POPUP_CLICK = "update_popup_click";

    private static final String PROJECT_TIME_NOT_ROO = "play_time_non_roo";
    private static final String PROJECT_TIME = "projection_time";
    private static final String OPEN_HOME_PAGE = "open_home_page";

    private static final String MEMORY = "memory";

    private static final String RISK_APP = "risk_app";
    private static final String RISK_APP_POPUP = "risk_app_popup";
    private static final String RISK_APP_POPUP_CLICK = "risk_app_popup_click";

    private static final String FIND_RISK_APP = "find_risk_app";

    private static final String START_NETWORK = "start_network";

    private static final String NETWORK_TIME = "network_time_";

    private static final String NETWORK_RESULT = "network_result";

    private static final String DNS_RESULT = "dns_result";

    private static final String HOME_DETECT_TIME = "home_detect_time_";
    private static final String HOME_DETECT_USER = "home_detect_user_";
    private static final String HOME_DETECT_RESULT = "home_detect_result";

    private static final String PROCESS_QUICKLY = "process_quickly_";

    private static final String UNINSTALL_SUCCESSFULLY = "uninstall_successfully";
    private static final String CLICK_UNINSTALL = "click_uninstall";
    /**
     * Public constants can be referenced from outside this class; the private ones are only used
     * by the methods below.
     */
    public static final String START_UPGRADE = "start_upgrade";
    public static final String DOWNLOAD_SUCCESS = "download_success";
    public static final String UPGRADE_SUCCESS = "upgrade_success";
    private static final String CLICK_ROO_CON = "click_roo_con";

    private static final String CLICK_QUICKLY_OPTIMIZE = "click_quickly_optimize";

    private static final String QUICKLY_UNINSTALL_SUCCESSFULLY = "quickly_uninstall_successfully";

    private static final String EXIT_PAGE_AFTER_OPTIMIZE = "exit_page_after_optimize";

    private static final String RISK_AFTER_OPTIMIZE = "risk_after_optimize";

    private static final String QUIT_HOME_PAGE = "quit_home_page_";

    private static final String CLICK_UPGRADE = "click_upgrade";

    private static final String CLICK_QUICKLY_UNINSTALL = "click_quickly_uninstall";

    private static final String REAL_TIME_APP_DETECT = "real_time_app_detect_";
    private static final String REAL_TIME_UNINSTALL_SUCCESS = "real_time_uninstall_success";
    public static final String SAFE_DNS_TOAST = "safe_dns_toast";
    private static final String DNS_TOAST = "dns_toast";
    private static final String WIFI_TOAST = "wifi_toast";
    private static final String WIFI_RISK_DESC = "wifi_risk_desc";

    private static final String M_SCAN_END_QUICK = "m_scan_end_quick";
    private static final String T_SCAN_END_QUICK = "t_scan_end_quick";
    private static final String CLEAN_END_QUICK = "clean_end_quick";
    private static final String OPEN_QUICK_OTHER = "open_quick_other";
    private static final String OPEN_QUICK_APP = "open_quick_app";
    private static final String SETTING_AUTOCLEAN = "setting_auto";
    private static final String CLEAN_AUTO_CLEAN = "clean_auto_clean";

    private static final String GETDNSTIME = "getDnsIPStatus";
    private static final String GETURLIPS = "getIPsUrlByDomainUrl";

    private static final String MEMORY_CLEAN_READY = "memory_clean_ready";
    private static final String MEMORY_NINTY = "memory_ninty";
    private static final String MEMORY_EIGHTY = "memory_eighty";
    private static final String MEMORY_SEVENTY = "memory_seventy";

    private static final String SPACE_CLEAN_READY = "space_clean_ready";
    private static final String SPACE_LESS_THREEH = "space_less_threeh";
    private static final String SPACE_LESS_FIVEH = "space_less_fiveh";
    private static final String SPACE_LESS_EIGHTH = "space_less_eighth";

    private static final String PATH_TRASH_SCAN = "path_trash_scan";

    private static final String END_TRASH_SCAN = "end_trash_scan_";

    private static final String RESULT_TRASH_SCAN = "result_trash_scan";

    private static final String END_TRASH_CLEAN = "end_trash_clean_";

    private static final String PATH_TRASH_CLEAN = "path_trash_clean";
    private static final String TRASH_SELECTED = "trash_selected";

    private static final String END_MEMORY_CLEAN = "end_memory_clean";

    private static final String END_MEMORY_SCAN = "end_memory_scan_";

    public static final String ARP_SET = "arp_set";

    public static final String ARP_TOAST = "arp_toast";

    private static final String START_SCR = "start_scr";
    private static final String REC_TV_GET = "rec_tv_get";
    private static final String REC_SRC_START = "rec_src_start";
    private static final String REC_SRC_FAIL = "rec_src_fail";
    private static final String LOOKS_START = "looks_start";
    private static final String LOOKS_TV_GET = "looks_tv_get";
    private static final String LOOKS_SRC_FAIL = "looks_src_fail";

    private static final String START_SAFETY = "start_safety";
    private static final String QUIT_SAFETY = "quit_safety";
    private static final String SAFETY_RESULT = "safety_result";
    private static final String SAFETY_RESULT_TIME = "safety_result_time_";
    private static final String START_VULNERABILITY = "start_vulnerability_";
    private static final String VULNERABILITY_TIME = "vulnerability_time_";
    private static final String VULNERABILITY_RESULT = "vulnerability_result";
    private static final String SAFERT_INIT_TIME = "safety_init_time";

    private static final String PLAY_FAIL = "play_fail";
    private static final String RECEIVE_LINK = "receive_link_";
    private static final String DLNA_START = "dlna_start";
    private static final String PLAY_SUCCESS = "play_success_";

    public static final String ANTI_MONITOR_RESULT = "result_anti_monitoring";

    public static final String END_SCAN_CLEAN_SPEED = "end_scan_clean_speed";
    public static final String START_SCAN_CLEAN_SPEED = "start_scan_clean_speed";
    public static final String QUIT_SCAN_CLEAN_SPEED = "quit_scan_clean_speed";
    public static final String CLICK_CLEAN_SPEED = "click_clean_speed";
    public static final String START_ANTI_MONITORING = "start_anti_monitoring";
    public static final String ANTI_MONITOR_RECHECK = "click_retest(antimon)";
    public static final String ANTI_MONITOR_OPTIMIZER = "click_optimization(antimon)";
    public static final String UNINSTALL_PRIVACY_PKG = "uninstall_privacy";
    public static final String QUIT_CLEAN_SPEED = "quit_clean_speed";
    public static final String END_CLEAN_SPEED = "end_clean_speed";

    public static final String VULNE_REPAIR_TOAST = "vulne_repair_toast";
    public static final String VULNE_REPAIR_ENTRANCE = "vulne_repair_entrance";
    public static final String START_QUICK_SAFETY = "start_qucik_safety";
    public static final String RESULT_QUICK_SAFETY = "result_qucik_safety";
    public static final String VULNE_REPAIR_OPEN = "vulne_repair_open";
    public static final String VULNE_REPAIR_DETAIL = "vulne_repair_view_detail";

    private static final String START_MEASURING_SPEED = "start_measuring_speed";
    private static final String QUIT_MEASURING_SPEED = "quit_measuring_speed_";
    private static final String CLICK_RESULT_SPEED = "click_result_speed";
    private static final String CLICK_SUGGESTION = "click_suggestion";
    public static final String SET_DNS_OFF = "set_dns_off";
    private static final String SET_CLICK = "set_click";
    public static final String PRIVACE_SAFETY_ENTRY = "open_privacy_security";
    public static final String PRIVACE_SAFETY_APPERA = "privacy_security_appear";
    private static final String RESULT_MEASURING_SPEED = "result_measuring_speed";

    private static final String START_NETWORK_TEST = "start_network_test";
    private static final String QUIT_NETWORK_TEST = "quit_network_test_";
    private static final String TIME_NETWORK_TEST = "time_network_test_";
    private static final String RESULT_NETWORK_TEST = "result_network_test";

    /**
     * Set once in init from Utility.isSdk() and false until then. Most feature reports read it to
     * choose between the brand/model map payload and the plain or systemBrand payload, or to skip
     * the event.
     */
    private static boolean isSdk = false;

    private static Map<String, String> competings = new HashMap<>();

    static {
        competings.put("com.wukongtv.wkhelper", "悟空遥控器");
        competings.put("com.hpplay.happyplay.aw", "乐播投屏");
        competings.put("com.ktcp.video", "云视听");
        competings.put("com.ktcp.tvvideo", "系统云视听");
        competings.put("cn.beevideo", "蜜蜂视频");
        competings.put("net.myvst.v2", "VST");
    }

    /**
     * Checked at the top of init to make it run once, and at the top of both report overloads to
     * drop events sent before init. Being volatile, a write on one thread is seen by reads on
     * others.
     */
    private volatile boolean isInited = false;

    /**
     * Assigned in init and passed to every StatService call. It is null before init, and reportZid
     * uses it without the isInited check.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context ctx;

    /**
     * Written by reportRiskAppPopup and read by reportUninstallSuccess. Its starting value of 0
     * makes the elapsed time enormous, so uninstalls are dropped until a popup has been reported.
     */
    private long lastRiskAppPopupTime = 0;
    /**
     * Written by reportStartTestSpeed and read by reportQuitTestSpeed to work out how long the
     * speed test ran.
     */
    private long startTestTime = 0;
    /**
     * Written by reportStartDiaNet and read by reportQuitDiaNet and reportDiaNetTime to work out
     * how long the diagnosis ran.
     */
    private long startDiaNetTime = 0;
    /**
     * Either "ios" or "android", set by setCurrentType. It stays null until that call, so non-SDK
     * events reporting it before then send null as their value.
     */
    private String systemBrand;
    private String title;
    private String type;
    private long projectionStartTime;
    private boolean isFromRoo;
    /**
     * Compared against the local-source label in reportSdkDlnaPlayfail. It starts empty, so that
     * comparison fails until something assigns the label.
     */
    private String playSrc = "";

    /**
     * Built once at class load from Build.BRAND, with the Chinese label for brand as its key.
     * putEntry copies it into each per-event map, so the maps never share this entry object.
     */
    private static final Map.Entry<String, String> BRAND = new AbstractMap.SimpleEntry<>("品牌", Build.BRAND);

    /**
     * Same as BRAND but for Build.MODEL. Some SDK branches read only its value and combine it with
     * a timing or a reason under a compound key.
     */
    private static final Map.Entry<String, String> MODEL = new AbstractMap.SimpleEntry<>("型号", Build.MODEL);

    /**
     * Holds Build.BRAND and Build.MODEL joined by "+" (not the manufacturer). Only the non-SDK
     * branch of reportLooksShowFailed appends it.
     */
    private static final String BRANDANDMANUFACTURER = Build.BRAND + "+" + Build.MODEL;

    /**
     * The constant's name() is the string sent in reports, so renaming a constant changes the
     * reported values. int2CaptureType maps integer codes onto these.
     */
    public enum CaptureType {
        inner,
        media,
        adb
    }

    /**
     * Decides whether report writes each event to BDLog. It is computed once in init and stays
     * false before that.
     */
    private boolean showLog;

    /**
     * The comparison ignores case, so "Apple" or "APPLE" gives "ios" and any other non-null string
     * gives "android". A null argument makes compareToIgnoreCase throw NullPointerException.
     */
    public void setCurrentType(String s) {
        if ("apple".compareToIgnoreCase(s) == 0) {
            systemBrand = "ios";
        } else {
            systemBrand = "android";
        }
    }

    /**
     * Order matters. The CUID comes from CooperService and is handed to Reporter.
     * SharedPreferenceUtil must be initialised before the safety reports read the FirstScanReport
     * flag. isInited is set before the remaining steps, so a second call returns at once even
     * while the first is still running.
     */
    public void init(Context context, String channel) {
        if (isInited) return;
        BDLog.i(TAG, "init");
        isInited = true;
        CooperService cooperService = new CooperService();
        String cuid = cooperService.getCUID(context, true);
        Reporter.getInstance().setMtjCuid(cuid);
        SharedPreferenceUtil.INSTANCE.init(context);
        Utility.init(context);
        isSdk = Utility.isSdk();
        // && binds tighter than ||, so the process-name check applies only to the test-version
        // condition. A supply string containing "test", or a debug build, turns logging on
        // whatever the process name is.
        showLog = (Utility.autoGetSupply(context).contains("test")) || Utility.isDebug() || DebugUtil.isTestVersion(context)
                && ProcessUtil.getCurrentProcessName().contains("rootv");

        // ctx must be assigned before initMtj runs, because autoTrace inside it reads the static
        // ctx rather than its parameter.
        ctx = context;
        initMtj(context, channel);
    }

    /**
     * Sets up StatService for TV use with debug output off and the given channel, then turns on
     * auto tracing, starts the service and sets feed tracking to none. Being static, it can be
     * called directly, but autoTrace still depends on ctx having been set.
     */
    public static void initMtj(Context context, String channel) {
        StatService.setForTv(context, true);
        StatService.setDebugOn(false);
        StatService.setAppChannel(context, channel, true);
        StatService.autoTrace(ctx, true, false);
        StatService.start(context);
        StatService.setFeedTrack(MtjConfig.FeedTrackStrategy.TRACK_NONE);
    }

    /**
     * Raw types let it accept the BRAND and MODEL entries with any map. It copies only the key and
     * value, so the entry itself is never stored in the map.
     */
    public static void putEntry(Map map, Map.Entry entry) {
        map.put(entry.getKey(), entry.getValue());
    }

    /**
     * Drops the event if init has not run. When showLog is on, it logs the id and label with
     * LOG_FORMAT; otherwise it logs a fixed debug line under the "real_time" tag. In both cases it
     * then forwards the id and label to StatService.onEvent with the stored ctx.
     */
    public void report(String eventId, String reportStr) {
        if (!isInited) {
            BDLog.i(TAG, "no inited");
            return;
        }
        if (showLog) {
            BDLog.i(TAG, LOG_FORMAT, eventId, reportStr);
        } else {
            BDLog.d("real_time", "doesn't show log");
        }
        StatService.onEvent(ctx, eventId, reportStr);
    }

    /**
     * Sends the caller's map under the privacy-security entry event with an empty label. The map
     * must be non-null when logging is on, because report iterates it.
     */
    public void reportPrivaceSafety(Map<String, String> map) {
        report(PRIVACE_SAFETY_ENTRY, "", map);
    }

    /**
     * When logging is on, it writes one line for the event and one per map entry, and iterating a
     * null map would throw. For example, play_fail with brand X produces "Reporting
     * play_fail:品牌:X". The event then goes to StatService with an occurrence count of 1 and the
     * map as attributes.
     */
    public void report(String eventId, String reportStr, Map<String, String> map) {
        if (!isInited) {
            BDLog.i(TAG, "no inited");
            return;
        }
        if (showLog) {
            BDLog.i(TAG, LOG_FORMAT, eventId, reportStr);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                BDLog.i(TAG, LOG_FORMAT, eventId + ":" + entry.getKey(), entry.getValue());
            }
        }
        StatService.onEvent(ctx, eventId, reportStr, 1, map);
    }

    /**
     * 0 maps to inner and 1 to media. Every other value, including negatives, maps to adb.
     */
    public static CaptureType int2CaptureType(int type) {
        CaptureType captureType;
        switch (type) {
            case 0:
                captureType = CaptureType.inner;
                break;
            case 1:
                captureType = CaptureType.media;
                break;
            default:
                captureType = CaptureType.adb;
                break;
        }
        return captureType;
    }

    /**
     * Sent only in SDK mode, with brand and model as attributes and an empty label. The next
     * several SDK-only events follow the same pattern.
     */
    public void reportSdkLaunchDlna() {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(DLNA_START, "", map);
        }
    }

    public void reportSdkDlnaPlayfail(String media, boolean isRoo, String url) {
        if (!TextUtils.isEmpty(media)) {
            if ("video".compareTo(media) == 0) {
                if ("本地".compareTo(playSrc) == 0) {
                    media = "本地视频";
                } else {
                    if (!TextUtils.isEmpty(url)) {
                        int indexOf = url.indexOf("/", 7);
                        if (indexOf == -1)
                            media = url;
                        else
                            media = url.substring(0, indexOf);
                    }
                }
            }
            String s = isRoo ? "roo" : "other";
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(PLAY_FAIL, s + "+" + media, map);
        }
    }

    /**
     * SDK-only event carrying brand and model. Non-SDK builds send nothing here.
     */
    public void reportStartScr() {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(START_SCR, "", map);
        }
    }

    public void reportRecTvGet() {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(REC_TV_GET, "", map);
        }
    }

    /**
     * SDK-only event carrying brand and model, with an empty label.
     */
    public void reportrecSrcStart() {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(REC_SRC_START, "", map);
        }
    }

    public void reportLooksStart() {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(LOOKS_START, "", map);
        }
    }

    public void reportLooksTvGet() {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(LOOKS_TV_GET, "", map);
        }
    }

    /**
     * SDK-only failure event. No reason is included, only brand and model.
     */
    public void reportLooksSrcFail() {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(LOOKS_SRC_FAIL, "", map);
        }
    }

    /**
     * Non-SDK only. The label is systemBrand, so setCurrentType should have run first or the value
     * is null.
     */
    public void reportScrTvGetIn() {
        if (isSdk) return;
        report(SCR_TV_GET_IN, systemBrand);
    }

    public void reportScrTvGetOut() {
        if (isSdk) return;
        report(SCR_TV_GET_OUT, systemBrand);
    }

    // 功能: 投屏时roo和电视成功连接，屏幕截图成功
    public void reportScrTvSuccess(long time, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            map.put("型号" + "+" + "截图成功耗时", MODEL.getValue() + "+" + time);
            report(SCR_TV_SUCCESS, "", map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("type", type.name());
            map.put("time", time + "+" + type.name());
            map.put(BRAND_NAME, systemBrand);
            report(SCR_TV_SUCCESS, "", map);
        }
    }

    // 功能: 投屏时roo和电视成功连接，屏幕截图失败
    public void reportCaptureFail(String reason, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(SCR_FAIL, "", map);
        } else
            report(CAPTURE_FAIL, reason + "+" + type.name());
    }

    /**
     * Non-SDK only. The label is systemBrand, matching the screen variant above.
     */
    public void reportRecTvGetIn() {
        if (isSdk) {
            // no report
            return;
        }
        report(REC_TV_GET_IN, systemBrand);
    }

    public void reportRecTvGetOut() {
        if (isSdk) {
            // no report
            return;
        }
        report(REC_TV_GET_OUT, systemBrand);
    }

    // 功能: 电影截图成功
    public void reportRecSrcSuccess(long time, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            map.put("型号" + "+" + "截图成功耗时", MODEL.getValue() + "+" + time);
            report(REC_SRC_SUCCESS, "", map);
        } else
            report(REC_SRC_SUCCESS, type.name());
    }

    // 功能: 电影截图失败
    public void reportRecSrcFail() {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(REC_SRC_FAIL, "", map);
        }
    }

    /**
     * SDK mode sends brand and model, while non-SDK mode sends the capture type name as the label.
     */
    public void reportRecRequest(CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(REC_REQUEST, "", map);
        } else
            report(REC_REQUEST, type.name());
    }

    /**
     * SDK mode reports the recognised count and request time. Non-SDK mode reports raced, total,
     * the type, and a time value joining total time, request time and type, for example
     * "1200+800+inner". count is unused in non-SDK mode, and raced and total are unused in SDK
     * mode.
     */
    public void reportRecRequestSuccess(int count, String raced, int total, long totalTime, long reqTime, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            map.put("识别出来的人数", count + "");
            map.put("人物识别请求成功耗时", reqTime + "");
            report(REC_REQUEST_SUCCESS, "", map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("raced", raced);
            map.put("total", total + "");
            map.put("type", type.name());
            map.put("time", totalTime + "+" + reqTime + "+" + type.name());
            report(REC_REQUEST_SUCCESS, "", map);
        }
    }

    /**
     * In SDK mode the value is the model value with reason appended directly, with no "+" between
     * them. In non-SDK mode the label is "reason+type".
     */
    public void reportRecFail(String reason, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            map.put("型号" + "+" + "失败原因", MODEL.getValue() + reason);
            report(REC_FAILED, "", map);
        } else
            report(REC_FAILED, reason + "+" + type.name());
    }

    // 功能: 点击电影和第三方设备投屏时roo和电视连接成功，请求返回的电影图片展示的结果
    public void reportRecShow(int total, int count) {
        if (isSdk) {
            // no report
            return;
        }
        report(REC_SHOW, (total == count ? "success" : "failed") + "+" + total + "+" + count);
    }

    /**
     * Non-SDK only, labelled with systemBrand. It pairs with reportLooksTvGetOut.
     */
    public void reportLooksTvGetIn() {
        if (isSdk) {
            return;
        }
        report(LOOKS_TV_GET_IN, systemBrand);
    }

    public void reportLooksTvGetOut() {
        if (isSdk) {
            return;
        }
        report(LOOKS_TV_GET_OUT, systemBrand);
    }

    /**
     * Same split as reportRecSrcSuccess, under the looks event id.
     */
    public void reportLooksSrcSuccess(long time, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            map.put("型号" + "+" + "截图成功耗时", MODEL.getValue() + "+" + time);
            report(LOOKS_SRC_SUCCESS, "", map);
        } else
            report(LOOKS_SRC_SUCCESS, type.name());
    }

    /**
     * Same split as reportRecRequest, under the looks request event id.
     */
    public void reportLooksRequest(CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(LOOKS_REQUEST, "", map);
        } else
            report(LOOKS_REQUEST, type.name());
    }

    /**
     * SDK mode sends only brand, model and request time. Non-SDK mode adds total, the caller's
     * name detail, the type, and a "totalTime+reqTime+type" value.
     */
    public void reportLooksRequestSuccess(String name, int total, long totalTime, long reqTime, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            map.put("颜值比拼请求成功耗时", reqTime + "");
            report(LOOKS_REQUEST_SUCCESS, "", map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("total", total + "");
            map.put("detail", name);
            map.put("type", type.name());
            map.put("time", totalTime + "+" + reqTime + "+" + type.name());
            report(LOOKS_REQUEST_SUCCESS, "", map);
        }
    }

    /**
     * In SDK mode the reason is appended straight onto the model value. In non-SDK mode the label
     * is reason, then "+", then the brand+model string.
     */
    public void reportLooksShowFailed(String reason) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            map.put("型号" + "+" + "失败原因", MODEL.getValue() + reason);
            report(LOOKS_SHOW_FAILED, "", map);
        } else
            report(LOOKS_SHOW_FAILED, reason + "+" + BRANDANDMANUFACTURER);
    }

    /**
     * Same success/failed labelling as reportRecShow, using the looks show event id.
     */
    public void reportLooksShow(int total, int count) {
        if (isSdk) {
            // no report
            return;
        }
        report(LOOKS_SHOW, (total == count ? "success" : "failed") + "+" + total + "+" + count);
    }

    // 功能:下载应用市场的应用
    //参数:型号+应用
    public void reportDownloadApp(String name) {
        String model = Build.MANUFACTURER + Build.MODEL;
        Map<String, String> map = new HashMap<>();
        map.put(APP_NAME, name);
        map.put(MODEL_NAME, model);
        report(DOWNLOAD_APP, model + name, map);
    }

    //    参数:型号+应用
    public void reportInstallOtherApp(String name) {
        if (isSdk) {
            return;
        }
        if (name != null) {
            String model = Build.MANUFACTURER + Build.MODEL;
            Map<String, String> map = new HashMap<>();
            map.put(APP_NAME, name);
            map.put(MODEL_NAME, model);
            map.put(BRAND_NAME, systemBrand);
            report(INSTALL_OTHER_APP, model + name, map);
        }
    }

    // 功能: 安装第三方应用市场时，成功应用的数量
    //    参数:型号+应用
    public void reportSucInstallOtherApp(String name) {
        if (isSdk) {
            return;
        }
        if (name != null) {
            String model = Build.MANUFACTURER + Build.MODEL;
            Map<String, String> map = new HashMap<>();
            map.put(APP_NAME, name);
            map.put(MODEL_NAME, model);
            report(SUCCESSFULLY_INSTALL_OTHER_APP, model + name, map);
        }
    }

    // 功能: 安装第三方应用市场时，失败应用的数量
    //    参数:型号+应用
    public void reportFailInstallOtherApp(String reason, String name) {
        if (isSdk) {
            return;
        }
        if (reason != null && name != null) {
            String model = Build.MANUFACTURER + Build.MODEL;
            Map<String, String> map = new HashMap<>();
            map.put(APP_NAME, name + reason);
            map.put(MODEL_NAME, model + reason);
            report(INSTALL_OTHER_APP_FAIL, model + name, map);
        }
    }

    // 功能:点击下载应用市场的应用的次数
    // 参数:型号+应用
    public void reportDownloadAppBefore(String name) {
        if (isSdk) {
            return;
        }
        String model = Build.MANUFACTURER + Build.MODEL;
        Map<String, String> map = new HashMap<>();
        map.put(APP_NAME, name);
        map.put(MODEL_NAME, model);
        report(DOWNLOAD_APP_BEFORE, model + name, map);
    }

    // 功能:下载应用市场的应用成功的应用
    // 参数:型号+应用
    public void reportDownloadSuccess(String name) {
        if (isSdk) {
            return;
        }
        String model = Build.MANUFACTURER + Build.MODEL;
        Map<String, String> map = new HashMap<>();
        map.put(APP_NAME, name);
        map.put(MODEL_NAME, model);
        report(DOWNLOAD_APP_SUCCESS, model + name, map);
    }

    // 功能:点击下载应用市场的应用成功的应用
    // 参数:型号+应用
    public void reportDownloadBeforeSuccess(String name) {
        if (isSdk) {
            return;
        }
        String model = Build.MANUFACTURER + Build.MODEL;
        Map<String, String> map = new HashMap<>();
        map.put(APP_NAME, name);
        map.put(MODEL_NAME, model);
        report(DOWNLOAD_APP_BEFORE_SUCCESS, model + name, map);
    }

    // 功能:更新弹窗展示
    public void reportUpdatePopup() {
        if (isSdk) {
            return;
        }
        String model = Build.MANUFACTURER + Build.MODEL;
        report(UPDATE_POPUP, model);
    }

    // 功能:点击更新
    // 参数:型号
    public void reportStartUpdate() {
        if (isSdk) {
            return;
        }
        String model = Build.MANUFACTURER + Build.MODEL;
        report(START_UPDATE, model);
    }

    // 功能:更新包下载完成
    // 参数:型号
    public void reportUpdateDownloadSuccessfully() {
        if (isSdk) {
            return;
        }
        String model = Build.MANUFACTURER + Build.MODEL;
        report(UPDATE_DOWNLOAD_SUCCESSFULLY, model);
    }

    // 功能:更新包安装成功
    // 参数:型号
    public void reportUpdateSuccessfully() {
        if (isSdk) {
            return;
        }
        String model = Build.MANUFACTURER + Build.MODEL;
        report(UPDATE_SUCCESSFULLY, model);
    }

    /**
     * remind is in bytes and is reduced to whole megabytes by integer division. For example,
     * 314572800 bytes gives 300, which falls in "200M-300M" because the upper bounds are
     * inclusive; exactly 100 gives "100M-200M". A percent of 0.65 falls in "60%-70%", and anything
     * above 0.9 falls in ">90%".
     */
    public void reportRemainderCapacity(long remind, float percent) {
        if (isSdk) {
            return;
        }
        long remindM = remind / 1024 / 1024;
        String ratio = Build.MANUFACTURER + Build.MODEL + " +";
        String totalSpace = Build.MANUFACTURER + Build.MODEL + " +";
        if (remindM < 100) {
            totalSpace += "<100M";
        } else if (remindM <= 200) {
            totalSpace += "100M-200M";
        } else if (remindM <= 300) {
            totalSpace += "200M-300M";
        } else if (remindM <= 500) {
            totalSpace += "300M-500M";
        } else if (remindM <= 1024) {
            totalSpace += "500M-1G";
        } else if (remindM <= 3072) {
            totalSpace += "1G-3G";
        } else {
            totalSpace += ">3G";
        }
        if (percent < 0.6) {
            ratio += "<60%";
        } else if (percent <= 0.7) {
            ratio += "60%-70%";
        } else if (percent <= 0.8f) {
            ratio += "70%-80%";
        } else if (percent <= 0.9) {
            ratio += "80%-90%";
        } else {
            ratio += ">90%";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("moudlname+剩余内存大小", totalSpace);
        map.put("moudlname+剩余空间百分比", ratio);
        report(MEMORY, "", map);
    }

    /**
     * Name and version are concatenated with no separator, so "a" and "2" give "a2". The same
     * applies to the next two methods.
     */
    public void startUpgrade(String name, String from) {
        Map<String, String> map = new HashMap<>();
        map.put("待升级的插件名+版本号", name + from);
        report(START_UPGRADE, "", map);
    }

    public void downloadSuccess(String name, String to) {
        Map<String, String> map = new HashMap<>();
        map.put("待升级的插件名+版本号", name + to);
        report(DOWNLOAD_SUCCESS, "", map);
    }

    public void upgradeSuccess(String name, String to) {
        Map<String, String> map = new HashMap<>();
        map.put("升级的插件名+升级后版本号", name + to);
        report(UPGRADE_SUCCESS, "", map);
    }

    public void reportClickRooCon() {
        report(CLICK_ROO_CON, "");
    }

    /**
     * Only the first-detection flag is sent, as the string "true" or "false".
     */
    public void reportOpenHomePage(boolean isFirsh) {
        Map<String, String> map = new HashMap<>();
        map.put("是否首次检测", isFirsh + "");
        report(OPEN_HOME_PAGE, "", map);
    }

    public void startNetwrok() {
        report(START_NETWORK, "");
    }

    /**
     * time is in milliseconds. A negative value gives "-1". Up to 60000 ms, whole seconds are
     * sent, so 45500 gives "45" and 60000 gives "60". Longer times fall into the one-to-two,
     * two-to-three and over-three-minute labels.
     */
    public void networkTime(long time) {
        if (time < 0)
            report(NETWORK_TIME, "-1");
        else if (time <= 60000)
            report(NETWORK_TIME, time / 1000 + "");
        else if (time <= 120000)
            report(NETWORK_TIME, "1—2分钟");
        else if (time <= 180000)
            report(NETWORK_TIME, "2-3分钟");
        else
            report(NETWORK_TIME, "3分钟以上");
    }

    /**
     * The risk detail string goes into the map as is, with an empty label.
     */
    public void networkResult(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("风险明细", content);
        report(NETWORK_RESULT, "", map);
    }

    public void dnsResult(String content) {
        report(DNS_RESULT, content);
    }

    public void reportFindRiskApp() {
        report(FIND_RISK_APP, "");
    }

    /**
     * Each duration string goes under its own Chinese label. The first-detection flag is appended
     * as "+true" or "+false" to the total and to the malware duration.
     */
    public void reportHomeDetectTime(String total, String anti, String malware, String dns, String other, String memory, boolean isFirsh) {
        Map<String, String> map = new HashMap<>();
        map.put("漏洞时长", anti + "");
        map.put("DNS安全时长", dns + "");
        map.put("总时长" + "+" + "是否首次检测", total + "" + "+" + isFirsh);
        map.put("恶意软件时长" + "+" + "是否首次检测", malware + "" + "+" + isFirsh);
        map.put("垃圾和内存时长", memory + "");
        report(HOME_DETECT_TIME, "", map);
    }

    /**
     * Sends a single attribute joining the total duration and the first-detection flag, for
     * example "12+true".
     */
    public void reportHomeDetectUser(String total, String anti, String malware, String dns, String memory, boolean isFirsh) {
        Map<String, String> map = new HashMap<>();
        map.put("总时长" + "+" + "是否首次检测", total + "" + "+" + isFirsh);
        report(HOME_DETECT_USER, "", map);
    }

    /**
     * The second argument goes under the memory-optimisation label, the third under the
     * junk-optimisation label, and the fourth under the per-stage label.
     */
    public void reportProcessQuick(String resutl, String anti, String memory, String end) {
        Map<String, String> map = new HashMap<>();
        map.put("优化的总时长", resutl);
        map.put("内存优化时长", anti);
        map.put("垃圾优化时长", memory);
        map.put("各环节出现情况上报", end);
        report(PROCESS_QUICKLY, "", map);
    }

    /**
     * The score is converted to a string. dangerApp is expected to already hold the scanned and
     * malware counts joined as its key describes.
     */
    public void reportHomeDetectResult(String result, int score, String wifiResult, String dangerApp) {
        Map<String, String> map = new HashMap<>();
        map.put("风险内容", result);
        map.put("分数", score + "");
        map.put("WIFI风险类型", wifiResult);
        map.put("扫描应用个数" + "+" + "恶意软件个数", dangerApp);
        report(HOME_DETECT_RESULT, "", map);
    }

    public void reportClickQuickOpt(String result, int score) {
        Map<String, String> map = new HashMap<>();
        map.put("风险内容", result);
        map.put("分数", score + "");
        report(CLICK_QUICKLY_OPTIMIZE, "", map);
    }

    /**
     * The value is the boolean followed by "+" and the duration, for example "true+30".
     */
    public void reportQuitHome(boolean from, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("是否首次检测" + "+" + "时长", from + "" + "+" + result);
        report(QUIT_HOME_PAGE, "", map);
    }

    public void reportClickUpgrade() {
        report(CLICK_UPGRADE, "");
    }

    public void reportClickQuickUninstall(String content) {
        report(CLICK_QUICKLY_UNINSTALL, content);
    }

    /**
     * Same risk-content and score payload as reportClickQuickOpt, sent when the page is left after
     * optimisation.
     */
    public void reportExitOptmize(String result, int score) {
        Map<String, String> map = new HashMap<>();
        map.put("风险内容", result);
        map.put("分数", score + "");
        report(EXIT_PAGE_AFTER_OPTIMIZE, "", map);
    }

    public void reportRiskAfterOptmize(String result, String score) {
        Map<String, String> map = new HashMap<>();
        map.put("风险内容", result);
        map.put("总分及加分内容", score);
        report(RISK_AFTER_OPTIMIZE, "", map);
    }

    /**
     * Sends nothing unless both arguments are non-null. The label is "app+source".
     */
    public void reportRiskApp(String app, String source) {
        if (app != null && source != null) {
            report(RISK_APP, app + "+" + source);
        }
    }

    /**
     * Null or empty package names are dropped. The next method performs no such check.
     */
    public void reportUninstallSuccessfully(String pkg) {
        if (pkg != null && pkg.length() != 0) {
            report(UNINSTALL_SUCCESSFULLY, pkg);
        }
    }

    public void reportClickUninstall(String pkg) {
        report(CLICK_UNINSTALL, pkg);
    }

    /**
     * value picks the close method label: 0 is uninstall, 1 is ignore and 2 is other. An empty
     * package or an index outside 0 to 2 sends nothing and leaves the popup timestamp unchanged.
     * Only a sent popup opens the window checked by reportUninstallSuccess.
     */
    public void reportRiskAppPopup(String pkg, int value) {
        if (!TextUtils.isEmpty(pkg) && value >= 0 && value < 3) {
            String[] all = new String[]{"uninstall", "ignore", "other"};
            Map<String, String> map = new HashMap<>();
            map.put("应用名", pkg);
            map.put("关闭方式", all[value]);
            report(RISK_APP_POPUP, "", map);
            lastRiskAppPopupTime = System.currentTimeMillis();
        }
    }

    /**
     * The window is 600000 ms from the last popup report, so an uninstall 9 minutes after the
     * popup is sent and one 11 minutes after is dropped. The timing check runs before the
     * empty-package check.
     */
    public void reportUninstallSuccess(String pkg) {
        // only counted within ten minutes after a risk app popup
        if (System.currentTimeMillis() - lastRiskAppPopupTime > 10 * 60 * 1000) {
            return;
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        report(REAL_TIME_UNINSTALL_SUCCESS, pkg);
    }

    public void reportAvpDetect(String app) {
        report(REAL_TIME_APP_DETECT, app);
    }

    /**
     * Either argument being null sends nothing. Each count gets " true" or " false" appended from
     * force.
     */
    public void reportSafetyResult(String scannedPackage, String riskPackage, boolean force) {
        if (scannedPackage == null || riskPackage == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("scan_app_num", scannedPackage + " " + force);
        map.put("risk_app_num", riskPackage + " " + force);
        report(SAFETY_RESULT, "", map);
    }

    /**
     * Reads the persisted FirstScanReport flag, which defaults to true. It reports the flag, then
     * clears it, so only the first such report after the flag was set carries true. The read must
     * come before the report and the clear must come after it.
     */
    public void reportSafetyResultTime(String content, boolean force) {
        boolean firstScanReport = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.FirstScanReport, true);
        report(SAFETY_RESULT_TIME, content + " " + firstScanReport + " " + force);
        if (firstScanReport) {
            SharedPreferenceUtil.INSTANCE.setBool(SharedPreferenceUtil.Type.FirstScanReport, false);
        }
    }

    /**
     * Reads the flag without clearing it, so start events keep saying true until a result-time or
     * quit event has cleared it.
     */
    public void reportStartSafety(boolean force) {
        boolean firstScanReport = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.FirstScanReport, true);
        report(START_SAFETY, firstScanReport + " " + force);
    }

    /**
     * Like reportSafetyResultTime, it reports first and then clears the flag if it was set.
     */
    public void reportQuitSafety(boolean force) {
        boolean firstScanReport = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.FirstScanReport, true);
        report(QUIT_SAFETY, firstScanReport + " " + force);
        if (firstScanReport) {
            SharedPreferenceUtil.INSTANCE.setBool(SharedPreferenceUtil.Type.FirstScanReport, false);
        }
    }

    public void reportSafetyInit(long time) {
        report(SAFERT_INIT_TIME, time + "");
    }

    public void reportStartVulnerability() {
        report(START_VULNERABILITY, "");
    }

    public void reportVulnerabilityTime(String content) {
        report(VULNERABILITY_TIME, content);
    }

    /**
     * The label key lists brand, model, OS release and detail. The value joins them as
     * "B+M+R+(content)", with the detail in parentheses.
     */
    public void reportVulnerabilityResult(String content) {
        String model = Build.BRAND + "+" + Build.MODEL + "+" + Build.VERSION.RELEASE;
        Map<String, String> map = new HashMap<>();
        map.put("品牌+设备型号+系统版本号+漏洞明细", model + "+(" + content + ")");
        report(VULNERABILITY_RESULT, "", map);
    }

    public void reportSafeDnsToast() {
        report(SAFE_DNS_TOAST, "");
    }

    /**
     * An empty risk string sends nothing. The toast text is appended straight after the model,
     * with no separator.
     */
    public void reportRiskWifi(String risk) {
        if (TextUtils.isEmpty(risk)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("品牌+设备型号+toast内容", Build.BRAND + "+" + Build.MODEL + risk);
        report(WIFI_TOAST, "", map);
    }

    public void reportRiskDNS() {
        report(DNS_TOAST, Build.BRAND + "+" + Build.MODEL);
    }

    /**
     * The value is sent as the decimal string of time under the getDnsIPStatus id.
     */
    public void reportDNSTime(long time) {
        report(GETDNSTIME, String.valueOf(time));
    }

    public void reportURLToIpTime(String url, long time) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("time", String.valueOf(time));
        report(GETURLIPS, "", map);
    }

    /**
     * true maps to "off_to_on_auto" and false to "on_to_off_auto", under the switch-state label.
     */
    public void reportAutoCleanSetting(boolean off) {
        Map<String, String> map = new HashMap<>();
        if (off)
            map.put("关闭和开启情况", "off_to_on_auto");
        else
            map.put("关闭和开启情况", "on_to_off_auto");
        report(SETTING_AUTOCLEAN, "", map);
    }

    public void reportOpenQuickOther() {
        Map<String, String> map = new HashMap<>();
        map.put("品牌+设备型号", Build.BRAND + "+" + Build.MODEL);
        report(OPEN_QUICK_OTHER, "", map);
    }

    /**
     * The map carries a single placeholder entry, "/" mapped to an empty value.
     */
    public void reportOpenQuickApp() {
        Map<String, String> map = new HashMap<>();
        map.put("/", "");
        report(OPEN_QUICK_APP, "", map);
    }

    public void reportOneStepSpeedUpMemScanTime(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("内存扫描时长", content);
        report(M_SCAN_END_QUICK, "", map);
    }

    public void reportOneStepSpeedUpTrashScanTime(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("垃圾扫描时长", content);
        report(T_SCAN_END_QUICK, "", map);
    }

    /**
     * Sends the cleaning duration and the scan-plus-clean total under separate labels.
     */
    public void reportOneStopSpeedUpCleanEndTime(String endTime, String totalTime) {
        Map<String, String> map = new HashMap<>();
        map.put("清理的时长", endTime);
        map.put("扫描+清理总时长", totalTime);
        report(CLEAN_END_QUICK, "", map);
    }

    /**
     * Memory-threshold event carrying brand and model. The ninety-percent variant below sends only
     * an empty label.
     */
    public void reportMemoryEighty() {
        Map<String, String> map = new HashMap<>();
        map.put("品牌+设备型号", Build.BRAND + "+" + Build.MODEL);
        report(MEMORY_EIGHTY, "", map);
    }

    public void reportMemoryNinty() {
        report(MEMORY_NINTY, "");
    }

    public void reportMemorySeventy() {
        Map<String, String> map = new HashMap<>();
        map.put("品牌+设备型号", Build.BRAND + "+" + Build.MODEL);
        report(MEMORY_SEVENTY, "", map);
    }

    public void reportMemoryCleanReady() {
        report(MEMORY_CLEAN_READY, "");
    }

    /**
     * Space-threshold event carrying brand and model. The three-hundred variant sends an empty
     * label instead.
     */
    public void reportSpaceLessFiveh() {
        Map<String, String> map = new HashMap<>();
        map.put("品牌+设备型号", Build.BRAND + "+" + Build.MODEL);
        report(SPACE_LESS_FIVEH, "", map);
    }

    public void reportCleanReady() {
        report(SPACE_CLEAN_READY, "");
    }

    public void reportSpaceLessEighth() {
        Map<String, String> map = new HashMap<>();
        map.put("品牌+设备型号", Build.BRAND + "+" + Build.MODEL);
        report(SPACE_LESS_EIGHTH, "", map);
    }

    public void reportSpaceLessThreeh() {
        report(SPACE_LESS_THREEH, "");
    }

    public void reportCleanAutoClean(String why) {
        Map<String, String> map = new HashMap<>();
        map.put("触发类型", why);
        report(CLEAN_AUTO_CLEAN, "", map);
    }

    public void reportPathTrashScan(String content) {
        report(PATH_TRASH_SCAN, content);
    }

    /**
     * Duration and junk size each get "+source" appended. The last flag is sent as the Chinese yes
     * or no word.
     */
    public void reportEndTrashScan(String endTime, String source, String junk, String igfile, boolean isResultClean) {
        Map<String, String> map = new HashMap<>();
        map.put("时长+来源", endTime + "+" + source);
        map.put("垃圾大小+来源", junk + "+" + source);
        map.put("过滤掉的应用缓存大小", igfile);
        map.put("2分钟内是否有清理过", isResultClean ? "是" : "否");
        report(END_TRASH_SCAN, "", map);
    }

    /**
     * Every size gets "+source" appended, so one event records all five categories for a single
     * scan source.
     */
    public void reportResultTrashScan(String system, String cache, String apk, String app, String appLeftover, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("系统垃圾大小", system + "+" + source);
        map.put("应用缓存大小", cache + "+" + source);
        map.put("无用安装包大小", apk + "+" + source);
        map.put("应用垃圾大小", app + "+" + source);
        map.put("应用卸载垃圾大小", appLeftover + "+" + source);
        report(RESULT_TRASH_SCAN, "", map);
    }

    /**
     * Duration, cleaned size and failed size each get "+source" appended.
     */
    public void reportEndTrashClean(String endTime, String success, String field, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("时长+来源", endTime + "+" + source);
        map.put("清理成功垃圾大小+来源", success + "+" + source);
        map.put("清理失败的垃圾大小+来源", field + "+" + source);
        report(END_TRASH_CLEAN, "", map);
    }

    public void reportTrashSelected(String big, String audio, String image, String viedo) {
        Map<String, String> map = new HashMap<>();
        map.put("大文件垃圾总量", big);
        map.put("视频垃圾量", viedo);
        map.put("音频垃圾量", audio);
        map.put("图片垃圾量", image);
        report(TRASH_SELECTED, "", map);
    }

    public void reportPathTrashClean(String content) {
        report(PATH_TRASH_CLEAN, content);
    }

    /**
     * The map holds the duration and the scanned memory size, each followed by "+source".
     */
    public void reportEndMemoryScan(String endTime, String source, String apop, String app, String memory) {
        Map<String, String> map = new HashMap<>();
        map.put("时长+来源", endTime + "+" + source);
        map.put("扫描到的内存大小+来源", memory + "+" + source);
        report(END_MEMORY_SCAN, "", map);
    }

    public void reportEndMemoryClean(String endTime, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("时长+来源", endTime + "+" + source);
        report(END_MEMORY_CLEAN, "", map);
    }

    public void reportARPToast(String content) {
        report(ARP_TOAST, content);
    }

    /**
     * true is sent as "off_on" and false as "on_off".
     */
    public void reportARPSet(boolean on) {
        report(ARP_SET, on ? "off_on" : "on_off");
    }

    /**
     * The start time is recorded before the index check, so an out-of-range num still restarts the
     * timer but sends no event. 0 is the home-page entry and 1 the speed-result-page entry.
     */
    public void reportStartTestSpeed(int num) {
        startTestTime = System.currentTimeMillis();
        String[] all = new String[]{"首页入口", "测速结果页入口"};
        if (num >= 0 && num < all.length) {
            report(START_MEASURING_SPEED, all[num]);
        }
    }

    /**
     * Elapsed time is measured in whole seconds since reportStartTestSpeed. Up to 60 seconds the
     * number is sent, and 95 seconds gives the one-to-two-minute label. These bounds include 60
     * and use an em dash, unlike formatTime. Without a prior start, startTestTime is 0 and the
     * label becomes the over-three-minute one. 0 means back and 1 means sent to background.
     */
    public void reportQuitTestSpeed(int way) {
        String[] all = new String[]{"返回", "进入后台"};
        if (way >= 0 && way < all.length) {
            Map<String, String> map = new HashMap<>();
            map.put("退出方式", all[way]);
            long time = (System.currentTimeMillis() - startTestTime) / 1000;
            map.put("退出时，已经检测时长", time <= 60 ? String.valueOf(time)
                    : time > 60 && time <= 120 ? "1—2分钟"
                    : time > 120 && time <= 180 ? "2—3分钟" : "3分钟以上");
            report(QUIT_MEASURING_SPEED, "", map);
        }
    }

    /**
     * Negative speeds are dropped. Below 2, the speed is formatted to one decimal in the default
     * locale, so 1.26 gives "1.3". A speed of 2 or more gives the "2M以上" label.
     */
    public void reportResultTestSpeed(double speed, String suggestSolution) {
        if (speed < 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        String val;
        if (speed < 2) {
            val = String.format("%.1f", speed);
        } else {
            val = "2M以上";
        }
        map.put("上网速度", val);
        map.put("推荐的清晰度", suggestSolution);
        report(RESULT_MEASURING_SPEED, "", map);
    }

    /**
     * 0 means re-test and 1 means network check. Any other index sends nothing.
     */
    public void reportClickResultSpeed(int pos) {
        String[] all = new String[]{"重新测速", "网络检测"};
        if (pos >= 0 && pos < all.length) {
            report(CLICK_RESULT_SPEED, all[pos]);
        }
    }

    /**
     * The start time is set after the report and whatever pos is, so an invalid index still resets
     * the diagnosis timer.
     */
    public void reportStartDiaNet(int pos) {
        String[] all = new String[]{"首页入口", "测速结果页入口"};
        if (pos >= 0 && pos < all.length) {
            report(START_NETWORK_TEST, all[pos]);
        }
        startDiaNetTime = System.currentTimeMillis();
    }

    /**
     * Elapsed seconds since reportStartDiaNet are converted by formatTime, and the exit method is
     * chosen by pos the same way as in reportQuitTestSpeed.
     */
    public void reportQuitDiaNet(int pos) {
        String[] all = new String[]{"返回", "进入后台"};
        if (pos >= 0 && pos < all.length) {
            Map<String, String> map = new HashMap<>();
            map.put("退出方式", all[pos]);
            long time = (System.currentTimeMillis() - startDiaNetTime) / 1000;
            map.put("退出时已经诊断的时长", formatTime(time));
            report(QUIT_NETWORK_TEST, "", map);
        }
    }

    public void reportResultDiaNet(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        report(RESULT_NETWORK_TEST, result);
    }

    /**
     * Sends formatTime of the seconds elapsed since reportStartDiaNet. If that was never called,
     * the elapsed time counts from zero and gives the over-three-minute label.
     */
    public void reportDiaNetTime() {
        report(TIME_NETWORK_TEST, formatTime((System.currentTimeMillis() - startDiaNetTime) / 1000));
    }

    public void reportClickSuggest() {
        report(CLICK_SUGGESTION, "");
    }

    /**
     * Sent under the set_click id.
     */
    public void reportClickFeedback() {
        report(SET_CLICK, "");
    }

    /**
     * true sends the confirm label and false the cancel label, under the clicked-button key.
     */
    public void reportUpdatePopupClick(boolean ok) {
        Map<String, String> map = new HashMap<>();
        if (ok) {
            map.put("点击按钮", "确认");
        } else {
            map.put("点击按钮", "取消");
        }
        report(UPDATE_POPUP_CLICK, "", map);
    }

    /**
     * Skips the isInited check and always logs, even when showLog is off. It hands the value to
     * StatService.setUserId with ctx, which is null before init.
     */
    public void reportZid(String zid) {
        BDLog.i(TAG, LOG_FORMAT, "zid", zid);
        StatService.setUserId(ctx, zid);
    }

    public void reportSetDnsOff() {
        report(SET_DNS_OFF, "");
    }

    public void reportStartScanCleanSpeed() {
        report(START_SCAN_CLEAN_SPEED, "");
    }

    public void reportQuitScanCleanSpeed() {
        report(QUIT_SCAN_CLEAN_SPEED, "");
    }

    public void reportEndScanCleanSpeed() {
        report(END_SCAN_CLEAN_SPEED, "");
    }

    public void reportClickCleanSpeed() {
        report(CLICK_CLEAN_SPEED, "");
    }

    public void reportQuitCleanSpeed() {
        report(QUIT_CLEAN_SPEED, "");
    }

    public void reportEndCleanSpeed() {
        report(END_CLEAN_SPEED, "");
    }

    /**
     * time is in seconds, with exclusive upper bounds. 59 gives "59", 60 gives "1-2分钟", 179 gives
     * "2-3分钟" and 180 or more gives "3分钟以上". Negative values fall into the first branch and are
     * returned as numbers.
     */
    public String formatTime(long time) {
        if (time < 60) {
            return String.valueOf(time);
        } else if (time < 120) {
            return "1-2分钟";
        } else if (time < 180) {
            return "2-3分钟";
        } else {
            return "3分钟以上";
        }
    }

    public void reportKarmaToast() {
        report(VULNE_REPAIR_TOAST, "");
    }

    /**
     * Sends one of two Chinese labels, for there being an update reminder or not.
     */
    public void reportKarmaEntrance(boolean isUpgrade) {
        report(VULNE_REPAIR_ENTRANCE, isUpgrade ? "有更新提醒" : "无更新提醒");
    }

    /**
     * A negative total sends nothing. Otherwise the total is sent as its decimal string.
     */
    public void reportOpenKarmaShow(long total) {
        if (total < 0) {
            return;
        }
        report(VULNE_REPAIR_OPEN, String.valueOf(total));
    }

    public void reportKarmaDetail() {
        report(VULNE_REPAIR_DETAIL, "");
    }
}
