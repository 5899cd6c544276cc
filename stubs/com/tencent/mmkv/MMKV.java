/*
 * Stand-in for the MMKV key-value store (com.tencent.mmkv.MMKV), which MMKVProxy reaches by
 * reflection. MMKV is served only with its Android native library, which no JVM loads; this keeps
 * each id's values in memory for the process. Only the members MMKVProxy calls.
 */
package com.tencent.mmkv;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values live only in a per-id in-memory map for the life of the process, unlike MMKV, which
 * persists them to files under the root directory.
 */
public class MMKV {

    private static final Map<String, MMKV> INSTANCES = new HashMap<String, MMKV>();

    private static String rootDir;

    private final Map<String, Object> values = new HashMap<String, Object>();

    private MMKV() {
    }

    /** Returns the root directory in use: the first one given. */
    public static synchronized String initialize(String dir) {
        if (rootDir == null) {
            rootDir = dir;
        }
        return rootDir;
    }

    /** One instance per id, whatever the mode. */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        // The mode argument is ignored, so a multi-process id acts like a single-process one,
        // unlike MMKV.
        MMKV mmkv = INSTANCES.get(mmapID);
        if (mmkv == null) {
            mmkv = new MMKV();
            INSTANCES.put(mmapID, mmkv);
        }
        return mmkv;
    }

    private synchronized Object get(String key, Object defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }

    private synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        return (String) get(key, defaultValue);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return (Set<String>) get(key, defaultValue);
    }

    public void putStringSet(String key, Set<String> value) {
        put(key, value);
    }

    public byte[] getBytes(String key, byte[] defaultValue) {
        return (byte[]) get(key, defaultValue);
    }

    public void putBytes(String key, byte[] value) {
        put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return (Integer) get(key, defaultValue);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return (Long) get(key, defaultValue);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public float getFloat(String key, float defaultValue) {
        return (Float) get(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return (Boolean) get(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }

    public synchronized void clear() {
        values.clear();
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }
}
