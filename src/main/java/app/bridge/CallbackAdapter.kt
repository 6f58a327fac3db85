/*
 * Combines several unrelated callback roles in one object: each interface method casts delegate to
 * the one type it needs and forwards the call. Which methods work depends on what the constructor
 * stored, and a mismatched call fails with ClassCastException. The menu methods share the
 * MenuState handler: postDelayedItem posts with the item as token and cancelPending removes by
 * that same token. The LLM callbacks drop results whose token no longer matches the manager's
 * counter, then report events to the plugin. The companion holds two stateless helpers.
 */
package app.bridge

import android.os.Handler
import android.os.SystemClock
import android.util.SparseIntArray
import android.view.MenuItem
import app.speech.SparkLlmManager
import boundary.ItsManagerAccessor
import collector.ContextCollector
import com.iflytek.sparkchain.core.LLMCallbacks
import com.iflytek.sparkchain.core.LLMError
import com.iflytek.sparkchain.core.LLMEvent
import com.iflytek.sparkchain.core.LLMResult
import flow.RequestEvent
import flow.RequestSender
import menu.ActionMenuItem
import menu.MenuItemBase
import menu.MenuListener
import menu.MenuRequest
import menu.MenuState
import menu.PostedItemRunnable
import messaging.MenuHandler
import messaging.RequestData
import messaging.ResponseCallback
import messaging.ResultHandler
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import speech.plugin.SparkChainPlugin
import transport.ChannelTransport
import webview.FeatureProvider
import widget.MenuHost
import widget.MenuItemProvider
import widget.MenuStateProvider
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import kotlin.coroutines.coroutineContext

/**
 * 回调适配器：多种回调实现合并在一个类中，由 kind 区分，delegate 保存各自的委派对象。
 */
class CallbackAdapter : FeatureProvider, MenuStateProvider, MenuListener, MenuItemProvider, RequestSender, MenuHandler, LLMCallbacks {

    /**
     * Only the second constructor and toString read kind; the interface methods never check it.
     */
    val kind: Int
    var delegate: Any?

    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    // kind 为 15 时使用按访问顺序排列的 LinkedHashMap，否则使用 SparseIntArray
    constructor(kind: Int) {
        this.kind = kind
        // accessOrder = true makes iteration run from least to most recently accessed entry.
        this.delegate = if (kind == 15) LinkedHashMap<Any, Any>(0, 0.75f, true) else SparseIntArray()
    }

    // kind == 12：保存在收集时执行的挂起代码块
    constructor(host: suspend RequestEvent.() -> Unit) {
        this.kind = 12
        // sendRequest casts delegate back to this exact lambda type, so only this constructor
        // suits that method.
        this.delegate = host
    }

    // 只设置 kind，delegate 保持为 null
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, unused: Boolean) {
        this.kind = kind
        this.delegate = null
    }

    // 菜单关闭处理；如果宿主存在监听器，则将事件转交给它
    override fun onMenuClosed(pendingClose: MenuItemBase, closingAll: Boolean) {
        if (pendingClose is ActionMenuItem) {
            pendingClose.host.menu.isCheckable = false
        }
        // Forwarding happens whether or not pendingClose is an ActionMenuItem; a null listener
        // just ends the call.
        val nextListener = (delegate as MenuHost).listener
        if (nextListener != null) {
            nextListener.onMenuClosed(pendingClose, closingAll)
        }
    }

    override fun getSupportedFeatures(): Array<String?> {
        return (delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    override fun sendBuffer(command: String, buffer: ByteBuffer, callback: ResponseCallback?) {
        (delegate as ChannelTransport).sendBuffer(command, buffer, callback)
    }

    // 清除所有挂起的回调，找到该菜单之后的条目，200ms 后投递 PostedItemRunnable
    override fun postDelayedItem(pendingItem: MenuItemBase, pendingAction: MenuRequest) {
        // The same object is the identity key for the search below and the handler token for
        // postAtTime.
        val slotKey = pendingItem
        val menuState = delegate as MenuState
        val slotHandler: Handler = menuState.handler
        // A null token clears every pending callback and message on the handler, not only those
        // for this item, and it does so even if the search below finds nothing.
        slotHandler.removeCallbacksAndMessages(null)
        val cloned = menuState.items
        val size = cloned.size
        var index = 0
        // Linear search by identity (===) on each entry's menu; when nothing matches, index
        // becomes -1.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (slotKey === cloned[index].menu) {
                break
            }
            index++
        }
        if (index == -1) return
        index++
        val nextEntry = if (index < cloned.size) {
            cloned[index]
        } else {
            null
        }
        val slotRunnable = PostedItemRunnable(this, nextEntry, pendingAction, slotKey)
        // Posting with slotKey as token lets cancelPending remove exactly these callbacks.
        slotHandler.postAtTime(slotRunnable, slotKey, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * pendingAction is ignored; the token must be the same object passed to postDelayedItem.
     */
    override fun cancelPending(pendingItem: MenuItemBase, pendingAction: MenuItem) {
        // Remove pending updates posted for this menu
        (delegate as MenuState).handler.removeCallbacksAndMessages(pendingItem)
    }

    override fun canCloseItem(target: MenuItemBase?): Boolean {
        val source = delegate as MenuHost
        if (target != null) {
            // A non-null target that is not an ActionMenuItem throws here.
            val presenter = (target as ActionMenuItem).presenter
            presenter.javaClass
            val nextHost = source.listener
            // The answer is the listener's; it is false when there is no listener or target is
            // null.
            if (nextHost != null) {
                return nextHost.canCloseItem(target)
            }
            return false
        } else {
            return false
        }
    }

    override fun createRequest(request: RequestData): ChannelRequest {
        return (delegate as ChannelTransport).createRequest(request)
    }

    // getStatics 实现。
    override fun getStatics(): StaticsBoundaryInterface {
        // The factory's statics object goes through ItsManagerAccessor.castTo with the boundary
        // interface class.
        return ItsManagerAccessor.castTo(StaticsBoundaryInterface::class.java, (delegate as WebViewProviderFactoryBoundaryInterface).statics)
    }

    // getWebkitToCompatConverter 实现
    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return ItsManagerAccessor.castTo(WebkitToCompatConverterBoundaryInterface::class.java, (delegate as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter)
    }

    /**
     * Same path as sendBuffer, with no response callback.
     */
    override fun sendBufferNoCallback(command: String, buffer: ByteBuffer) {
        (delegate as ChannelTransport).sendBuffer(command, buffer, null)
    }

    // 注册处理函数，直接交给底层传输
    override fun registerHandler(messageKind: String, handler: ResultHandler, afterCallback: ChannelRequest?) {
        (delegate as ChannelTransport).registerHandler(messageKind, handler, afterCallback)
    }
    /**
     * Same path as registerHandler, with no afterCallback.
     */
    override fun registerSimpleHandler(messageKind: String, handler: ResultHandler) {
        (delegate as ChannelTransport).registerHandler(messageKind, handler,null)

    }

    // 在包装后的收集器上执行保存的代码块，结束后释放收集器
    override suspend fun sendRequest(event: RequestEvent) {
        // The collector wraps the event with the caller's coroutine context; finally releases it
        // even when the block throws or is cancelled.
        val coroutine = ContextCollector(event, coroutineContext)
        try {
            (delegate as suspend RequestEvent.() -> Unit).invoke(coroutine)
        } finally {
            coroutine.release()
        }
    }

    // 设置 WebSettings 的 PaymentRequest 开关
    fun setPaymentEnabled(enabled: Boolean) {
        (delegate as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
    }

    override fun onLLMResult(result: LLMResult, obj: Any?) {
        // Requests are matched by token: the counter value is compared with the Int passed as obj.
        val currentId = (delegate as SparkLlmManager).requestCounter.get()
        // A missing or non-Int obj becomes -1, which matches only if the counter is -1.
        val tokenId = obj as? Int ?: -1
        
        // Example: counter 5 and obj 4 means a stale response, and it is dropped silently.
        if (currentId == tokenId) {
            val content = result.content
            if (content != null) {
                val listener = (delegate as SparkLlmManager).resultSink
                if (listener != null) {
                    SparkChainPlugin.sendEvent(listener.plugin,
                        mapOf("type" to "llm", "code" to "result", "data" to content))
                }
            }
            // The code treats status 2 as the end, so one result can send both a result event and
            // then a stop event.
            if (result.status == 2) {
                val listener = (delegate as SparkLlmManager).resultSink
                if (listener != null) {
                    SparkChainPlugin.sendEvent(listener.plugin,
                        mapOf("type" to "llm", "code" to "stop", "message" to "LLM response finished"))
                }
            }
        }
    }

    /**
     * Errors skip the token check, so an error from an older request is still reported.
     */
    override fun onLLMError(error: LLMError, obj: Any?) {
        val listener = (delegate as SparkLlmManager).resultSink
        if (listener != null) {
            val message: String = error.errMsg
            SparkChainPlugin.sendEvent(listener.plugin,
                mapOf("type" to "llm", "code" to "error", "message" to message))
        }
    }

    /**
     * Events are ignored.
     */
    override fun onLLMEvent(event: LLMEvent, obj: Any?) {
    }


    // kind == 14 时返回 "<delegate>"
    override fun toString(): String = when (kind) {
        // Casting to String? means a null delegate prints as "<null>".
        14 -> "<${delegate as String?}>"

        else -> super.toString()
    }

    companion object {

        // 当前输入条目 `count` 次后的折返计数。
        fun countWrapped(count: Int, digit: Int): Int {
            // Counts how often current reaches or passes digit over count steps, plus one more if
            // a further step would pass it. Example: count=3, digit=2 gives current 1, then 2
            // (wrap, reset to 0), then 1; the final check 2 > 2 fails, so the result is 1. When
            // digit <= 0, every step wraps and the final check always adds one; count=0 and
            // digit=0 gives 1.
            var wraps = 0
            var current = 0
            for (i in 0 until count) {
                current++
                if (current == digit) { wraps++; current = 0 }
                else if (current > digit) { wraps++; current = 1 }
            }
            if (current + 1 > digit) wraps++
            return wraps
        }



        // 字符级判断：
        // true for digits 0..9 and the keypad specials '#' and '*'.
        fun isSpecialChar(symbol: Int): Boolean {
            return symbol in '0'.code..'9'.code || symbol == '#'.code || symbol == '*'.code
        }
    }
}
