package com.baidu.reportlib.engine;

import android.os.SystemClock;

import com.baidu.reportlib.api.IForbidListener;

/**
 * 禁报状态: 按服务端的应答禁报与解禁, 并通知listener
 */
public final class ReportWorker {

    private final IForbidListener listener;

    private boolean banned;
    private long bannedUntil;   // elapsedRealtime

    public ReportWorker(IForbidListener listener) {
        this.listener = listener;
    }

    public boolean isBanned() {
        boolean release;
        synchronized (this) {
            // 禁报到期自动解禁
            release = banned && SystemClock.elapsedRealtime() >= bannedUntil;
            if (release) {
                banned = false;
            }
        }
        if (release) {
            notifyListener(false);
        }
        return banned;
    }

    /**
     * 服务端应答
     *
     * @param forbidSeconds 大于0: 禁报该时长; 0: 解禁
     */
    void update(int forbidSeconds) {
        boolean changed;
        synchronized (this) {
            changed = banned != forbidSeconds > 0;
            banned = forbidSeconds > 0;
            bannedUntil = SystemClock.elapsedRealtime() + forbidSeconds * 1000L;
        }
        if (changed) {
            notifyListener(forbidSeconds > 0);
        }
    }

    private void notifyListener(boolean forbidden) {
        if (listener == null) {
            return;
        }
        if (forbidden) {
            listener.onForbidden();
        } else {
            listener.onRelease();
        }
    }
}
