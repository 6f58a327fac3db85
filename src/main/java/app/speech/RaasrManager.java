/*
 * Holds the RAASR engine and the state its RaasrListener updates: the result listener, the latest
 * order id, the absolute ready time and the upload flag. start stores the listener, creates a
 * fresh engine and registers a RaasrListener bound to this manager.
 */
package app.speech;

import android.util.Log;

import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.raasr.RAASR;

import java.util.concurrent.atomic.AtomicBoolean;

import base.LazyHandler;
import providers.ConstantProvider;
import speech.plugin.ItsResultListener;

public final class RaasrManager {
    public static final LazyHandler INSTANCE_HOLDER;

    public ItsResultListener listener;
    public RAASR raasr;
    public String orderId = null;
    public long readyAt = 0L;
    public final AtomicBoolean uploading = new AtomicBoolean(false);
    public int pendingCount = 0;

    public final void start(ItsResultListener listener) {
        // An existing engine only triggers a warning; the new one below still replaces it.
        if (this.raasr != null) {
            String tag = "SparkChainRaasrManager";
            Log.w(tag, "RAASR 已创建，复用旧实例");
        }
        this.listener = listener;
        RAASR raasrNew = new RAASR("", RegionType.CN_LLM_TYPE);
        this.raasr = raasrNew;
        raasrNew.registerCallbacks(new RaasrListener(this));
    }

    static {
        INSTANCE_HOLDER = new LazyHandler(
            new ConstantProvider(6)
        );
    }
}
