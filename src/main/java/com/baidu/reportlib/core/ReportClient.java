package com.baidu.reportlib.core;

import com.baidu.reportlib.net.ReportEndpoint;

/**
 * Report client holding its endpoint.
 *
 */
public final class ReportClient {

    // 上报端点
    public final ReportEndpoint endpoint;

    public ReportClient(String apiUrl) {
        endpoint = new ReportEndpoint(apiUrl);
    }
}
