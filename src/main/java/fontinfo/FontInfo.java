package fontinfo;

/**
 * One font a provider offers: its weight (100 to 900) and whether it is italic.
 */
public final class FontInfo {
    public final int weight;
    public final boolean italic;

    public FontInfo(int weight, boolean italic) {
        this.weight = weight;
        this.italic = italic;
    }
}
