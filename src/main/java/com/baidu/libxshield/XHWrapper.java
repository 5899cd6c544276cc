/*
 * Loads the native xshield library when the class is first used, then calls XH.init and keeps
 * calling it on a background thread until XH.isInitSuc(1) returns true.
 */
package com.baidu.libxshield;

import android.content.Context;
import android.util.Log;

import com.baidu.xshield.ac.XH;

public final class XHWrapper {

  private static final String TAG = "xstest";

  static {
    try {
      System.loadLibrary("xshield");
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  public static void init(final Context context, final String ak, final String sk) {
    XH.init(context, ak, sk, 1);

    // 未初始化成功时每秒重试一次, 最多6次
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Each round sleeps one second before it checks, so the first check comes a second after
        // the first call. The loop gives up after six rounds, and an interrupt ends it early.
        for (int i = 0; i < 6; i++) {
          try {
            Thread.sleep(1000);
            if (XH.isInitSuc(1)) {
              Log.i(TAG, "init success");
              break;
            } else {
              XH.init(context, ak, sk, 1);
              Log.i(TAG, "not ready yet");
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
            break;
          }
        }
      }
    }).start();
  }
}
