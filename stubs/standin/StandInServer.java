/*
 * Stand-in for the SDK's servers (the account server, the stats platform, the pay servers and the
 * pay config server), which cannot be reached from here. One HTTP server on a loopback port serves
 * all four by path; each answers from what it was sent. pointSdkHere() sets the SDK's settings so
 * that every call reaches it: HttpClientHelper.setHostPath, UpdateGame.setHostPath and the JVM's
 * http.proxyHost/http.proxyPort for the stats and pay hosts.
 * Run alone: java standin.StandInServer [port]
 */
package standin;

import com.jallatro.pay.util.update.UpdateGame;
import com.jallatro.sdk.login.helper.HttpClientHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    public final AccountServer account = new AccountServer();
    public final StatsPlatform stats = new StatsPlatform();
    public final PayServer pay = new PayServer();
    public final PayConfigServer config = new PayConfigServer();
    private HttpServer server;

    /** Starts on 127.0.0.1 at the port (0: a free one) and returns the port. */
    public int start(int port) throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/GameServer/", account);
        server.createContext("/statsplatform/", stats);
        server.createContext("/PayServer/", pay);
        server.createContext("/pay/", config);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the SDK's servers at this one. */
    public void pointSdkHere() {
        String host = host();
        HttpClientHelper.setHostPath(host);
        UpdateGame.setHostPath(host);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The query and the form fields of a request body, decoded. */
    static Map<String, String> params(HttpExchange exchange, String body) throws java.io.IOException {
        Map<String, String> params = new HashMap<String, String>();
        String charset = "UTF-8";
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
        }
        parse(exchange.getRequestURI().getRawQuery(), "UTF-8", params);
        try {
            parse(body, charset, params);
        } catch (IllegalArgumentException notAForm) {
            // a body that is not a form (the stats platform's JSON)
        }
        return params;
    }

    static void parse(String text, String charset, Map<String, String> into) throws java.io.IOException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
    }

    static String body(HttpExchange exchange) throws java.io.IOException {
        InputStream is = exchange.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    static void answer(HttpExchange exchange, int code, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** A handler that answers 500 with the error when its own code fails. */
    abstract static class Handler implements HttpHandler {
        abstract String handle(String path, Map<String, String> params, String body) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws java.io.IOException {
            try {
                String body = body(exchange);
                String text = handle(exchange.getRequestURI().getPath(), params(exchange, body), body);
                answer(exchange, text == null ? 404 : 200, text == null ? "not found" : text);
            } catch (Exception e) {
                answer(exchange, 500, String.valueOf(e));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer();
        int port = standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in servers on http://127.0.0.1:" + port);
        System.out.println("  HttpClientHelper.setHostPath(\"http://127.0.0.1:" + port + "\")");
        System.out.println("  UpdateGame.setHostPath(\"http://127.0.0.1:" + port + "\")");
        System.out.println("  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }
}
