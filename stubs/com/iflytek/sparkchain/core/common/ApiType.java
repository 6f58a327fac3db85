// Stand-in for the cloud speech SDK (not served by any registry): the service regions the SDK knows.
package com.iflytek.sparkchain.core.common;

public enum ApiType {
    TYPE_CH,
    TYPE_SG
}
