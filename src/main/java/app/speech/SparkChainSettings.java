/*
 * Holds seven SparkChain settings as an immutable value: app id, key, secret, password, API type
 * and the two service keys. Instances compare and hash field by field in declaration order. Two
 * settings objects are equal only when every string matches and both apiType references are the
 * same.
 */
package app.speech;

import com.iflytek.sparkchain.core.common.ApiType;

import kotlin.jvm.internal.Intrinsics;

public final class SparkChainSettings {
    public final String appId;
    public final String apiKey;
    public final String apiSecret;
    public final String apiPassword;
    public final ApiType apiType;
    public final String rtasrApiKey;
    public final String raasrApiKey;

    public SparkChainSettings(String appId, String apiKey, String apiSecret, String apiPassword, ApiType apiType, String rtasrApiKey, String raasrApiKey) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.apiPassword = apiPassword;
        this.apiType = apiType;
        this.rtasrApiKey = rtasrApiKey;
        this.raasrApiKey = raasrApiKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SparkChainSettings)) {
            return false;
        }
        SparkChainSettings otherSettings = (SparkChainSettings) other;
        // Strings are compared through Intrinsics.areEqual, which also treats two nulls as equal;
        // apiType at the end uses ==.
        if (!Intrinsics.areEqual(this.appId, otherSettings.appId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apiKey, otherSettings.apiKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apiSecret, otherSettings.apiSecret)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apiPassword, otherSettings.apiPassword)) {
            return false;
        }
        if (this.apiType != otherSettings.apiType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rtasrApiKey, otherSettings.rtasrApiKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.raasrApiKey, otherSettings.raasrApiKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the seven hashes with multiplier 31 from appId down to raasrApiKey, wrapping on
        // int overflow. Example: if appId hashed to 1 and every other field to 0, the result would
        // be 31^6 = 887503681. Every field is dereferenced here, so none may be null.
        return this.raasrApiKey.hashCode() + ((this.rtasrApiKey.hashCode() + ((this.apiType.hashCode() + ((this.apiPassword.hashCode() + ((this.apiSecret.hashCode() + ((this.apiKey.hashCode() + (this.appId.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Prints all seven values in declaration order, including apiSecret and apiPassword.
        String str = this.appId;
        String str2 = this.apiKey;
        String str3 = this.apiSecret;
        String str4 = this.apiPassword;
        ApiType apiType = this.apiType;
        String str5 = this.rtasrApiKey;
        String str6 = this.raasrApiKey;
        StringBuilder sb = new StringBuilder();
        sb.append("SparkChainSettings(appId=");
        sb.append(str);
        sb.append(", apiKey=");
        sb.append(str2);
        sb.append(", apiSecret=");
        sb.append(str3);
        sb.append(", apiPassword=");
        sb.append(str4);
        sb.append(", apiType=");
        sb.append(apiType);
        sb.append(", rtasrApikey=");
        sb.append(str5);
        sb.append(", raasrApikey=");
        sb.append(str6);
        sb.append(")");
        return sb.toString();
    }
}
