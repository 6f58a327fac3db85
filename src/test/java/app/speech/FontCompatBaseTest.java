/*
 * Robolectric tests for FontCompatBase's static helpers and the concrete methods of its abstract
 * base: font-family XML parsing, base64 certificate sets, subtree skipping, typeface creation
 * through temporary cache files, best-font choice, status-bar setup by SDK level, snake-case keys,
 * audio config parsing and accessibility node lookup. sdk rewrites Build.VERSION.SDK_INT by
 * reflection so the older-platform branches can run.
 */
package app.speech;

import static app.speech.FontCompatBase.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Xml;
import android.view.*;
import android.view.accessibility.AccessibilityNodeInfo;
import audio.AudioConfig;
import channel.ParamMap;
import com.iflytek.sparkchain.plugins.music.MusicService;
import fontinfo.*;
import fontres.*;
import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import session.*;
import speech.plugin.R;

@RunWith(RobolectricTestRunner.class)
public class FontCompatBaseTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final Resources res = ctx.getResources();
  /**
   * Every abstract method is stubbed so the inherited concrete ones can be called on a real
   * instance.
   */
  private final FontCompatBase base = new FontCompatBase() {
    public boolean canReuse(Session s, SessionEvent e) { return false; }
    public Typeface createFromFamily(Context c, FontFamilyArray f, Resources r, int i) { return null; }
    public Typeface createFromFamilies(Context c, FontInfo[] f, int i) { return null; }
    public boolean replaceRange(Session s, SessionHandle a, SessionHandle b) { return false; }
    public void onLayoutChanged(boolean z) {}
    public void onSwap(SessionHandle a, SessionHandle b) {}
    public void onRelease(SessionHandle a, Thread t) {}
    public boolean setValue(Session s, Object a, Object b) { return false; }
  };

  private FontResult parse(int id) throws Exception {
    return parseFontFamily(res.getXml(id), res);
  }

  /**
   * Renders nested certificate sets as text, since byte arrays compare by identity.
   */
  private static String bytes(List<List<byte[]>> sets) {
    return sets.stream().map(l -> l.stream().map(Arrays::toString).toList()).toList().toString();
  }

  /**
   * Counts cache entries carrying the ".font" prefix that getTempFile gives its files.
   */
  private static long fonts(String[] names) {
    return Arrays.stream(names).filter(n -> n.startsWith(".font")).count();
  }

  private static void sdk(int level) {
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
  }

  @Test
  public void parsesFontListFamily() throws Exception {
    // A list-style family becomes a FontFamilyArray; the checks cover weight, italic, ttc index
    // and variation settings of both entries.
    FontEntry[] e = ((FontFamilyArray) parse(R.font.font_list_family)).entries;
    assertEquals(List.of(2, 300, false, 1, 700, true, "'wdth' 80"),
        List.of(e.length, e[0].weight, e[0].italic, e[0].ttcIndex, e[1].weight, e[1].italic, e[1].variationSettings));
  }

  @Test
  public void parsesQueryFamily() throws Exception {
    // A provider query family becomes a FontFamily holding the request, a fallback request, fetch
    // strategy, timeout and system family name.
    FontFamily f = (FontFamily) parse(R.font.font_query_family);
    FontQuery q = f.request;
    assertEquals(List.of("a", "p", "q", "f", 0, 900, "s"), List.of(q.authority, q.providerPackage, q.query,
        f.fallbackRequest.query, f.fetchStrategy, f.timeoutMs, f.systemFontFamilyName));
    // Certificates come back as a list of sets, each a list of byte arrays.
    assertEquals("[[[1, 2], [3]], [[4]]]", bytes(q.certificates));
    f = (FontFamily) parse(R.font.font_query_min);
    assertNull(f.fallbackRequest);
    // Without the optional attributes, the parser gives fetch strategy 1, timeout 500 ms and an
    // empty certificate list.
    assertEquals(List.of(1, 500, List.of()), List.of(f.fetchStrategy, f.timeoutMs, f.request.certificates));
  }

  @Test
  public void loadBase64ArraysOfOneStringArray() {
    // R.array.b yields a single set holding one decoded byte array.
    assertEquals("[[[4]]]", bytes(loadBase64Arrays(res, R.array.b)));
  }

  @Test
  public void skipSubTreeSkipsChildren() throws Exception {
    XmlPullParser p = Xml.newPullParser();
    p.setInput(new StringReader("<a><b><c/>t<c/></b><d/></a>"));
    p.nextTag();
    // The parser now stands on the start tag of b.
    p.nextTag();
    skipSubTree(p);
    // skipSubTree leaves the parser on b's end tag, past both c elements and the text, so the next
    // event is d.
    p.next();
    assertEquals("d", p.getName());
  }

  @Test
  public void createsTypefacesViaDeletedTempFile() throws Exception {
    File cache = ctx.getCacheDir();
    // Reads a real TrueType file from the host's DejaVu folder, so this test needs that file
    // present.
    try (InputStream in = new FileInputStream("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")) {
      assertNotNull(base.createFromStream(ctx, in));
    }
    long[] seen = {0};
    assertNull(base.createFromStream(ctx, new InputStream() {
      public int read() throws IOException {
        // While the copy runs, exactly one ".font" temp file exists in the cache.
        seen[0] = fonts(cache.list());
        throw new IOException();
      }
    }));
    // A failing stream gives null instead of an exception.
    assertEquals(1, seen[0]);
    assertNull(base.createFromResources(ctx, res, 0x7f7f0000, null, 0));
    // No ".font" file is left afterwards, whether creation succeeded or failed.
    assertEquals(0, fonts(cache.list()));
  }

  @Test
  public void findBestFontScores() {
    FontInfo italic = new FontInfo(400, true);
    FontInfo bold = new FontInfo(700, false), light = new FontInfo(300, false);
    // For ITALIC the italic 400 wins over the upright 400.
    assertSame(italic, base.findBestFont(new FontInfo[] {new FontInfo(400, false), italic}, Typeface.ITALIC));
    // For BOLD_ITALIC the upright 700 wins over the italic 600.
    assertSame(bold, base.findBestFont(new FontInfo[] {new FontInfo(600, true), bold}, Typeface.BOLD_ITALIC));
    // For NORMAL the 300 listed first is chosen over 500.
    assertSame(light, base.findBestFont(new FontInfo[] {light, new FontInfo(500, false)}, Typeface.NORMAL));
    assertNull(base.findBestFont(new FontInfo[0], Typeface.NORMAL));
    // The fallback throws IllegalStateException when given no fonts.
    assertThrows(IllegalStateException.class, () -> base.createFromFontInfoFallback(ctx, List.of(), 0));
  }

  @Test
  public void setLightStatusBarBySdkLevel() {
    Window w = Robolectric.buildActivity(Activity.class).create().get().getWindow();
    View d = w.getDecorView();
    setLightStatusBar(w, true);
    // At the runner's default level, true sets fitsSystemWindows on both the decor view and the
    // window, and false clears both.
    assertTrue(d.getFitsSystemWindows() && w.decorFitsSystemWindows());
    setLightStatusBar(w, false);
    assertFalse(d.getFitsSystemWindows() || w.decorFitsSystemWindows());
    try {
      sdk(30);
      setLightStatusBar(w, true);
      // At level 30 only the window's decorFitsSystemWindows is set.
      assertTrue(w.decorFitsSystemWindows() && !d.getFitsSystemWindows());
      sdk(29);
      d.setSystemUiVisibility(0x701);
      setLightStatusBar(w, true);
      // Below 30 the decor view's system UI flags change instead: 0x701 becomes 1 with true, and
      // false restores 0x701.
      assertEquals(1, d.getSystemUiVisibility());
      setLightStatusBar(w, false);
      assertEquals(0x701, d.getSystemUiVisibility());
    } finally {
      // Puts SDK_INT back so later tests don't run at level 29.
      sdk(35);
    }
  }

  @Test
  public void snakeCase() {
    // Each capital letter starts a new underscore-separated word and the result is upper-cased.
    assertEquals("IS_SPEAKERPHONE_ON", toSnakeCase("isSpeakerphoneOn"));
    assertEquals("A_BC", toSnakeCase("ABC"));
    // A space becomes an underscore.
    assertEquals("AB_CD", toSnakeCase("ab cd"));
  }

  @Test
  public void audioConfigNamesFirstMissingKey() {
    var m = new HashMap<String, Object>(Map.of("isSpeakerphoneOn", true, "stayAwake", false,
        "contentType", 1, "usageType", 2, "audioFocus", 3, "audioMode", 4));
    // All six keys are read into their matching AudioConfig fields.
    AudioConfig c = parseAudioConfig(new ParamMap("m", m));
    assertEquals(List.of(true, false, 1, 2, 3, 4),
        List.of(c.speakerphoneOn, c.stayAwake, c.contentType, c.usageType, c.audioFocus, c.audioMode));
    m.remove("audioMode");
    m.remove("contentType");
    // With audioMode and contentType both missing, the error names contentType, so contentType is
    // checked before audioMode.
    assertEquals("contentType is required", assertThrows(IllegalStateException.class,
        () -> parseAudioConfig(new ParamMap("m", m))).getMessage());
  }

  @Test
  public void findsNodeByViewId() {
    AccessibilityNodeInfo node = new AccessibilityNodeInfo();
    AccessibilityNodeInfo[] root = {null};
    MusicService service = new MusicService() {
      public AccessibilityNodeInfo getRootInActiveWindow() { return root[0]; }
    };
    // No active window root gives null.
    assertNull(findNodeByViewId(service, "id"));
    root[0] = new AccessibilityNodeInfo() {
      public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
        return id.equals("id") ? List.of(node) : List.of();
      }
    };
    // Otherwise the first node matched by the view id is returned.
    assertSame(node, findNodeByViewId(service, "id"));
  }
}
