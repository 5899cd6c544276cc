/*
 * Key-value store shared between the app's processes, kept as one JSON object in a file named by
 * storageName inside a "tvsafe" folder beside the app's files directory. Every put and get rereads
 * the whole file. get parses it and converts the stored value to the type of the default. put
 * parses it, sets the key and rewrites the whole file. File locks keep reads and writes from
 * overlapping: reads take a shared lock and writes an exclusive one, each held only for a single
 * read or write. A whole put, from its read to its write, holds an exclusive lock on a ".lock"
 * file beside the store, and the calls of one process take turns, so no update is lost.
 */
package com.baidu.common.file;

import android.content.Context;

import com.baidu.common.log.BDLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Origin：InterProcessStorage.java </p>
 * <p>Description：进程间存取数据类 </p>
 */
public final class InterProcessStorage {

    private static final String FolderName = "tvsafe";
    private static final String TAG = "InterProcessStorage";
    private String storageName = "";
    /**
     * Holds the Context weakly so the store does not keep it alive. Every file access needs it to
     * still be reachable, because getFolderPath dereferences it.
     */
    private WeakReference<Context> weakCtx = null;

    private InterProcessStorage(Context mContext, String storageName) {
        this.storageName = storageName;
        weakCtx = new WeakReference<Context>(mContext);
    }

    public static InterProcessStorage newInstance(Context mContext, String storageName) {
        return new InterProcessStorage(mContext, storageName);
    }

    // 确保文件存在
    private void makesureFileExists() {
        // Creates only the folder; the file itself is created by the first write. A failed mkdirs
        // is only logged, and the file access that follows fails and is handled there.
        File folder = new File(getFolderPath());
        if (!folder.exists()) {
            boolean result = folder.mkdirs();
            if (!result) {
                BDLog.w("InterProcessStorage", "mkdirs failed!");
            }
        }
    }

    private String getFolderPath() {
        Context ctx = this.weakCtx.get();
        String path = ctx.getFilesDir().getParent();
        // A parent path containing /Plugin or /files is cut at that part, so the folder sits above
        // it. Example: /data/data/app/Plugin/x becomes /data/data/app/tvsafe. /data/data/app
        // contains neither part, so /tvsafe is appended to it directly. An index of 0 is treated
        // like no match.
        int index = path.indexOf("/Plugin");
        if (-1 == index) index = path.indexOf("/files");
        if (index > 0)
            path = path.substring(0, index) + File.separator + FolderName;
        else
            path = path + File.separator + FolderName;
        return path;
    }

    private String getFileContent() {
        File file;
        FileInputStream stream = null;
        FileLock lock = null;
        int read = 0;
        byte[] bytes = null;
        FileChannel channel = null;
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        makesureFileExists();
        file = new File(getFolderPath() + File.separator + storageName);
        // A missing file reads as "", which put and get both treat as an empty JSON object.
        if (!file.exists()) return "";
        try {
            stream = new FileInputStream(file);
            channel = stream.getChannel();
            // 阻塞共享锁，读取时允许其他进程同时读
            lock = channel.lock(0L, Long.MAX_VALUE, true);
            bytes = new byte[1024];
            while ((read = stream.read(bytes)) > 0) {
                temp.write(bytes, 0, read);
            }
        } catch (Exception e) {
            BDLog.w(TAG, e.toString());
            // a failed read gives null, so that put does not rewrite the file from partial text
            return null;
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    BDLog.w(TAG, e.toString());
                }
            }
            QuietlyClose.close(channel);
            QuietlyClose.close(stream);
        }
        // The bytes are decoded with the platform default charset, the same one writeFileContent
        // uses to encode, so the text round-trips as long as both processes share that default.
        return temp.toString();
    }

    private void writeFileContent(String content) {
        File file = null;
        FileOutputStream stream = null;
        FileLock lock = null;
        FileChannel channel = null;
        makesureFileExists();
        file = new File(getFolderPath() + File.separator + storageName);
        try {
            // Opened for append, which leaves the content alone until the exclusive lock is held;
            // the file is then truncated, so each write replaces the whole JSON text.
            stream = new FileOutputStream(file, true);
            channel = stream.getChannel();
            // 独占锁
            lock = channel.lock();
            channel.truncate(0);
            stream.write(content.getBytes());
            stream.flush();
        } catch (Exception e) {
            BDLog.w(TAG, e.toString());
        } finally {
            // The lock is released before QuietlyClose closes the channel and the stream.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    BDLog.w(TAG, e.toString());
                }
            }
            QuietlyClose.close(channel);
            QuietlyClose.close(stream);
        }
    }

    /**
     * Content that fails to parse is logged and replaced by a new empty object, so a corrupt file
     * keeps only this key after the rewrite below. A file that can't be read is left as it is.
     */
    public void put(String key, Object value) {
        // The threads of this process take turns here (their file locks must not overlap), and
        // processes on the exclusive lock of the ".lock" file, released when it is closed.
        synchronized (InterProcessStorage.class) {
            makesureFileExists();
            FileOutputStream guard = null;
            try {
                guard = new FileOutputStream(new File(getFolderPath(), storageName + ".lock"));
                guard.getChannel().lock();
            } catch (Exception e) {
                BDLog.w(TAG, e.toString());
            }
            try {
                String text = getFileContent();
                if (text == null) return;
                JSONObject obj = null;
                if (text.length() > 0) {
                    try {
                        obj = new JSONObject(text);
                    } catch (JSONException e) {
                        BDLog.w(TAG, e.toString());
                    }
                }
                if (null == obj) obj = new JSONObject();

                try {
                    // String, Integer, Boolean, Float, Long and JSONObject values are stored as
                    // JSON values of their own kind. Any other object is stored as its toString
                    // text, so it can be read back only as a String.
                    if (value instanceof String) {
                        obj.put(key, (String) value);
                    } else if (value instanceof Integer) {
                        obj.put(key, (Integer) value);
                    } else if (value instanceof Boolean) {
                        obj.put(key, (Boolean) value);
                    } else if (value instanceof Float) {
                        obj.put(key, (Float) value);
                    } else if (value instanceof Long) {
                        obj.put(key, (Long) value);
                    } else if (value instanceof JSONObject) {
                        obj.put(key, value);
                    } else {
                        obj.put(key, value.toString());
                    }
                } catch (JSONException e) {
                    BDLog.w(TAG, e.toString());
                }
                // The file is rewritten even if setting the key failed, so all earlier keys are
                // kept.
                this.writeFileContent(obj.toString());
            } finally {
                QuietlyClose.close(guard);
            }
        }
    }

    /**
     * The runtime type of defValue picks the JSON getter, so a null defValue, or one of an
     * unlisted type, always comes back as defValue itself. An absent key returns the default. A
     * value that cannot be converted logs its JSONException and also falls back to the default.
     * Example: a stored true read with defValue false returns true; an absent key returns false.
     */
    public <T> T get(String key, T defValue) {
        synchronized (InterProcessStorage.class) {
            String text = getFileContent();
            if (text == null) return defValue;
            BDLog.i("ips", text);
            JSONObject obj = null;
            if (text.length() > 0) {
                try {
                    obj = new JSONObject(text);
                } catch (JSONException e) {
                    BDLog.w(TAG, e.toString());
                }
            }
            if (null == obj) obj = new JSONObject();
            Object result = null;
            try {
                if (defValue instanceof String) {
                    result = obj.has(key) ? obj.getString(key) : defValue;
                    return result == null ? null : (T) result;
                } else if (defValue instanceof Boolean) {
                    result = obj.has(key) ? obj.getBoolean(key) : defValue;
                    return result == null ? null : (T) result;
                } else if (defValue instanceof Integer) {
                    result = obj.has(key) ? obj.getInt(key) : defValue;
                    return result == null ? null : (T) result;
                } else if (defValue instanceof Float) {
                    result = obj.has(key) ? Float.valueOf((float) obj.getDouble(key)) : defValue;
                    return result == null ? null : (T) result;
                } else if (defValue instanceof Long) {
                    result = obj.has(key) ? obj.getLong(key) : defValue;
                    return result == null ? null : (T) result;
                }
            } catch (JSONException e) {
                BDLog.w(TAG, e.toString());
            }
            return defValue;
        }
    }

}
