/*
 * Stand-in for the game's score server, for local play and tests. The real server is out of
 * reach, so this one answers the only call the game makes (unnamed/KitHttpManager):
 *
 *   POST /getInstallationCode   (form body: gamecode, gameversion, language, totalgames, family,
 *                                devicedata, firstexecutiondate, jsonadditionaldata)
 *   -> {"status":"OK","installationcode":"<new code>"}
 *   -> {"status":"ERROR","status_details":"<n>"}   always with HTTP 200: the client turns any
 *      other HTTP code into a plain failure. The client adds 100 to n (KitException.SERVER), so
 *      "1" reads as error 101:
 *        1 empty gamecode, 3 empty gameversion, 4 empty language, 5 empty totalgames,
 *        6 empty family, 8 firstexecutiondate not "yyyy-mm-dd hh:mm:ss".
 *
 * The game's URL has a fixed host, so point the game's JVM at this server as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099). Requests then carry an absolute URI;
 * only its path is used for routing.
 *
 * Run from the repo root:
 *   mvn -q -f stubs/pom.xml package && java -jar stubs/target/score-server.jar 8099
 * or in-process from a test: ScoreServer s = ScoreServer.start(0); ... s.getPort(); s.stop();
 *
 * JDK only (com.sun.net.httpserver), Java 8 or later.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {

    public static final int DEFAULT_PORT = 8099;
    public static final String INSTALLATION_CODE_PATH = "/getInstallationCode";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern DATE_SHAPE =
            Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    /** Field names the client sends that must not be empty, with their status_details number. */
    private static final String[] REQUIRED = {"gamecode", "gameversion", "language", "totalgames", "family"};
    private static final int[] REQUIRED_DETAIL = {1, 3, 4, 5, 6};
    private static final int BAD_DATE_DETAIL = 8;

    private final HttpServer server;
    private final ExecutorService executor;
    /** Codes are decimal strings, unique per run and, being seeded from the clock, across runs. */
    private final AtomicLong lastCode = new AtomicLong(System.currentTimeMillis());
    private volatile boolean verbose;

    private ScoreServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port; see getPort). */
    public static ScoreServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "score-server");
                t.setDaemon(true);
                return t;
            }
        });
        final ScoreServer stub = new ScoreServer(http, pool);
        // The root context sees every path, absolute proxy-style URIs included; route on the path.
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (!INSTALLATION_CODE_PATH.equals(path)) {
                send(exchange, 404, "text/plain", "Not found\n");
            } else if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                send(exchange, 405, "text/plain", "Use POST\n");
            } else {
                String reply = answerInstallationCode(parseForm(body));
                if (verbose) {
                    System.out.println("POST " + path + " -> " + reply);
                }
                send(exchange, 200, "application/json", reply);
            }
        } finally {
            exchange.close();
        }
    }

    /** The JSON reply to a getInstallationCode request with these form fields. */
    String answerInstallationCode(Map<String, String> form) {
        int detail = check(form);
        if (detail != 0) {
            return "{\"status\":\"ERROR\",\"status_details\":\"" + detail + "\"}";
        }
        String code = String.valueOf(lastCode.incrementAndGet());
        return "{\"status\":\"OK\",\"installationcode\":\"" + code + "\"}";
    }

    /** 0 if the fields are acceptable, else the status_details number of the first bad one. */
    static int check(Map<String, String> form) {
        for (int i = 0; i < REQUIRED.length; i++) {
            String value = form.get(REQUIRED[i]);
            if (value == null || value.trim().length() == 0) {
                return REQUIRED_DETAIL[i];
            }
        }
        if (!isDate(form.get("firstexecutiondate"))) {
            return BAD_DATE_DETAIL;
        }
        return 0;
    }

    /** "yyyy-mm-dd hh:mm:ss", 24-hour, and a real calendar date. */
    static boolean isDate(String value) {
        if (value == null || !DATE_SHAPE.matcher(value).matches()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        return format.parse(value, pos) != null && pos.getIndex() == value.length();
    }

    /**
     * Splits an x-www-form-urlencoded body. The client appends its values without encoding them
     * (the date's space arrives raw), so decoding is lenient: "+" and "%XX" are decoded, anything
     * else, a stray "%" included, is kept as it is. Empty pieces (the client's leading "&") are
     * skipped; of repeated names the first wins.
     */
    static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<String, String>();
        String text = new String(body, Charset.forName("ISO-8859-1"));
        for (String piece : text.split("&")) {
            if (piece.length() == 0) {
                continue;
            }
            int eq = piece.indexOf('=');
            String name = decode(eq < 0 ? piece : piece.substring(0, eq));
            String value = eq < 0 ? "" : decode(piece.substring(eq + 1));
            if (name.length() > 0 && !form.containsKey(name)) {
                form.put(name, value);
            }
        }
        return form;
    }

    private static String decode(String latin1) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(latin1.length());
        for (int i = 0; i < latin1.length(); i++) {
            char c = latin1.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < latin1.length() && hex(latin1.charAt(i + 1)) >= 0
                    && hex(latin1.charAt(i + 2)) >= 0) {
                out.write(hex(latin1.charAt(i + 1)) * 16 + hex(latin1.charAt(i + 2)));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text)
            throws IOException {
        byte[] bytes = text.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            try {
                port = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                System.err.println("usage: java -jar score-server.jar [port]   (default " + DEFAULT_PORT + ")");
                System.exit(2);
            }
        }
        ScoreServer stub = start(port);
        stub.verbose = true;
        System.out.println("Score server stand-in on http://127.0.0.1:" + stub.getPort()
                + INSTALLATION_CODE_PATH + " (game JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + stub.getPort() + ")");
    }
}
