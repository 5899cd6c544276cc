/*
 * Drives the ReportHelp singleton through init and its report methods under Robolectric, and
 * checks each event by the "onEvent" lines logged under the StatService tag. setUp gives the
 * device a fixed ANDROID_ID and uses reflection to put the static and singleton fields of
 * ReportHelp, Utility and SharedPreferenceUtil back to their first state, so every test starts
 * uninitialised with an empty log. Tests call init, which installs the app's meta-data before
 * ReportHelp.init. They move the shadow clock where timing matters and read what was sent with
 * events() or onlyEvent(), both of which consume the log.
 */
package com.baidu.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.baidu.common.Utility;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.hive.Reporter;
import com.baidu.mobstat.CooperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * ReportHelp as a host app calls it, read from what the mobstat stand-in logs. ReportHelp is
 * instrumented so that its System.currentTimeMillis follows Robolectric's SystemClock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.report")
public class ReportHelpTest {
    private static final ReportHelp HELP = ReportHelp.INSTANCE;
    /**
     * The prefix the memory event puts before each bucket label, e.g. manufacturer "X" and model
     * "Y" give "XY +" and so "XY +<100M".
     */
    private static final String MODEL = Build.MANUFACTURER + Build.MODEL + " +";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before reset() and any init, so code reading this secure setting sees a fixed
        // non-empty value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        reset();
    }

    /** Static state of one JVM run: ReportHelp, Utility and SharedPreferenceUtil start anew. */
    private void reset() throws Exception {
        set(ReportHelp.class, HELP, "isInited", false);
        set(ReportHelp.class, HELP, "lastRiskAppPopupTime", 0L);
        set(ReportHelp.class, null, "isSdk", false);
        set(ReportHelp.class, null, "ctx", null);
        // Nulled so that values computed in an earlier test cannot carry over into this one.
        for (String f : new String[]{"mCuid", "mSdkSupplyId", "mSupply", "mSdkVersion"}) {
            set(Utility.class, null, f, null);
        }
        set(Utility.class, null, "isSdk", false);
        set(SharedPreferenceUtil.class, SharedPreferenceUtil.INSTANCE, "init", false);
        // Cleared last, so only log lines written after the reset count.
        ShadowLog.clear();
    }

    /**
     * getDeclaredField finds only fields declared on c itself, not inherited ones; target is null
     * for static fields, and setAccessible lets private ones be written.
     */
    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * A null id leaves the ROO_SDK_SUPPLYID key out, which the tests use for the app branch; any
     * value selects the SDK branch. Each call replaces the whole meta-data bundle, and it must be
     * in place before HELP.init runs.
     */
    private void init(String sdkSupplyId) {
        Bundle meta = new Bundle();
        if (sdkSupplyId != null) {
            meta.putString("ROO_SDK_SUPPLYID", sdkSupplyId);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        HELP.init(app, "channel01");
    }

    /** The onEvent lines the stand-in logged, oldest first; clears them. */
    private static List<String> events() {
        List<String> out = new ArrayList<>();
        // Lines under the tag that do not start with "onEvent " are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            if (item.msg.startsWith("onEvent ")) {
                out.add(item.msg);
            }
        }
        // Clearing here makes each call return only what was logged since the previous call, so
        // consecutive checks never see older events.
        ShadowLog.clear();
        return out;
    }

    private static String onlyEvent() {
        List<String> e = events();
        // The list itself is the failure message, so a mismatch shows every event that arrived,
        // not only their count.
        assertEquals(e.toString(), 1, e.size());
        return e.get(0);
    }

    private static void advanceSeconds(long s) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(s));
    }

    @Test
    public void eventsArriveOnlyAfterInit_withLabelAndAttributes_andCuidReachesReporter() throws Exception {
        // Before init nothing is logged, and the next check after init sees exactly one event, so
        // this call is dropped rather than replayed later.
        HELP.reportClickRooCon();
        assertTrue(events().isEmpty());

        init(null);
        HELP.reportClickRooCon();
        // With no map the label is empty and attributes null; the boolean argument of the next
        // report becomes a one-entry attribute map.
        assertEquals("onEvent id=click_roo_con label= count=1 attributes=null", onlyEvent());
        HELP.reportUpdatePopupClick(true);
        assertEquals("onEvent id=update_popup_click label= count=1 attributes={点击按钮=确认}", onlyEvent());

        // Reads Reporter's private mtjCuid to check that init handed it the same non-empty CUID
        // that CooperService computes for this app.
        Field f = Reporter.class.getDeclaredField("mtjCuid");
        f.setAccessible(true);
        String cuid = (String) f.get(Reporter.getInstance());
        assertFalse(cuid.isEmpty());
        assertEquals(new CooperService().getCUID(app, true), cuid);
    }

    @Test
    public void sdkMetaDataPicksTheSdkBranch_elseTheAppBranch() throws Exception {
        // With a supply id in the meta-data only the start-screen event is sent, carrying brand
        // and model attributes; the TV and memory reports below send nothing.
        init("sdk_supply_01");
        HELP.reportStartScr();
        String e = onlyEvent();
        assertTrue(e, e.startsWith("onEvent id=start_scr label= count=1 attributes="));
        assertTrue(e, e.contains("品牌=" + Build.BRAND) && e.contains("型号=" + Build.MODEL));
        HELP.setCurrentType("Apple");
        HELP.reportScrTvGetIn();
        HELP.reportRemainderCapacity(1L << 30, 0.5f);
        assertTrue(events().isEmpty());

        // reset() puts isInited and the other static fields back, so the second init runs on the
        // app branch from scratch.
        reset();
        init(null);
        HELP.reportStartScr();
        assertTrue(events().isEmpty());
        HELP.setCurrentType("Apple");
        HELP.reportScrTvGetIn();
        // On the app branch the roles swap: start_scr is silent, and the current type "Apple" is
        // sent as label "ios".
        assertEquals("onEvent id=scr_tv_get_in label=ios count=1 attributes=null", onlyEvent());
    }

    @Test
    public void uninstallCountsOnlyWithinTenMinutesOfARiskPopup() {
        init(null);
        advanceSeconds(24 * 3600); // Robolectric's clock starts near 0, a device's does not
        HELP.reportUninstallSuccess("com.risk.app");
        assertTrue(events().isEmpty());

        // Close mode 0 is logged as "uninstall" and opens the ten-minute window for that package.
        HELP.reportRiskAppPopup("com.risk.app", 0);
        String popup = onlyEvent();
        assertTrue(popup, popup.contains("关闭方式=uninstall") && popup.contains("应用名=com.risk.app"));
        advanceSeconds(9 * 60);
        // Nine minutes after the popup, inside the window, so the package name becomes the label.
        HELP.reportUninstallSuccess("com.risk.app");
        assertEquals("onEvent id=real_time_uninstall_success label=com.risk.app count=1 attributes=null", onlyEvent());
        advanceSeconds(2 * 60);
        // Now eleven minutes after the popup, past the window, so nothing is sent.
        HELP.reportUninstallSuccess("com.risk.app");
        assertTrue(events().isEmpty());
    }

    @Test
    public void speedTestAndDiagnosisSendTheirElapsedTimeLabels() {
        init(null);
        // Entry 0 and entry 1 (for the diagnosis below) map to two different entry labels.
        HELP.reportStartTestSpeed(0);
        assertEquals("onEvent id=start_measuring_speed label=首页入口 count=1 attributes=null", onlyEvent());
        // 95 seconds after the start falls in the 1–2 minute bucket of the quit event.
        advanceSeconds(95);
        HELP.reportQuitTestSpeed(1);
        String quit = onlyEvent();
        assertTrue(quit, quit.contains("退出方式=进入后台") && quit.contains("退出时，已经检测时长=1—2分钟"));

        HELP.reportStartDiaNet(1);
        assertEquals("onEvent id=start_network_test label=测速结果页入口 count=1 attributes=null", onlyEvent());
        // 130 seconds after the diagnosis start gives the 2-3 minute bucket; reportDiaNetTime then
        // sends that same bucket as its label without further clock movement.
        advanceSeconds(130);
        HELP.reportQuitDiaNet(0);
        String dia = onlyEvent();
        assertTrue(dia, dia.contains("退出方式=返回") && dia.contains("退出时已经诊断的时长=2-3分钟"));
        HELP.reportDiaNetTime();
        assertEquals("onEvent id=time_network_test_ label=2-3分钟 count=1 attributes=null", onlyEvent());

        // formatTime buckets whole seconds: under 60 it returns the number itself, then 60–119,
        // 120–179 and 180 upward, each lower edge inclusive.
        assertEquals("59", HELP.formatTime(59));
        assertEquals("1-2分钟", HELP.formatTime(60));
        assertEquals("1-2分钟", HELP.formatTime(119));
        assertEquals("2-3分钟", HELP.formatTime(120));
        assertEquals("2-3分钟", HELP.formatTime(179));
        assertEquals("3分钟以上", HELP.formatTime(180));
    }

    @Test
    public void firstScanFlagIsClearedAfterTheFirstResult() {
        init(null);
        // Set true as on a first run; the first-scan flag shows up in the labels below.
        SharedPreferenceUtil.INSTANCE.setBool(SharedPreferenceUtil.Type.FirstScanReport, true);
        HELP.reportStartSafety(false);
        HELP.reportStartSafety(false);
        HELP.reportSafetyResultTime("12", true);
        HELP.reportStartSafety(false);
        HELP.reportSafetyResultTime("13", false);
        List<String> e = events();
        // Three start events and two results; the first start is not checked, only that the flag
        // stays true up to the first result (index 2) and is false for the start and result after
        // it.
        assertEquals(5, e.size());
        assertTrue(e.get(1), e.get(1).contains("id=start_safety label=true false "));
        assertTrue(e.get(2), e.get(2).contains("id=safety_result_time_ label=12 true true "));
        assertTrue(e.get(3), e.get(3).contains("id=start_safety label=false false "));
        assertTrue(e.get(4), e.get(4).contains("id=safety_result_time_ label=13 false false "));
    }

    @Test
    public void remainderCapacityIsSentInItsBuckets() {
        init(null);
        long mb = 1024 * 1024;
        // 300 MB plus one byte short of another MB still lands in 200M-300M, 1024 MB in 500M-1G
        // and 3073 MB in >3G; the last pair repeats 99 MB with a ratio exactly on the 80% edge.
        long[] sizes = {99 * mb, 100 * mb, 300 * mb + mb - 1, 1024 * mb, 3073 * mb, 99 * mb};
        float[] ratios = {0.59f, 0.65f, 0.75f, 0.85f, 0.95f, 0.8f};   // upper bounds are inclusive
        String[] sizeLabels = {"<100M", "100M-200M", "200M-300M", "500M-1G", ">3G", "<100M"};
        String[] ratioLabels = {"<60%", "60%-70%", "70%-80%", "80%-90%", ">90%", "70%-80%"};
        for (int i = 0; i < sizes.length; i++) {
            HELP.reportRemainderCapacity(sizes[i], ratios[i]);
            String e = onlyEvent();
            assertTrue(e, e.startsWith("onEvent id=memory label= count=1 "));
            assertTrue(e, e.contains("moudlname+剩余内存大小=" + MODEL + sizeLabels[i]));
            assertTrue(e, e.contains("moudlname+剩余空间百分比=" + MODEL + ratioLabels[i]));
        }
    }
}
