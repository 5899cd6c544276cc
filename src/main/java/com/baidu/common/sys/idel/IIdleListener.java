/*
 * A one-method callback: implementers put their work in onIdle.
 */
package com.baidu.common.sys.idel;

public interface IIdleListener {
    void onIdle();
}
