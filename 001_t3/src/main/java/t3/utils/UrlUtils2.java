package t3.utils;

import java.net.URI;

/**
 * URL helpers for addresses built from settings.
 */
public final class UrlUtils2 {

    private UrlUtils2() {
    }

    /**
     * @throws IllegalArgumentException if the text is not a valid URI
     */
    public static URI toUri(String url) {
        // Nothing is escaped, so a space or other illegal character makes it throw.
        return URI.create(url);
    }
}
