/*
 * Reaches the MMKV library only through reflection, holding its type as a Class and its instances
 * as plain Object values. initialize must run first: it resolves the MMKV class into mmkvClass and
 * sets isInit, and every other method calls assertInit before it does anything. Each operation
 * looks up its Method on first use, keeps it in a volatile static field for later calls, and
 * invokes it on the instance object the caller passes in, which comes from mmkvWithID. Reflective
 * access and invocation failures are logged under the "mmkv" tag and turned into a fixed fallback
 * value instead of being thrown.
 */
package com.baidu.common.mmkv;

import com.baidu.common.log.BDLog;
import com.baidu.common.reflect.Refleter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

class MMKVProxy {
    private static final String TAG = "mmkv";
    private static final int SINGLE_PROCESS_MODE = 1;
    /**
     * mmkvWithID always passes MULTI_PROCESS_MODE (2) as its int argument.
     */
    private static final int MULTI_PROCESS_MODE = 2;

    /**
     * Set by initialize. Every Method below is looked up on this class, so all of them depend on
     * initialize having resolved it.
     */
    private static volatile Class mmkvClass;

    /**
     * Method handles are filled lazily, each the first time its operation is called. They are
     * volatile, so a handle stored by one thread is visible to the others.
     */
    private static volatile Method initializeMethod;
    private static volatile Method mmkvWithIDMethod;
    private static volatile Method getStringMethod;
    private static volatile Method putStringMethod;

    private static volatile Method getStringSetMethod;
    private static volatile Method putStringSetMethod;
    private static volatile Method putBytesMethod;
    private static volatile Method getBytesMethod;
    private static volatile Method getIntMethod;
    private static volatile Method putIntMethod;
    private static volatile Method getLongMethod;
    private static volatile Method putLongMethod;
    private static volatile Method getFloatMethod;
    private static volatile Method putFloatMethod;
    private static volatile Method getBooleanMethod;
    private static volatile Method putBooleanMethod;
    private static volatile Method removeMethod;
    private static volatile Method clearMethod;
    private static volatile Method containsMethod;

    private MMKVProxy() {
    }

    /**
     * Becomes true once the class lookup in initialize succeeds, and assertInit checks it. Once it
     * is true, initialize returns early.
     */
    private static volatile boolean isInit = false;

    /**
     * Looks up the {@code MMKV} class by reflection and initializes it with {@code rootDir}.
     */
    static String initialize(String rootDir) throws ClassNotFoundException {
        // A repeated call skips both the lookup and the library call and just echoes its rootDir
        // argument back, so it does not report the directory the first call set up.
        if (isInit) {
            return rootDir;
        }

        // If this lookup throws, isInit stays false and the exception reaches the caller, so a
        // later call tries the lookup again.
        mmkvClass = Refleter.getClass("com.tencent.mmkv.MMKV");
        // This is set before init runs so that the assertInit inside init passes.
        isInit = true;

        // Returns the string produced by the library's initialize, or an empty string if the
        // reflective call fails.
        return init(rootDir);
    }

    /**
     * Guards every reflective operation. It throws IllegalStateException when initialize has not
     * finished its class lookup.
     */
    private static void assertInit() {
        if (!isInit) {
            throw new IllegalStateException("please init before use");
        }
    }

    /**
     * Calls the static initialize(String) on the MMKV class. The null receiver passed to invoke
     * marks a static call.
     */
    private static String init(String rootDir) {
        assertInit();

        if (initializeMethod == null) {
            initializeMethod = Refleter.getMethod(mmkvClass, "initialize", String.class);
        }

        try {
            return (String) initializeMethod.invoke(null, rootDir);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return "";
    }

    /**
     * Returns the instance object that the get, put, remove, clear and contains methods take as
     * their first argument. The call is static, hence the null receiver, and the result is null
     * when the reflective call fails.
     */
    static Object mmkvWithID(String mmkvId) {
        assertInit();

        if (mmkvWithIDMethod == null) {
            mmkvWithIDMethod = Refleter.getMethod(mmkvClass, "mmkvWithID", String.class, Integer.TYPE);
        }

        try {
            // Every instance opened here is opened in MULTI_PROCESS_MODE.
            return mmkvWithIDMethod.invoke(null, mmkvId, MULTI_PROCESS_MODE);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return null;
    }

    /**
     * Each getter has the same shape: resolve the handle once, invoke it on mmkv with the key and
     * default, then cast the result. On IllegalAccessException or InvocationTargetException the
     * default is ignored and a fixed value is returned instead, here an empty string. Other
     * exceptions thrown by invoke reach the caller.
     */
    static String getString(Object mmkv, String key, String defaultValue) {
        assertInit();

        if (getStringMethod == null) {
            getStringMethod = Refleter.getMethod(mmkvClass, "getString", String.class, String.class);
        }

        try {
            return (String) getStringMethod.invoke(mmkv, key, defaultValue);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return "";
    }

    /**
     * Writers follow the getter pattern but return nothing, so a failed write shows up only as a
     * warning in the log.
     */
    static void putString(Object mmkv, String key, String value) {
        assertInit();

        if (putStringMethod == null) {
            putStringMethod = Refleter.getMethod(mmkvClass, "putString", String.class, String.class);
        }

        try {
            putStringMethod.invoke(mmkv, key, value);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }
    }

    /**
     * Looked up with the parameter type Set, the interface, rather than a concrete set class. The
     * cast of the result is unchecked. On failure a new empty HashSet is returned, unrelated to
     * defaultValue.
     */
    static Set<String> getStringSet(Object mmkv, String key, Set<String> defaultValue) {
        assertInit();

        if (getStringSetMethod == null) {
            getStringSetMethod = Refleter.getMethod(mmkvClass, "getStringSet", String.class, Set.class);
        }

        try {
            return (Set<String>) getStringSetMethod.invoke(mmkv, key, defaultValue);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return new HashSet<String>();
    }

    static void putStringSet(Object mmkv, String key, Set<String> value) {
        assertInit();

        if (putStringSetMethod == null) {
            putStringSetMethod = Refleter.getMethod(mmkvClass, "putStringSet", String.class, Set.class);
        }

        try {
            putStringSetMethod.invoke(mmkv, key, value);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }
    }

    /**
     * Looked up by the signature (String, byte[]); the array is handed over as given.
     */
    static void putBytes(Object mmkv, String key, byte[] value) {
        assertInit();

        if (putBytesMethod == null) {
            putBytesMethod = Refleter.getMethod(mmkvClass, "putBytes", String.class, byte[].class);
        }

        try {
            putBytesMethod.invoke(mmkv, key, value);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }
    }

    /**
     * On a reflective failure the result is a zero-length array, not defaultValue.
     */
    static byte[] getBytes(Object mmkv, String key, byte[] defaultValue) {
        assertInit();

        if (getBytesMethod == null) {
            getBytesMethod = Refleter.getMethod(mmkvClass, "getBytes", String.class, byte[].class);
        }

        try {
            return (byte[]) getBytesMethod.invoke(mmkv, key, defaultValue);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return "".getBytes();
    }

    /**
     * Looked up with Integer.TYPE, the primitive int. Reflection boxes defaultValue on the way in,
     * and the (int) cast unboxes the Integer that invoke returns. A failure yields 0.
     */
    static int getInt(Object mmkv, String key, int defaultValue) {
        assertInit();

        if (getIntMethod == null) {
            getIntMethod = Refleter.getMethod(mmkvClass, "getInt", String.class, Integer.TYPE);
        }

        try {
            return (int) getIntMethod.invoke(mmkv, key, defaultValue);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return 0;
    }

    static void putInt(Object mmkv, String key, int value) {
        assertInit();

        if (putIntMethod == null) {
            putIntMethod = Refleter.getMethod(mmkvClass, "putInt", String.class, Integer.TYPE);
        }

        try {
            putIntMethod.invoke(mmkv, key, value);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }
    }

    /**
     * Uses the same boxing path with Long.TYPE. A failure yields 0L, so a stored 0 and a failed
     * read look the same to the caller.
     */
    static long getLong(Object mmkv, String key, long defaultValue) {
        assertInit();

        if (getLongMethod == null) {
            getLongMethod = Refleter.getMethod(mmkvClass, "getLong", String.class, Long.TYPE);
        }

        try {
            return (long) getLongMethod.invoke(mmkv, key, defaultValue);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return 0L;
    }

    static void putLong(Object mmkv, String key, long value) {
        assertInit();

        if (putLongMethod == null) {
            putLongMethod = Refleter.getMethod(mmkvClass, "putLong", String.class, Long.TYPE);
        }

        try {
            putLongMethod.invoke(mmkv, key, value);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }
    }

    /**
     * Looked up with Float.TYPE. A failure yields 0F whatever defaultValue was.
     */
    static float getFloat(Object mmkv, String key, float defaultValue) {
        assertInit();

        if (getFloatMethod == null) {
            getFloatMethod = Refleter.getMethod(mmkvClass, "getFloat", String.class, Float.TYPE);
        }

        try {
            return (float) getFloatMethod.invoke(mmkv, key, defaultValue);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return 0F;
    }

    /**
     * Writes a primitive float, boxed by invoke. A failure is only logged.
     */
    static void putFloat(Object mmkv, String key, float value) {
        assertInit();

        if (putFloatMethod == null) {
            putFloatMethod = Refleter.getMethod(mmkvClass, "putFloat", String.class, Float.TYPE);
        }

        try {
            putFloatMethod.invoke(mmkv, key, value);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }
    }

    /**
     * A failure yields false regardless of defaultValue. For example, getBoolean(m, k, true)
     * returns false when the reflective call throws.
     */
    static boolean getBoolean(Object mmkv, String key, boolean defaultValue) {
        assertInit();

        if (getBooleanMethod == null) {
            getBooleanMethod = Refleter.getMethod(mmkvClass, "getBoolean", String.class, Boolean.TYPE);
        }

        try {
            return (boolean) getBooleanMethod.invoke(mmkv, key, defaultValue);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return false;
    }

    static void putBoolean(Object mmkv, String key, boolean value) {
        assertInit();

        if (putBooleanMethod == null) {
            putBooleanMethod = Refleter.getMethod(mmkvClass, "putBoolean", String.class, Boolean.TYPE);
        }

        try {
            putBooleanMethod.invoke(mmkv, key, value);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }
    }

    /**
     * Takes only the key. A failure is logged and otherwise ignored.
     */
    static void remove(Object mmkv, String key) {
        assertInit();

        if (removeMethod == null) {
            removeMethod = Refleter.getMethod(mmkvClass, "remove", String.class);
        }

        try {
            removeMethod.invoke(mmkv, key);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }
    }

    /**
     * Looked up with no parameter types and invoked with no arguments on the given instance.
     */
    static void clear(Object mmkv) {
        assertInit();

        if (clearMethod == null) {
            clearMethod = Refleter.getMethod(mmkvClass, "clear");
        }

        try {
            clearMethod.invoke(mmkv);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }
    }

    /**
     * Returns false both when the library reports the key missing and when the reflective call
     * fails, so the two cases cannot be told apart here.
     */
    static boolean contains(Object mmkv, String key) {
        assertInit();

        if (containsMethod == null) {
            containsMethod = Refleter.getMethod(mmkvClass, "contains", String.class);
        }

        try {
            return (boolean) containsMethod.invoke(mmkv, key);
        } catch (IllegalAccessException e) {
            BDLog.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            BDLog.w(TAG, e.toString());
        }

        return false;
    }
}
