package com.baidu.crabsdk.lite.sender;

import android.content.Context;

import com.baidu.crabsdk.lite.util.Logger;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Native崩溃: the bridge to the native crash catcher (library "crablite", not part of this SDK's
 * sources). callBeforeNativeMethod hands it the encoded snapshot of the app's state, which it keeps
 * (and passes to the catcher when loaded) until callAfterNativeMethod clears it.
 */
public class NativeCrashHandler {

    private static final String LIB_NAME = "crablite";
    private static NativeCrashHandler sInstance;
    private final HashMap<String, String> snapshots = new HashMap<>();
    private final HashSet<String> opened = new HashSet<>();

    /** The one handler (the catcher needs no context of its own). */
    public static synchronized NativeCrashHandler create(Context context) {
        if (sInstance == null) {
            sInstance = new NativeCrashHandler();
        }
        return sInstance;
    }

    public static NativeCrashHandler getInstance() {
        return create(null);
    }

    /** Loads the native catcher for the package; without it only the Java side goes on. */
    public synchronized void open(String pkg) {
        try {
            System.loadLibrary(LIB_NAME);
            opened.add(pkg);
            Logger.info(pkg, "native crash catcher loaded");
        } catch (Throwable e) {
            Logger.error(pkg, "native crash catcher lib" + LIB_NAME + ".so is missing, native crashes are not caught", e);
        }
    }

    synchronized boolean isOpen(String pkg) {
        return opened.contains(pkg);
    }

    public synchronized void sendToNative(String pkg, String s) {
        snapshots.put(pkg, s);
        if (opened.contains(pkg)) {
            nRequiredVarParams(pkg, s);
        }
    }

    public synchronized void afterNativeMethod(String pkg) {
        snapshots.remove(pkg);
        if (opened.contains(pkg)) {
            nRequiredVarParams(pkg, null);
        }
    }

    /** Hands the snapshot (null: none) to the loaded catcher. */
    private static native void nRequiredVarParams(String pkg, String params);
}
