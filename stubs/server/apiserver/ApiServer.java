// Stand-in for the bike-share API server (https://api.bikeshare.example): HTTP front of the in-memory state.
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers {@code POST /<method>} with form fields as JSON, the way the app's IUserService calls it, and
 * {@code GET /<path>} with the files uploaded to it. Each endpoint group registers itself in the constructor.
 */
public class ApiServer {

    /** The server's data; tests read what a call changed here. */
    public final State state;
    private final HttpServer http;
    private final Api api;
    private final Gson gson = new Gson();

    private ApiServer(HttpServer http) {
        this.http = http;
        state = State.load();
        api = new Api(state, url());
        // One line per endpoint group.
        AccountApi.register(api);
        TripApi.register(api);
        WalletApi.register(api);
        ClaimApi.register(api);
        RideApi.register(api);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL the app is pointed at (system property {@code api.url}). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        if ("POST".equals(ex.getRequestMethod())) {
            Object answer;
            synchronized (state) {
                answer = api.call(name, form(ex.getRequestBody()));
            }
            if (answer == null) {
                status = 404;
                answer = Api.answer(-1, "没有这个接口: " + name);
            }
            body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        } else {
            body = api.files.get(name);
            type = "image/jpeg";
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form-urlencoded fields of a request body. */
    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Runs the server alone until killed: port from args[0], 8080 by default. */
    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.state.sms = System.out;
        System.out.println("API stand-in server at " + server.url());
    }
}
