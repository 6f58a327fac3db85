package fontres;

/**
 * The font-list form of a font family.
 */
public final class FontFamilyArray implements FontResult {
    public final FontEntry[] entries;

    public FontFamilyArray(FontEntry[] entries) {
        this.entries = entries;
    }
}
