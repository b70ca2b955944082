// Stand-in for the game's score server, which is not rebuilt: a small HTTP server on 127.0.0.1 that
// keeps the best score of each name it is sent (n0/s0, n1/s1, ...) and answers every submit with
// its ten best as NAME-*-SCORE lines. Not part of the game's jar; the game reaches it through the
// JVM's HTTP proxy setting (see README).
package scoreserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    private final Map<String, Integer> best = new HashMap<String, Integer>();
    private final HttpServer server;

    public ScoreServer(int port) throws IOException {
	server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	server.createContext("/servlet/submit_scores", exchange -> {
	    byte[] reply = submit(exchange.getRequestURI().getRawQuery()).getBytes("ISO-8859-1");
	    exchange.sendResponseHeaders(200, reply.length);
	    try (OutputStream out = exchange.getResponseBody()) {
		out.write(reply);
	    }
	});
	server.start();
    }

    public int port() {
	return server.getAddress().getPort();
    }

    public void stop() {
	server.stop(0);
    }

    /** Keeps each name's best score from the query and returns the ten best, highest first. */
    public synchronized String submit(String query) throws UnsupportedEncodingException {
	Map<String, String> params = new HashMap<String, String>();
	for (String pair : query == null ? new String[0] : query.split("&")) {
	    int eq = pair.indexOf('=');
	    if (eq > 0) {
		params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
	    }
	}
	for (int i = 0; params.containsKey("n" + i); i++) {
	    try {
		int score = Integer.parseInt(params.get("s" + i));
		String name = params.get("n" + i);
		if (!best.containsKey(name) || best.get(name) < score) {
		    best.put(name, score);
		}
	    } catch (NumberFormatException e) {
		// an entry without a number is not kept
	    }
	}
	List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(best.entrySet());
	entries.sort((a, b) -> b.getValue() - a.getValue());
	StringBuilder reply = new StringBuilder();
	for (Map.Entry<String, Integer> e : entries.subList(0, Math.min(10, entries.size()))) {
	    reply.append(e.getKey()).append("-*-").append(e.getValue()).append("\r\n");
	}
	return reply.toString();
    }

    public static void main(String[] args) throws IOException {
	ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	System.out.println("score server on 127.0.0.1:" + server.port());
    }
}
