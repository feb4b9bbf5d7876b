/*
 * Stand-in for the API server that the apicall libraries talk to, which cannot be had here.
 * A JDK HttpServer on 127.0.0.1 that speaks the protocol the libraries' code implies; every answer
 * is computed from the request:
 *   GET /token          makes a new token, the one valid token from then on, in data.ws_token.
 *   /status/CODE        answers with that HTTP status and a short text.
 *   any other path      reads the parameters (query string, multipart form, JSON or text body),
 *                       checks ws_token and ws_checksum, and answers them as data: an object of
 *                       the parameters, or under a path ending in /list an array of
 *                       {"name", "value"}; under /cit/ inside the {"settings", "data"} envelope.
 * Started with an encryption key, it decrypts the parameter values and encrypts its JSON answers
 * with the libraries' scheme (AES/ECB/PKCS5Padding as hex, key: the first 16 characters of the
 * MD5 hex of the raw key).
 *
 * Run: mvn -q -pl stubs compile exec:java -Dexec.mainClass=com.teldavo.apicall.stub.ApiServerStub -Dexec.args="8080 [key]"
 */
package com.teldavo.apicall.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.ParameterParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiServerStub {

    private static final String TOKEN_KEY = "ws_token";
    private static final String CHECKSUM_KEY = "ws_checksum";
    private static final List<String> PLAIN_KEYS = Arrays.asList(TOKEN_KEY, CHECKSUM_KEY, "ws_preview_type");

    private final HttpServer server;
    private final SecretKeySpec aesKey;
    private final AtomicInteger requestCount = new AtomicInteger();
    private volatile String validToken;

    /**
     * @param port          0 for any free port
     * @param encryptionKey the raw key that the app gives dataEncryptEnable, or null for plain text
     */
    public ApiServerStub(int port, String encryptionKey) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        aesKey = encryptionKey == null ? null
                : new SecretKeySpec(hex(MessageDigest.getInstance("MD5").digest(utf8(encryptionKey)))
                .substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES");
    }

    public static void main(String[] args) throws Exception {
        ApiServerStub stub = new ApiServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : null);
        stub.start();
        System.out.println("API server stand-in on " + stub.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests answered so far, token requests included. */
    public int getRequestCount() {
        return requestCount.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestCount.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/status/")) {
                int code = Integer.parseInt(path.substring("/status/".length()));
                send(exchange, code, "Status " + code, "text/plain");
            } else if (path.equals("/token")) {
                validToken = UUID.randomUUID().toString().replace("-", "");
                JsonObject data = new JsonObject();
                data.addProperty(TOKEN_KEY, validToken);
                sendJson(exchange, envelope("1", "Token created", null, data));
            } else {
                sendJson(exchange, answer(path, exchange));
            }
        } catch (Exception e) {
            send(exchange, 400, "Bad request: " + e.getMessage(), "text/plain");
        }
    }

    private JsonElement answer(String path, HttpExchange exchange) throws Exception {
        Set<String> files = new HashSet<>();
        Map<String, String> params = readParams(exchange, files);
        if (aesKey != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!PLAIN_KEYS.contains(entry.getKey()) && !files.contains(entry.getKey())) {
                    entry.setValue(decrypt(entry.getKey(), entry.getValue()));
                }
            }
        }
        if (params.containsKey(TOKEN_KEY) && !params.get(TOKEN_KEY).equals(validToken)) {
            return envelope("-2", "Token expired", null, null);
        }
        if (params.containsKey(CHECKSUM_KEY) && !params.get(CHECKSUM_KEY).equals(checksum(params, files))) {
            return envelope("-1", "CheckSum failed", null, null);
        }

        JsonElement data;
        if (path.endsWith("/list")) {
            JsonArray array = new JsonArray();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("name", entry.getKey());
                item.addProperty("value", entry.getValue());
                array.add(item);
            }
            data = array;
        } else {
            JsonObject object = new JsonObject();
            params.forEach(object::addProperty);
            data = object;
        }
        if (!path.contains("/cit/")) {
            return data;
        }
        boolean nextPage = false;
        if (params.containsKey("page") && params.containsKey("pages")) {
            nextPage = Integer.parseInt(params.get("page")) < Integer.parseInt(params.get("pages"));
        }
        return envelope("1", "Received " + params.size() + " parameters", nextPage ? "1" : "0", data);
    }

    private static JsonObject envelope(String success, String message, String nextPage, JsonElement data) {
        JsonObject settings = new JsonObject();
        settings.addProperty("success", success);
        settings.addProperty("message", message);
        if (nextPage != null) {
            settings.addProperty("next_page", nextPage);
        }
        JsonObject root = new JsonObject();
        root.add("settings", settings);
        if (data != null) {
            root.add("data", data);
        }
        return root;
    }

    /**
     * The SHA-1 hex of the parameters but the checksum and the preview type, sorted by name and
     * joined as name=value with nothing between them; a file counts as "".
     */
    private static String checksum(Map<String, String> params, Set<String> files) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals(CHECKSUM_KEY) && !entry.getKey().equals("ws_preview_type")) {
                text.append(entry.getKey()).append('=').append(files.contains(entry.getKey()) ? "" : entry.getValue());
            }
        }
        return hex(MessageDigest.getInstance("SHA-1").digest(utf8(text.toString())));
    }

    /**
     * Parameters from the query string, then from the body; a later value of a name replaces an
     * earlier one. A file part's value is its file name and its size in bytes.
     */
    private static Map<String, String> readParams(HttpExchange exchange, Set<String> files) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = contentType == null ? "" : contentType;
        if (contentType.toLowerCase().startsWith("multipart/form-data")) {
            readMultipart(body, new ParameterParser().parse(contentType, ';').get("boundary"), params, files);
        } else if (contentType.toLowerCase().startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } else if (body.length > 0) {
            params.put("body", new String(body, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void readMultipart(byte[] body, String boundary, Map<String, String> params, Set<String> files)
            throws IOException {
        MultipartStream stream = new MultipartStream(new ByteArrayInputStream(body),
                boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        ParameterParser parser = new ParameterParser();
        boolean hasPart = stream.skipPreamble();
        while (hasPart) {
            String disposition = "";
            for (String header : stream.readHeaders().split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    disposition = header.substring("content-disposition:".length());
                }
            }
            Map<String, String> fields = parser.parse(disposition, ';');
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            stream.readBodyData(data);
            String name = fields.get("name");
            if (fields.get("filename") != null) {
                files.add(name);
                params.put(name, fields.get("filename") + ":" + data.size());
            } else {
                params.put(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
            }
            hasPart = stream.readBoundary();
        }
    }

    private String decrypt(String name, String hexValue) {
        try {
            byte[] bytes = new byte[hexValue.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hexValue.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt " + name, e);
        }
    }

    private void sendJson(HttpExchange exchange, JsonElement json) throws Exception {
        String text = json.toString();
        if (aesKey != null) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            text = hex(cipher.doFinal(utf8(text)));
        }
        send(exchange, 200, text, aesKey != null ? "text/plain" : "application/json");
    }

    private static void send(HttpExchange exchange, int code, String text, String contentType) throws IOException {
        byte[] bytes = utf8(text);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
