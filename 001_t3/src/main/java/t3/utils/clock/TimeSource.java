package t3.utils.clock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.pmw.tinylog.Logger;

import t3.utils.Feature2;
import t3.utils.UrlUtils;

/**
 * The current time as a web server tells it: the Date header of the answer to a HEAD request to
 * the vendor's home page. Callers fall back to the local clock when it is not to be had.
 */
public final class TimeSource {

    private TimeSource() {
    }

    /**
     * @param timeoutMillis connect and read timeout
     * @return the server's time, or null when its answer has no Date header
     * @throws IOException when the server cannot be reached or its Date header cannot be read
     */
    public static Instant getInstant(int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) UrlUtils.openProxiedConnection(new URL(Feature2.homePage.getUrl()));
        try {
            // HEAD, because only the headers are needed, not the page body.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // Any answer, a redirect too, carries the Date header, so no second request is made.
            connection.setInstanceFollowRedirects(false);
            // Sends the request and waits for the answer; the status itself is not checked.
            connection.getResponseCode();
            String date = connection.getHeaderField("Date");
            if (date == null) {
                return null;
            }
            // Trimmed because surrounding whitespace would make the RFC 1123 parse fail.
            return ZonedDateTime.parse(date.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
        } catch (DateTimeParseException e) {
            // Becomes an IOException so callers handle one exception type; today() turns both into
            // null.
            throw new IOException("unreadable Date header", e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @return today's date in the local time zone by the server's time, or null when it cannot be had
     */
    public static LocalDate today(int timeoutMillis) {
        try {
            Instant now = getInstant(timeoutMillis);
            // The server's instant is read in the local zone, so near midnight the date follows
            // the local zone, not the server's.
            return now == null ? null : now.atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (IOException e) {
            // Debug level, since no network is an expected case and the caller just gets null.
            Logger.debug(e, "Network time not available");
            return null;
        }
    }
}
