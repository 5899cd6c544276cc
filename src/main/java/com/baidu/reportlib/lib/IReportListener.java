/*
 * Receives whether an immediate report was accepted by the server.
 */
package com.baidu.reportlib.lib;

/**
 * 立即上报的结果回调
 */
public interface IReportListener {

    void onResult(boolean success);
}
