// Replaces nothing by itself: the interface each replacement server (Hi, Custom, Pass) implements.
package stubserver;

import okhttp3.mockwebserver.MockResponse;

public interface Service {
    /** Answers one request; null for an unknown path (the dispatcher then answers 404). */
    MockResponse handle(Req req);
}
