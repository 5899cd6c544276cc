/*
 * Shared reporting flow for subclasses. init builds a ReportEngine over the cache directory,
 * attaches a ReportWorker supplied by the subclass and starts a flush. After that, report,
 * reportWithCallback and flush forward to the engine unless reporting is forbidden. Subclasses
 * change behaviour by overriding resolveCacheDir and createWorker. setIds must run before init for
 * its cache directory to take effect, because init resolves the directory only once.
 */
package com.baidu.reportlib.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.reportlib.api.IReportCore;
import com.baidu.reportlib.api.IReporter;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.Logger;
import com.baidu.reportlib.engine.ReportEngine;
import com.baidu.reportlib.engine.ReportWorker;
import com.baidu.reportlib.lib.IReportListener;
import com.baidu.reportlib.util.ContextHelper;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统一上报器逻辑,由子类特化实现
 * 示例 {@link com.baidu.reportlib.core.DeviceReporter}
 *
 */
public abstract class AbstractReporter implements IReporter {

    protected IReportCore core;

    protected ReportWorker worker;

    protected String cacheDir = "";

    protected String endpoint = "";


    public final void init(Context context) {
        Logger.enabled = ReportConfig.debug;
        ContextHelper.attach(context, ReportConfig.contextFlag);

        //customize one by one, polymorphism
        core = new ReportEngine(context, resolveCacheDir(context));
        // The worker is made after the engine and written straight into it. isForbidden reads it,
        // so every public method needs init to have run first; otherwise core and worker are still
        // null.
        worker = createWorker();
        ((ReportEngine) core).worker = worker;
        core.flush(true);
    }

    @Override
    public final void setIds(String url, String cacheDir) {
        endpoint = url;
        this.cacheDir = cacheDir;
    }

    @Override
    public final void report(JSONObject reportItem, Map<String, String> params) {
        if (isForbidden()) {
            return;
        }

        // Both this and reportWithCallback pass -1 as the first submit argument. This one passes
        // false and no listener, while reportWithCallback passes true and its callback.
        core.submit(-1, reportItem, params, false, null);
    }

    @Override
    public final void reportWithCallback(
            JSONObject reportItem, Map<String, String> params, IReportListener callback
    ) {
        if (isForbidden()) {
            return;
        }

        core.submit(-1, reportItem, params, true, callback);
    }

    @Override
    public final void flush() {
        if (!isForbidden()) {
            core.pushCache("");
        }
    }

    public File resolveCacheDir(Context context) {
        if (TextUtils.isEmpty(cacheDir)) {
            return context.getCacheDir().getAbsoluteFile();
        } else return new File(cacheDir);
    }

    public ReportWorker createWorker() {
        return new ReportWorker(null);
    }

    // 禁报检查
    protected final boolean isForbidden() {
        if (ReportConfig.forbidEnabled && worker.isBanned()) {
            Logger.logAt(Log.WARN, "forbidReport");
            return true;
        } else return false;
    }
}
