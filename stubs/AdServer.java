// A stand-in for the ad server, so the SDK can be tried on this machine; it is not the real
// server. It answers the two list requests with the campaigns in stubs/data/, serves their media
// from stubs/media/, answers every other /api/ call with code 0, and prints one line a request:
// method, path, parameters, and whether the sign matches the one recomputed with the app secret.
// Run from the project's root: java stubs/AdServer.java <port, 0 for a free one> <app secret>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    static final Path ROOT = Paths.get("stubs");
    static final Path MEDIA = ROOT.resolve("media");
    static final Map<String, String> LISTS = new TreeMap<>();
    static String secret;

    public static void main(String[] args) throws Exception {
        secret = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        LISTS.put("/api/reward_video/list", campaigns("reward_video.json", base));
        LISTS.put("/api/interstitial/list", campaigns("interstitial.json", base));
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("Stand-in ad server listening on " + base);
    }

    /** The data file with {base} replaced by this server and each {md5:NAME} by the MD5 of media/NAME. */
    static String campaigns(String file, String base) throws Exception {
        String text = Files.readString(ROOT.resolve("data").resolve(file)).replace("{base}", base);
        Matcher matcher = Pattern.compile("\\{md5:([^}]+)}").matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(out, md5(Files.readAllBytes(MEDIA.resolve(matcher.group(1)))));
        }
        return matcher.appendTail(out).toString();
    }

    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** As the SDK signs: names in char order with AccessSecret, less device_info and ua, URL-encoded, MD5, upper case. */
    static boolean signMatches(Map<String, String> params) throws Exception {
        Map<String, String> signed = new TreeMap<>(params);
        signed.remove("sign");
        signed.remove("device_info");
        signed.remove("ua");
        signed.put("AccessSecret", secret);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            builder.append(builder.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        String sign = md5(URLEncoder.encode(builder.toString(), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
        return sign.toUpperCase().equals(params.get("sign"));
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new TreeMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            int status = 200;
            byte[] body;
            String type = "application/json";
            Path file = MEDIA.resolve(path.replaceFirst("^/media/", "")).normalize();
            if (path.startsWith("/media/") && file.startsWith(MEDIA) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : "video/mp4";
            } else if (LISTS.containsKey(path)) {
                body = String.format("{\"code\":0,\"time\":%d,\"country\":\"US\",\"message\":\"ok\",\"data\":{\"group\":1,\"videos\":%s}}",
                        System.currentTimeMillis(), LISTS.get(path)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/")) {
                body = String.format("{\"code\":0,\"time\":%d,\"message\":\"ok\"}", System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = "{\"code\":404}".getBytes(StandardCharsets.UTF_8);
            }
            System.out.printf("%s %s %s%s%n", method, path, params,
                    path.startsWith("/api/") ? (signMatches(params) ? " sign matches" : " sign DOES NOT match") : "");
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
