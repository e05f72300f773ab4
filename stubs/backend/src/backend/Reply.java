package backend;

// Stands in for the app's REST backend (not the real one): a reply with its own status or type.

import org.codehaus.jackson.node.ObjectNode;

import java.nio.charset.Charset;

/**
 * A reply with an explicit status and content type. Handlers return it when the plain
 * JSON/text conventions of Handler do not fit (errors, files).
 */
public class Reply {

    public static final String JSON = "application/json; charset=UTF-8";
    public static final String TEXT = "text/plain; charset=UTF-8";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** Any object written as JSON, with the given status. */
    public static Reply json(int status, Object value) {
        try {
            return new Reply(status, JSON, Backend.mapper().writeValueAsBytes(value));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot write as JSON: " + value, e);
        }
    }

    /** A JSON text given as is. */
    public static Reply rawJson(int status, String json) {
        return new Reply(status, JSON, json.getBytes(UTF8));
    }

    public static Reply text(int status, String text) {
        return new Reply(status, TEXT, text.getBytes(UTF8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    /** {"error": message} with the given status. */
    public static Reply error(int status, String message) {
        ObjectNode o = Backend.mapper().createObjectNode();
        o.put("error", message);
        return json(status, o);
    }
}
