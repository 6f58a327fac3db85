// Stand-in for the cloud speech SDK (not served by any registry): the endpoints an engine can use.
package com.iflytek.sparkchain.core.asr;

public enum RegionType {
    CN_LLM_TYPE,
    SG_TYPE
}
