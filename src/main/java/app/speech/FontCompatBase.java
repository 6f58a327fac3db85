/*
 * Gathers typeface loading support together with several unrelated static helpers. Subclasses
 * supply typeface creation from families and from FontInfo arrays, plus the session hooks. The
 * base class loads a typeface by copying a resource or stream into a temporary file, and picks the
 * best FontInfo by weight first and italic second. parseFontFamily reads a font-family XML
 * resource into either a query-based FontFamily or a FontFamilyArray of font entries, using
 * skipSubTree to step over child elements and loadBase64Arrays for the attached byte arrays. The
 * other statics set status-bar appearance, convert names to upper snake case, look up
 * accessibility nodes, build an AudioConfig from a ParamMap and return the speech managers.
 */
package app.speech;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;

import com.iflytek.sparkchain.plugins.music.MusicService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import audio.AudioConfig;
import channel.ParamMap;
import compat.LightStatusBarApi;
import fontinfo.FontInfo;
import fontinfo.FontQuery;
import fontres.FontEntry;
import fontres.FontFamily;
import fontres.FontFamilyArray;
import fontres.FontResult;
import session.Session;
import session.SessionEvent;
import session.SessionHandle;
import styleable.FontAttrs;
import util.FontFileUtils;

public abstract class FontCompatBase {
    public FontCompatBase() {
        new ConcurrentHashMap<>();
    }

    public FontCompatBase(int i) {
    }

    /**
     * API 35 and above, and API 30 and above, are handed to LightStatusBarApi; only older releases
     * reach the decor-view flag edit below.
     */
    public static void setLightStatusBar(Window window, boolean enabled) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 35) {
            LightStatusBarApi.applyApi35(window, enabled);
            return;
        }
        if (sdk >= 30) {
            LightStatusBarApi.applyApi30(window, enabled);
            return;
        }
        // Passing true clears the three flags and keeps every other visibility bit; passing false
        // sets them, again leaving the other bits untouched.
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // 0x700: layout-stable, layout-hide-navigation and layout-fullscreen flags
        decorView.setSystemUiVisibility(enabled ? systemUiVisibility & ~0x700 : systemUiVisibility | 0x700);
    }

    // Skips the current element together with all of its children
    public static void skipSubTree(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The parser must sit on a START_TAG when this is called, and depth 1 counts that open
        // element. Nested start tags add one, end tags subtract one, and text or other events are
        // ignored, so the loop returns right after the matching END_TAG. For <a><b/></a> entered
        // at a: the start of b gives 2, the end of b gives 1, and the end of a gives 0.
        int depth = 1;
        while (depth > 0) {
            int next = parser.next();
            if (next != XmlPullParser.START_TAG) {
                if (next != XmlPullParser.END_TAG) {
                    continue;
                }
                depth--;
                continue;
            }
            depth++;
        }
    }

    public static final String toSnakeCase(String str) {
        // Puts an underscore between any character and a following uppercase letter, so
        // "fontFamily" becomes "font_Family". Matches do not overlap, so "ABC" yields "A_BC"
        // because C has no unconsumed character before it.
        String camelSplit = Pattern.compile("(.)(\\p{Upper})").matcher(str).replaceAll("$1_$2");
        // Replaces a single space between two characters with an underscore, again without
        // overlap, so "a b c" gives "a_b c". Locale.ROOT keeps the upper-casing independent of the
        // device locale, so "font_Family" becomes "FONT_FAMILY".
        String spaceSplit = Pattern.compile("(.) (.)").matcher(camelSplit).replaceAll("$1_$2");
        return spaceSplit.toUpperCase(Locale.ROOT);
    }

    public abstract boolean canReuse(Session session, SessionEvent sessionEvent);

    public abstract Typeface createFromFamily(Context context, FontFamilyArray fontFamilyArray, Resources resources, int i);

    public abstract Typeface createFromFamilies(Context context, FontInfo[] fontArr, int i);

    /**
     * The base version always throws, so only a subclass that overrides it can be called with a
     * FontInfo fallback list.
     */
    public Typeface createFromFontInfoFallback(Context context, List<FontInfo> list, int i) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    /**
     * Returns null when no temporary file is available, when copying resource id fails, or when
     * typeface creation throws a RuntimeException. Once a file was obtained, the finally block
     * deletes it on every path, including a successful return.
     */
    public Typeface createFromResources(Context context, Resources resources, int id, String path, int style) {
        File tempFile = FontFileUtils.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!FontFileUtils.copyFromResource(tempFile, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tempFile.delete();
        }
    }

    /**
     * Takes the same temporary-file route as createFromResources, but the bytes come from
     * inputStream. It returns null on a missing file, a failed copy or a RuntimeException.
     */
    public Typeface createFromStream(Context context, InputStream inputStream) {
        File tempFile = FontFileUtils.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!FontFileUtils.copyFromStream(tempFile, inputStream)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tempFile.delete();
        }
    }

    /**
     * Bit 0 of style picks weight 700 or 400 and bit 1 asks for italic, as with Typeface.BOLD and
     * Typeface.ITALIC. Each unit of weight distance costs 2 and an italic mismatch costs 1, so
     * weight always wins. For a bold italic request, 700 upright scores 1 and 600 italic scores
     * 200. Ties keep the earlier entry, and an empty array gives null.
     */
    public FontInfo findBestFont(FontInfo[] fontInfoArr, int style) {
        int weight;
        if ((style & Typeface.BOLD) == 0) {
            weight = 400;
        } else {
            weight = 700;
        }
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo candidate : fontInfoArr) {
            int score = (Math.abs(candidate.weight - weight) * 2) + (candidate.italic == italic ? 0 : 1);
            if (best == null || bestScore > score) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    public void onWarmUp(boolean z) {
    }

    public abstract boolean replaceRange(Session session, SessionHandle sessionHandle, SessionHandle sessionHandle2);

    public abstract void onLayoutChanged(boolean z);

    public abstract void onSwap(SessionHandle sessionHandle, SessionHandle sessionHandle2);

    public abstract void onRelease(SessionHandle sessionHandle, Thread thread);

    public abstract boolean setValue(Session session, Object obj, Object obj2);

    /**
     * Advances to the first start tag and requires it to be font-family, throwing
     * XmlPullParserException if the document has no start tag or a different one. Attributes are
     * read by index from FontAttrs.FONT_FAMILY_ATTRS. When indices 0, 5 and 6 are all present the
     * family is query-based; otherwise it is built from its font child elements.
     */
    public static FontResult parseFontFamily(XmlResourceParser xmlResourceParser, Resources resources) throws IOException, XmlPullParserException {
        int next;
        while (true) {
            next = xmlResourceParser.next();
            if (next == XmlPullParser.START_TAG || next == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        if (next != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        xmlResourceParser.require(XmlPullParser.START_TAG, null, "font-family");
        if (xmlResourceParser.getName().equals("font-family")) {
            TypedArray typedArrayObtainAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), FontAttrs.FONT_FAMILY_ATTRS);
            String string = typedArrayObtainAttributes.getString(0);
            String string2 = typedArrayObtainAttributes.getString(5);
            String string3 = typedArrayObtainAttributes.getString(6);
            String string4 = typedArrayObtainAttributes.getString(2);
            int resourceId = typedArrayObtainAttributes.getResourceId(1, 0);
            // Index 3 defaults to 1 and index 4 to 500 when absent.
            int integer = typedArrayObtainAttributes.getInteger(3, 1);
            int integer2 = typedArrayObtainAttributes.getInteger(4, 500);
            String string5 = typedArrayObtainAttributes.getString(7);
            // The TypedArray is recycled before any child is parsed, so every attribute needed
            // later has already been copied into locals.
            typedArrayObtainAttributes.recycle();
            if (string != null && string2 != null && string3 != null) {
                // The child content of a query-based family is not inspected; the parser is only
                // consumed up to the family's end tag.
                while (xmlResourceParser.next() != XmlPullParser.END_TAG) {
                    skipSubTree(xmlResourceParser);
                }
                // Index 1 holds the array resource; a value of 0 there gives an empty list, and
                // both queries below share that list.
                List listLoadBase64Arrays = loadBase64Arrays(resources, resourceId);
                FontQuery fontQuery = null;
                // The second query is built only when index 2 is set. It reuses indices 0 and 5,
                // with index 2 in place of index 6.
                if (string4 != null) {
                    fontQuery = new FontQuery(string, string2, string4, listLoadBase64Arrays);
                }
                return new FontFamily(new FontQuery(string, string2, string3, listLoadBase64Arrays), fontQuery, integer, integer2, string5);
            }
            ArrayList arrayList = new ArrayList();
            while (xmlResourceParser.next() != XmlPullParser.END_TAG) {
                // Only start tags are handled: elements other than font are skipped whole, and the
                // loop ends at the family's end tag.
                if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG) {
                    if (xmlResourceParser.getName().equals("font")) {
                        // From here on, resourceId and integer2 only hold attribute indices, since
                        // their family-level values are not needed on this path. For each field
                        // the higher index is preferred when present, falling back to the lower
                        // one: 8 else 1 for the weight (default 400), then 6 else 2, 9 else 3, 7
                        // else 4, and 5 else 0.
                        TypedArray typedArrayObtainAttributes2 = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), FontAttrs.FONT_ATTRS);
                        if (typedArrayObtainAttributes2.hasValue(8)) {
                            resourceId = 8;
                        } else {
                            resourceId = 1;
                        }
                        int i = typedArrayObtainAttributes2.getInt(resourceId, 400);
                        if (!typedArrayObtainAttributes2.hasValue(6)) {
                            resourceId = 2;
                        } else {
                            resourceId = 6;
                        }
                        // i2 reaches FontEntry only as a flag, which is true exactly when the
                        // value equals 1; any other number, or the default 0, gives false.
                        int i2 = typedArrayObtainAttributes2.getInt(resourceId, 0);
                        if (!typedArrayObtainAttributes2.hasValue(9)) {
                            resourceId = 3;
                        } else {
                            resourceId = 9;
                        }
                        if (!typedArrayObtainAttributes2.hasValue(7)) {
                            integer2 = 4;
                        } else {
                            integer2 = 7;
                        }
                        String string6 = typedArrayObtainAttributes2.getString(integer2);
                        int i3 = typedArrayObtainAttributes2.getInt(resourceId, 0);
                        if (!typedArrayObtainAttributes2.hasValue(5)) {
                            integer2 = 0;
                        } else {
                            integer2 = 5;
                        }
                        // The resource id and the string are both read from the same index, 5 or
                        // 0, so the entry carries both forms of that one attribute.
                        int resourceId2 = typedArrayObtainAttributes2.getResourceId(integer2, 0);
                        String string7 = typedArrayObtainAttributes2.getString(integer2);
                        typedArrayObtainAttributes2.recycle();
                        // Anything inside the font element is skipped, so the outer loop resumes
                        // at the next sibling.
                        while (xmlResourceParser.next() != XmlPullParser.END_TAG) {
                            skipSubTree(xmlResourceParser);
                        }
                        arrayList.add(new FontEntry(string7, i, i2 == 1, string6, i3, resourceId2));
                    } else {
                        skipSubTree(xmlResourceParser);
                    }
                }
            }
            // A family without any font child yields null rather than an empty array.
            if (arrayList.isEmpty()) {
                return null;
            }
            return new FontFamilyArray((FontEntry[]) arrayList.toArray(new FontEntry[0]));
        }
        skipSubTree(xmlResourceParser);
        return null;
    }

    /**
     * Decodes base64 string-array resources into lists of byte arrays, and a zero id or an empty
     * typed array gives an empty list. If element 0 is a reference, every element is treated as a
     * reference to a string array, and each non-zero one adds an inner list. Otherwise the array
     * itself is read as strings and forms a single inner list. Two references with three strings
     * each give a list of two lists of three byte arrays each. Malformed base64 makes
     * Base64.decode throw IllegalArgumentException.
     */
    public static List loadBase64Arrays(Resources resources, int i) {
        if (i == 0) {
            return Collections.EMPTY_LIST;
        }
        TypedArray typedArrayObtainTypedArray = resources.obtainTypedArray(i);
        try {
            if (typedArrayObtainTypedArray.length() == 0) {
                return Collections.EMPTY_LIST;
            }
            ArrayList arrayList = new ArrayList();
            if (typedArrayObtainTypedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
                for (int i2 = 0; i2 < typedArrayObtainTypedArray.length(); i2++) {
                    int resourceId = typedArrayObtainTypedArray.getResourceId(i2, 0);
                    if (resourceId != 0) {
                        String[] strArr = resources.getStringArray(resourceId);
                        ArrayList arrayList2 = new ArrayList();
                        for (String str : strArr) {
                            arrayList2.add(Base64.decode(str, Base64.DEFAULT));
                        }
                        arrayList.add(arrayList2);
                    }
                }
            } else {
                String[] strArr2 = resources.getStringArray(i);
                ArrayList arrayList3 = new ArrayList();
                for (String str2 : strArr2) {
                    arrayList3.add(Base64.decode(str2, Base64.DEFAULT));
                }
                arrayList.add(arrayList3);
            }
            return arrayList;
        } finally {
            // Because recycling happens in finally, the early empty return and a decode exception
            // both release the TypedArray too.
            typedArrayObtainTypedArray.recycle();
        }
    }

    /**
     * Searches the active window of musicService for nodes with the given view id and logs each
     * one. The guard reduces to a non-empty viewId, since its second test is on an empty literal.
     * A missing root window or no match gives null.
     */
    public static AccessibilityNodeInfo findNodeByViewId(MusicService musicService, String viewId) {
        String text;
        String description;
        if (!TextUtils.isEmpty(viewId) || !TextUtils.isEmpty("")) {
            AccessibilityNodeInfo rootInActiveWindow = musicService.getRootInActiveWindow();
            if (rootInActiveWindow != null) {
                for (AccessibilityNodeInfo accessibilityNodeInfo : rootInActiveWindow.findAccessibilityNodeInfosByViewId(viewId)) {
                    if (TextUtils.isEmpty(accessibilityNodeInfo.getText())) {
                        text = "";
                    } else {
                        text = accessibilityNodeInfo.getText().toString();
                    }
                    if (TextUtils.isEmpty(accessibilityNodeInfo.getContentDescription())) {
                        description = "";
                    } else {
                        description = accessibilityNodeInfo.getContentDescription().toString();
                    }
                    Log.w("SparkChain", "nText: " + text + " nDesc: " + description + " name: " + accessibilityNodeInfo.getViewIdResourceName());
                    // With an empty description the test is true at once; otherwise it is true
                    // only for empty text. So the first node missing either its text or its
                    // description is returned, and nodes that have both are skipped.
                    if (TextUtils.isEmpty(description) ? "".equals(description) : "".equals(text)) {
                        return accessibilityNodeInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * All six keys are required and are checked in the order listed; the first absent one throws
     * an IllegalStateException that names it. A value of the wrong type fails its cast with
     * ClassCastException before reaching the null check.
     */
    public static final AudioConfig parseAudioConfig(ParamMap params) {
        Boolean isSpeakerphoneOn = (Boolean) params.get("isSpeakerphoneOn");
        if (isSpeakerphoneOn == null) {
            throw new IllegalStateException("isSpeakerphoneOn is required");
        }
        boolean speakerphoneOn = isSpeakerphoneOn;
        Boolean stayAwakeValue = (Boolean) params.get("stayAwake");
        if (stayAwakeValue == null) {
            throw new IllegalStateException("stayAwake is required");
        }
        boolean stayAwake = stayAwakeValue;
        Integer contentTypeValue = (Integer) params.get("contentType");
        if (contentTypeValue == null) {
            throw new IllegalStateException("contentType is required");
        }
        int contentType = contentTypeValue;
        Integer usageTypeValue = (Integer) params.get("usageType");
        if (usageTypeValue == null) {
            throw new IllegalStateException("usageType is required");
        }
        int usageType = usageTypeValue;
        Integer audioFocusValue = (Integer) params.get("audioFocus");
        if (audioFocusValue == null) {
            throw new IllegalStateException("audioFocus is required");
        }
        int audioFocus = audioFocusValue;
        Integer audioModeValue = (Integer) params.get("audioMode");
        if (audioModeValue == null) {
            throw new IllegalStateException("audioMode is required");
        }
        int audioMode = audioModeValue;
        return new AudioConfig(speakerphoneOn, stayAwake, contentType, usageType, audioFocus, audioMode);
    }

    /**
     * Casts the value of RaasrManager's lazy holder; RaasrListener reads readyAt through this
     * accessor.
     */
    public static RaasrManager getRaasrManager() {
        return (RaasrManager) RaasrManager.INSTANCE_HOLDER.getValue();
    }

    public static SparkChainAsrManager getSpeechManager() {
        return (SparkChainAsrManager) SparkChainAsrManager.INSTANCE_HOLDER.getValue();
    }
}
