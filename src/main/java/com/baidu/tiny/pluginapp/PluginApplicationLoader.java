/*
 * Builds and runs the Application object of a plugin package. create reads the plugin archive's
 * manifest, loads the declared Application class through the supplied class loader and
 * instantiates it with its public no-argument constructor, falling back to a plain Application
 * when that fails. Loaders are cached per plugin name behind weak references, while the hidden
 * attach(Context) method is resolved once and shared by all of them. attach must run before
 * callOnCreate, because attach is what gives an Application its base context before onCreate.
 */
package com.baidu.tiny.pluginapp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.ArrayMap;

import applog.core.util.log.LogUtils;

import com.baidu.tiny.core.plugin.PluginInfo;
import com.baidu.tiny.core.plugin.PluginPath;
import com.baidu.tiny.core.util.PluginFileUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginApplicationLoader {

    /**
     * Zero-length array used only as the monitor for the one-time attach lookup.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Keyed by plugin name; weak values let an unused loader be collected, after which create
     * builds a new one.
     */
    private static ArrayMap<String, WeakReference<PluginApplicationLoader>> instances =
            new ArrayMap<String, WeakReference<PluginApplicationLoader>>();

    private final ClassLoader classLoader;

    private final ApplicationInfo applicationInfo;

    /** Hidden Application.attach(Context), resolved once by reflection. */
    private static Method attachMethod;

    private Constructor constructor;

    private Application application;

    /**
     * volatile so the unlocked first check in initAttachMethod sees the write made inside the
     * lock.
     */
    private static volatile boolean initialized = false;

    public static PluginApplicationLoader create(Context context, PluginInfo pluginInfo,
            ClassLoader parent) {
        PluginApplicationLoader cachedInstance = getCachedInstance(pluginInfo.name);
        if (cachedInstance != null) {
            return cachedInstance;
        }
        try {
            // A failed attach lookup makes create return null and caches nothing, so a later call
            // tries again.
            initAttachMethod();
        } catch (Throwable e) {
            LogUtils.debug("tiny", e.toString());
            return null;
        }
        PluginApplicationLoader pa = new PluginApplicationLoader(context, pluginInfo, parent);
        if (pa.hasApplication()) {
            instances.put(pluginInfo.name, new WeakReference<PluginApplicationLoader>(pa));
            return pa;
        }
        return null;
    }

    private PluginApplicationLoader(Context context, PluginInfo pi, ClassLoader parent) {
        this.classLoader = parent;
        // GET_META_DATA parse of the plugin file; its className is the Application subclass the
        // plugin manifest names, empty or null when it names none. A file that can't be parsed
        // gives no info, and a plain Application below.
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageArchiveInfo(PluginFileUtils.getPluginFile(context, pi.name,
                        new PluginPath(pi.path)), PackageManager.GET_META_DATA);
        this.applicationInfo = packageInfo == null ? null : packageInfo.applicationInfo;
        try {
            if (this.applicationInfo != null
                    && !TextUtils.isEmpty(this.applicationInfo.className)) {
                createAppInstance();
            }
            // Fall back to a plain Application when the plugin declares none or it can't be created
            if (!hasApplication()) {
                this.application = new Application();
            }
        } catch (Throwable e) {
            LogUtils.debug("tiny", e.toString());
            this.application = new Application();
        }
    }

    private void createAppInstance() {
        try {
            loadApplicationClass();
            instantiateApplication();
        } catch (Throwable e) {
            LogUtils.error("tiny", e.toString());
        }
    }

    private void loadApplicationClass() throws ClassNotFoundException, NoSuchMethodException {
        // Uses the given plugin class loader, so classes packaged only in the plugin resolve.
        Class<?> clazz = this.classLoader.loadClass(this.applicationInfo.className);
        this.constructor = clazz.getConstructor();
    }

    private void instantiateApplication() throws IllegalAccessException, InvocationTargetException,
            InstantiationException {
        Object object = this.constructor.newInstance();
        // A non-Application object is dropped, leaving application null so the constructor
        // substitutes a plain one.
        if (object instanceof Application) {
            this.application = (Application) object;
        }
    }

    @SuppressLint("PrivateApi")
    private static void initAttachMethod() throws NoSuchMethodException {
        if (initialized) {
            return;
        }
        // Checked again under the lock so two threads that both saw false resolve the method only
        // once.
        synchronized (LOCK) {
            if (initialized) {
                return;
            }
            attachMethod = Application.class.getDeclaredMethod("attach", Context.class);
            attachMethod.setAccessible(true);

            // Set last, so initialized never reads true before attachMethod is assigned and
            // accessible.
            initialized = true;
        }
    }

    private boolean hasApplication() {
        return application != null;
    }

    public Application getApplication() {
        return application;
    }

    private static PluginApplicationLoader getCachedInstance(String name) {
        WeakReference<PluginApplicationLoader> ref = instances.get(name);
        if (ref == null) {
            return null;
        }
        return ref.get();
    }

    public void attach(Context context) {
        try {
            attachMethod.setAccessible(true);
            // Errors are logged and swallowed, so a failed attach leaves the Application without a
            // base context.
            attachMethod.invoke(application, context);
        } catch (Throwable e) {
            LogUtils.debug("tiny", e.toString());
        }
    }

    public void callOnCreate() {
        application.onCreate();
    }
}
