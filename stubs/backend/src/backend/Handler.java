package backend;

// Stands in for the app's REST backend (not the real one): what a route runs.

/**
 * Computes the reply to one request from the state (Backend.state()) and the request.
 * Return a JsonNode, a POJO, Map or List (written as JSON), a String (text/plain), a byte[]
 * (type guessed from its first bytes) or a Reply (own status and content type). Handlers run
 * one at a time under the state lock, so they may read and change the state freely. A thrown
 * exception gives a 500 with a JSON error.
 */
public interface Handler {
    Object handle(Request r) throws Exception;
}
