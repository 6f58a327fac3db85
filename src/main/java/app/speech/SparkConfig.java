package app.speech;

import com.iflytek.sparkchain.core.common.ApiType;

/**
 * The settings the plug-in's init call gave; the engines read them when they start.
 */
public final class SparkConfig {
    public static volatile ApiType apiType;
    public static volatile SparkChainSettings apiConfig;

    private SparkConfig() {
    }
}
