package styleable;

import speech.plugin.R;

/**
 * The attribute sets FontCompatBase.parseFontFamily reads, in the index order it expects.
 */
public final class FontAttrs {
    public static final int[] FONT_FAMILY_ATTRS = R.styleable.FontFamily;
    public static final int[] FONT_ATTRS = R.styleable.FontFamilyFont;

    private FontAttrs() {
    }
}
