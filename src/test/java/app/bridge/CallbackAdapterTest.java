/*
 * Robolectric tests for CallbackAdapter, whose integer kind picks what it forwards to: a
 * MenuHost's listener, a MenuState's handler and host list, WebView boundary interfaces, a
 * ChannelTransport, a request-sending lambda, plus companion helpers and kinds 14 and 15.
 * Interfaces are faked with java.lang.reflect.Proxy, calls are recorded in order in the calls
 * list, and idle moves the main looper's virtual clock so delayed posts can be timed to the
 * millisecond.
 */
package app.bridge;

import static android.os.Looper.getMainLooper;
import static app.bridge.CallbackAdapter.Companion;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import collector.ContextCollector;
import flow.RequestEvent;
import java.lang.reflect.*;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;
import kotlin.Unit;
import kotlin.coroutines.*;
import menu.*;
import messaging.*;
import org.chromium.support_lib_boundary.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import transport.ChannelTransport;
import widget.MenuHost;

@RunWith(RobolectricTestRunner.class)
public class CallbackAdapterTest {
  private final List<Object> calls = new ArrayList<>();

  /**
   * Every method called on the returned object goes to h with the method and its arguments.
   */
  private static <T> T proxy(Class<T> type, InvocationHandler h) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h);
  }

  /**
   * Runs every main-looper task that falls due within ms of virtual time, advancing the clock by
   * exactly that much.
   */
  private void idle(long ms) {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void menusForwardToHostListener() {
    MenuHost host = new MenuHost(new MenuItemBase(), new MenuListener() {
      public void onMenuClosed(MenuItemBase m, boolean all) { calls.addAll(asList(m, all)); }
      public boolean canCloseItem(MenuItemBase m) { return !calls.add(m); }
    });
    ActionMenuItem item = new ActionMenuItem(host, "p");
    var a = new CallbackAdapter(1, host);
    // Kind 1 passes the same item and flag on to host.listener, giving the first two entries of
    // calls.
    a.onMenuClosed(item, true);
    assertFalse(host.menu.isCheckable);
    // The listener's answer comes back unchanged: it records item, and calls.add returns true, so
    // it answers false.
    assertFalse(a.canCloseItem(item));
    // A null item is answered false without reaching the listener, which is why calls ends with
    // only one more item.
    assertFalse(a.canCloseItem(null));
    assertEquals(List.of(item, true, item), calls);
    // With no listener, a close is ignored without error and canCloseItem still answers false.
    host.listener = null;
    a.onMenuClosed(item, false);
    assertFalse(a.canCloseItem(item));
  }

  @Test
  public void postDelayedItemRunsNextEntryAfter200ms() {
    Handler handler = new Handler(getMainLooper());
    MenuHost h0 = new MenuHost(new MenuItemBase(), null), h1 = new MenuHost(new MenuItemBase(), null);
    var a = new CallbackAdapter(2, new MenuState(handler, List.of(h0, h1)));
    MenuRequest request = (adapter, next, menu) -> calls.addAll(asList(adapter, next, menu));
    Runnable old = () -> calls.add("old");
    // old falls due at 100 ms, yet calls is still empty at 199 ms, so postDelayedItem removes work
    // already queued on the handler before it posts.
    handler.postDelayed(old, 100);
    a.postDelayedItem(h0.menu, request);
    idle(199);
    assertTrue(calls.isEmpty());
    // At exactly 200 ms the request runs with the adapter, the host listed after h0, and h0's
    // menu.
    idle(1);
    // h1 is the last host, so its request gets null as the next entry.
    a.postDelayedItem(h1.menu, request);
    idle(200);
    assertEquals(asList(a, h1, h0.menu, a, null, h1.menu), calls);
    calls.clear();
    a.postDelayedItem(h0.menu, request);
    // cancelPending takes the queued request off the handler, so nothing runs in the following
    // second.
    a.cancelPending(h0.menu, new RoboMenuItem());
    idle(1000);
    handler.postDelayed(old, 100);
    // A menu that matches no host posts no request, yet old is removed all the same, keeping calls
    // empty.
    a.postDelayedItem(new MenuItemBase(), request);
    idle(1000);
    assertTrue(calls.isEmpty());
  }

  @Test
  public void webViewBoundaryReachesProvider() {
    InvocationHandler statics = (p, m, x) -> null, converter = (p, m, x) -> null;
    String[] features = {"F"};
    // The factory's getStatics and getWebkitToCompatConverter return bare InvocationHandlers; any
    // other method returns the features array.
    var a = new CallbackAdapter(3, proxy(WebViewProviderFactoryBoundaryInterface.class,
        (p, m, x) -> switch (m.getName()) {
          case "getStatics" -> statics;
          case "getWebkitToCompatConverter" -> converter;
          default -> features;
        }));
    assertSame(features, a.getSupportedFeatures());
    // The adapter wraps each returned handler in a proxy of the boundary interface, so the test
    // compares that proxy's handler.
    assertSame(statics, Proxy.getInvocationHandler(a.getStatics()));
    assertSame(converter, Proxy.getInvocationHandler(a.getWebkitToCompatConverter()));
    // Kind 4 turns setPaymentEnabled into the settings interface's setPaymentRequestEnabled with
    // the same value.
    new CallbackAdapter(4, proxy(WebSettingsBoundaryInterface.class, (p, m, x) -> calls.add(m.getName() + x[0])))
        .setPaymentEnabled(true);
    assertEquals(List.of("setPaymentRequestEnabledtrue"), calls);
  }

  @Test
  public void messengerReachesTransport() {
    class Any implements ChannelRequest, ResponseCallback, ResultHandler, RequestData {}
    Any o = new Any();
    // Every transport call records its method name and arguments and returns o.
    var a = new CallbackAdapter(5, proxy(ChannelTransport.class, (p, m, x) -> {
      calls.add(m.getName());
      calls.addAll(asList(x));
      return o;
    }));
    ByteBuffer buf = ByteBuffer.allocate(1);
    a.sendBuffer("c", buf, o);
    // The no-callback variant still goes through sendBuffer, passing null as the callback.
    a.sendBufferNoCallback("c", buf);
    a.registerHandler("k", o, o);
    // registerSimpleHandler maps to registerHandler with a null queue.
    a.registerSimpleHandler("k", o);
    assertSame(o, a.createRequest(o));
    assertEquals(asList("sendBuffer", "c", buf, o, "sendBuffer", "c", buf, null, "registerHandler", "k", o, o,
        "registerHandler", "k", o, null, "createRequest", o), calls);
  }

  @Test
  public void sendRequestReleasesTheCollector() {
    RequestEvent event = new RequestEvent() {};
    Continuation<Unit> k = proxy(Continuation.class, (p, m, x) -> EmptyCoroutineContext.INSTANCE);
    var seen = new ArrayList<ContextCollector>();
    // The lambda gets a ContextCollector holding the event and the continuation's context; from
    // the second call on it throws, since ArrayList.add always returns true.
    var a = new CallbackAdapter((e, c) -> {
      ContextCollector cc = (ContextCollector) e;
      assertEquals(asList(event, EmptyCoroutineContext.INSTANCE), asList(cc.event, cc.context));
      if (seen.add(cc) && seen.size() > 1) throw new IllegalStateException();
      return Unit.INSTANCE;
    });
    a.sendRequest(event, k);
    // The lambda's exception reaches the caller of sendRequest.
    assertThrows(IllegalStateException.class, () -> a.sendRequest(event, k));
    // Each collector has its event and context cleared once sendRequest ends, even when the lambda
    // threw.
    for (ContextCollector cc : seen) assertEquals(asList(null, null), asList(cc.event, cc.context));
  }

  @Test
  public void otherKinds() {
    // Kind 14 puts the wrapped value's string form between angle brackets, null included.
    assertEquals("<x>", new CallbackAdapter(14, "x").toString());
    assertEquals("<null>", new CallbackAdapter(14, (Object) null).toString());
    assertEquals(2, Companion.countWrapped(7, 3));
    // A zero second argument still gives a count above zero: 6 for 5 and 1 for 0.
    assertEquals(6, Companion.countWrapped(5, 0));
    assertEquals(1, Companion.countWrapped(0, 0));
    for (char ch : "09#*".toCharArray()) assertTrue(Companion.isSpecialChar(ch));
    // Each rejected character sits just before or after '0'-'9', '#' or '*' in ASCII, so these
    // checks pin the range edges.
    for (char ch : "/:\"$)+".toCharArray()) assertFalse(Companion.isSpecialChar(ch));
    var map = (Map<Object, Object>) new CallbackAdapter(15).getDelegate();
    map.put("a", 1);
    map.put("b", 2);
    map.get("a");
    // Kind 15's map keeps access order: reading "a" moves it behind "b".
    assertEquals(List.of("b", "a"), new ArrayList<>(map.keySet()));
  }
}
