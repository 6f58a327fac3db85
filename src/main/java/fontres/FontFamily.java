package fontres;

import fontinfo.FontQuery;

/**
 * The query form of a font family: the request, an optional fallback request, the fetch strategy,
 * the fetch timeout in milliseconds and the system font family name.
 */
public final class FontFamily implements FontResult {
    public final FontQuery request;
    public final FontQuery fallbackRequest;
    public final int fetchStrategy;
    public final int timeoutMs;
    public final String systemFontFamilyName;

    public FontFamily(FontQuery request, FontQuery fallbackRequest, int fetchStrategy, int timeoutMs, String systemFontFamilyName) {
        this.request = request;
        this.fallbackRequest = fallbackRequest;
        this.fetchStrategy = fetchStrategy;
        this.timeoutMs = timeoutMs;
        this.systemFontFamilyName = systemFontFamilyName;
    }
}
