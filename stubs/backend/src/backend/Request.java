package backend;

// Stands in for the app's REST backend (not the real one): one request as the stand-in sees it.

import com.sun.net.httpserver.HttpExchange;

import org.codehaus.jackson.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Method, host, path, query and form parameters (url-encoded and multipart) of one request, all
 * decoded as UTF-8. Query parameters come first, then form parameters of the same name.
 */
public class Request {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * A file part of a multipart/form-data body.
     */
    public static class FilePart {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final String method;
    private final String host;
    private final String path;
    private final String rawQuery;
    private final boolean https;
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    private final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();
    private final byte[] body;

    Request(HttpExchange ex, boolean https) throws IOException {
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        this.https = https;
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue());
        }
        String h = header("host");
        if (h == null) h = "";
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) h = h.substring(0, colon);
        this.host = h.toLowerCase(Locale.ROOT);
        this.path = Backend.normalizePath(ex.getRequestURI().getRawPath() == null
                ? "/" : decode(ex.getRequestURI().getRawPath(), false));
        this.rawQuery = ex.getRequestURI().getRawQuery();
        this.body = readAll(ex.getRequestBody());

        if (rawQuery != null) parseUrlEncoded(rawQuery);
        String type = header("content-type");
        if (type != null) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, UTF8));
            } else if (lower.startsWith("multipart/")) {
                String boundary = headerParam(type, "boundary");
                if (boundary != null) parseMultipart(boundary);
            }
        }
    }

    public String method() {
        return method;
    }

    /** Host name the client asked for (Host header, lower case, without port). */
    public String host() {
        return host;
    }

    /** Decoded path, without a trailing slash (except "/"). */
    public String path() {
        return path;
    }

    public String rawQuery() {
        return rawQuery;
    }

    public boolean isHttps() {
        return https;
    }

    /** First value of a header (name case-insensitive), or null. */
    public String header(String name) {
        List<String> v = headers.get(name.toLowerCase(Locale.ROOT));
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** First value of a query or form parameter, or null when absent. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    /** True if the parameter (or a file part of that name) was sent at all. */
    public boolean has(String name) {
        return params.containsKey(name) || files.containsKey(name);
    }

    /** All values of a parameter (empty list when absent). */
    public List<String> params(String name) {
        List<String> v = params.get(name);
        return v == null ? Collections.<String>emptyList() : Collections.unmodifiableList(v);
    }

    /** All parameters, in the order sent. */
    public Map<String, List<String>> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The value URL-decoded a second time (for values the app URL-encodes before sending). */
    public String param2(String name) {
        String v = param(name);
        return v == null ? null : decode(v, true);
    }

    /** Integer value; def when absent, empty or not a number. */
    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long longParam(String name, long def) {
        String v = param(name);
        if (v == null) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A multipart file part, or null. */
    public FilePart file(String name) {
        return files.get(name);
    }

    public Map<String, FilePart> files() {
        return Collections.unmodifiableMap(files);
    }

    /** The raw body. */
    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, UTF8);
    }

    /** The body parsed as JSON (for requests that post JSON). */
    public JsonNode json() throws IOException {
        return Backend.mapper().readTree(bodyText());
    }

    @Override
    public String toString() {
        return method + " " + (https ? "https://" : "http://") + host + path
                + (rawQuery == null ? "" : "?" + rawQuery) + (params.isEmpty() ? "" : " " + params)
                + (files.isEmpty() ? "" : " files=" + files.keySet());
    }

    private void add(String name, String value) {
        List<String> v = params.get(name);
        if (v == null) {
            v = new ArrayList<String>();
            params.put(name, v);
        }
        v.add(value);
    }

    private void parseUrlEncoded(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(name, true), decode(value, true));
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // "--" after the delimiter ends the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLine(start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            parsePart(start, end);
            pos = next;
        }
    }

    private void parsePart(int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
        int dataStart;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(body, "\n\n".getBytes(UTF8), start);
            if (headerEnd < 0 || headerEnd > end) return;
            dataStart = headerEnd + 2;
        } else {
            dataStart = headerEnd + 4;
        }
        String head = new String(body, start, headerEnd - start, UTF8);
        String disposition = null;
        String type = null;
        for (String line : head.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String hn = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String hv = line.substring(colon + 1).trim();
            if (hn.equals("content-disposition")) disposition = hv;
            if (hn.equals("content-type")) type = hv;
        }
        if (disposition == null) return;
        String name = headerParam(disposition, "name");
        if (name == null) return;
        String filename = headerParam(disposition, "filename");
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (filename != null) {
            files.put(name, new FilePart(name, filename, type, data));
        } else {
            Charset cs = UTF8;
            String csName = type == null ? null : headerParam(type, "charset");
            if (csName != null) {
                try {
                    cs = Charset.forName(csName);
                } catch (RuntimeException e) {
                    cs = UTF8;
                }
            }
            add(name, new String(data, cs));
        }
    }

    private int skipLine(int i) {
        while (i < body.length && body[i] != '\n') i++;
        return Math.min(i + 1, body.length);
    }

    /** A parameter of a header value, e.g. boundary in "multipart/form-data; boundary=xyz". */
    static String headerParam(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq < 0) continue;
            if (!p.substring(0, eq).trim().equalsIgnoreCase(name)) continue;
            String v = p.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            return v;
        }
        return null;
    }

    static String decode(String s, boolean plusIsSpace) {
        try {
            if (!plusIsSpace) s = s.replace("+", "%2B");
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            // a stray '%' that is no escape: keep the value as sent
            return s;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
