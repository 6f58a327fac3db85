package fontres;

/**
 * What a font-family resource describes: a provider query (FontFamily) or a list of font files
 * (FontFamilyArray).
 */
public interface FontResult {
}
