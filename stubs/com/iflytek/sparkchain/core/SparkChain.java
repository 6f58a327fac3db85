// Stand-in for the cloud speech SDK (not served by any registry): the SDK init. It keeps the
// credentials it was given and answers 0; no service is reached.
package com.iflytek.sparkchain.core;

import com.iflytek.sparkchain.core.common.ApiType;

public final class SparkChain {
    public static String appId;
    public static String apiKey;
    public static String apiSecret;
    public static ApiType apiType;

    private SparkChain() {
    }

    public static int init(String appId, String apiKey, String apiSecret, ApiType apiType) {
        SparkChain.appId = appId;
        SparkChain.apiKey = apiKey;
        SparkChain.apiSecret = apiSecret;
        SparkChain.apiType = apiType;
        return 0;
    }
}
