/*
 * Holds a response body together with its headers, both as a map and as a list of entries. Each
 * public constructor fills whichever form the caller leaves out by converting from the other one,
 * through toHeaderList or toHeaderMap. A null header input gives null for both forms.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An HTTP response.
 */
public class HttpResponse {

    /**
     * Raw data in response body.
     */
    public final byte[] data;

    /**
     * Response headers.
     */
    public final Map<String, String> headers;

    /**
     * Response headers as a list of entries.
     */
    public final List<HeaderEntry> headerList;

    public final boolean cacheable;

    /**
     * @param data The raw data in response body.
     * @param headers Response headers.
     */
    @Deprecated
    public HttpResponse(byte[] data, Map<String, String> headers) {
        // Defaults the status to 200, the not-modified flag to false and the network time to 0.
        this(200, data, headers, false, 0);
    }

    @Deprecated
    public HttpResponse(int statusCode, byte[] data, Map<String, String> headers,
            boolean notModified, long networkTimeMs) {
        this(statusCode, data, headers, toHeaderList(headers), notModified, networkTimeMs);
    }

    public HttpResponse(int statusCode, byte[] data, Map<String, String> headers,
            List<HeaderEntry> headerEntries, boolean notModified, long networkTimeMs) {
        this.data = data;
        this.headers = headers;
        if (headerEntries == null) {
            this.headerList = null;
        } else {
            // A read-only view of the caller's list, not a copy; a null list stays null.
            this.headerList = Collections.unmodifiableList(headerEntries);
        }
        this.cacheable = notModified;
    }

    public static List<HeaderEntry> toHeaderList(Map<String, String> headers) {
        if (headers == null) {
            // Null and empty inputs are told apart: null gives null, and empty gives a shared,
            // unmodifiable empty list.
            return null;
        } else if (headers.isEmpty()) {
            return Collections.<HeaderEntry>emptyList();
        } else {
            // One entry per map key, in the map's own iteration order.
            List<HeaderEntry> headerList = new ArrayList<>(headers.size());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerList.add(new HeaderEntry(entry.getKey(), entry.getValue()));
            }
            return headerList;
        }
    }

    public static Map<String, String> toHeaderMap(List<HeaderEntry> headers) {
        if (headers == null) {
            return null;
        } else if (headers.isEmpty()) {
            return Collections.<String, String>emptyMap();
        } else {
            // Names are compared ignoring case, so "Set-Cookie: a" followed by "set-cookie: b"
            // leaves one key, "Set-Cookie", with value b; the later value wins and the first
            // spelling stays.
            Map<String, String> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (HeaderEntry entry : headers) {
                headerMap.put(entry.getName(), entry.getValue());
            }
            return headerMap;
        }
    }

    public HttpResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs,
            List<HeaderEntry> headers) {
        // The given list is kept in full, duplicates included, while the map holds only the last
        // value for each name.
        this(statusCode, data, toHeaderMap(headers), headers, notModified,
                networkTimeMs);
    }
}
