/*
 * Callbacks fired when the server starts or lifts a ban on reporting.
 */
package com.baidu.reportlib.api;

/**
 * 服务端禁报与解禁的通知
 */
public interface IForbidListener {

    void onForbidden();

    void onRelease();
}
