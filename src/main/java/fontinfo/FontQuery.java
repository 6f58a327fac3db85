package fontinfo;

import java.util.List;

/**
 * A request to a font provider: its authority and package, the query, and the provider's
 * certificate sets (lists of decoded certificates).
 */
public final class FontQuery {
    public final String authority;
    public final String providerPackage;
    public final String query;
    public final List certificates;

    public FontQuery(String authority, String providerPackage, String query, List certificates) {
        this.authority = authority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }
}
