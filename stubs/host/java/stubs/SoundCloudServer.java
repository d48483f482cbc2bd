/*
 * Stand-in for the SoundCloud API, which this machine cannot reach: a small HTTP server on
 * 127.0.0.1 (an ephemeral port) that answers track searches, GET /tracks, from the catalog
 * stubs/soundcloud-catalog.json. It needs client_id, matches the decoded q case-insensitively in
 * the title, uploader, genre or tags, keeps the tracks at least duration[from] ms long, and answers
 * {"collection":[...]} with each stream_url pointing back at itself; GET /tracks/ID/stream serves
 * that track's length of silence as WAV audio. Point the app at it with the system property
 * soundcloud.api.url = url().
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoundCloudServer implements AutoCloseable {

    private static final Pattern STREAM = Pattern.compile("/tracks/(\\d+)/stream");
    private static final int SAMPLE_RATE = 8000;

    private final JsonArray catalog;
    private final HttpServer server;

    private SoundCloudServer() throws IOException {
        try (Reader reader = new InputStreamReader(
                SoundCloudServer.class.getResourceAsStream("soundcloud-catalog.json"), StandardCharsets.UTF_8)) {
            catalog = new JsonParser().parse(reader).getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tracks", this::handle);
        server.start();
    }

    public static SoundCloudServer start() throws IOException {
        return new SoundCloudServer();
    }

    /**
     * The API address, e.g. http://127.0.0.1:PORT.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            Matcher stream = STREAM.matcher(path);
            JsonObject streamed = stream.matches() ? find(Long.parseLong(stream.group(1))) : null;
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (query.get("client_id") == null || query.get("client_id").isEmpty()) {
                send(exchange, 401, "application/json",
                        "{\"error\":\"client_id missing\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/tracks") || path.equals("/tracks/")) {
                send(exchange, 200, "application/json", search(query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (streamed != null) {
                send(exchange, 200, "audio/wav", silence(streamed.get("duration").getAsLong()));
            } else {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject search(Map<String, String> query) {
        String term = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        long minDuration = query.containsKey("duration[from]") ? Long.parseLong(query.get("duration[from]")) : 0;
        JsonArray found = new JsonArray();
        for (JsonElement element : catalog) {
            JsonObject track = element.getAsJsonObject();
            String text = (track.get("title").getAsString() + "\n"
                    + track.getAsJsonObject("user").get("username").getAsString() + "\n"
                    + track.get("genre").getAsString() + "\n"
                    + track.get("tag_list").getAsString()).toLowerCase(Locale.ROOT);
            // Every match comes back in one collection, because no limit or offset parameter is
            // read, while the SoundCloud API pages its search results.
            if (text.contains(term) && track.get("duration").getAsLong() >= minDuration) {
                JsonObject answer = new JsonObject();
                for (Map.Entry<String, JsonElement> field : track.entrySet()) {
                    answer.add(field.getKey(), field.getValue());
                }
                answer.addProperty("stream_url", url() + "/tracks/" + track.get("id").getAsLong() + "/stream");
                found.add(answer);
            }
        }
        JsonObject result = new JsonObject();
        result.add("collection", found);
        return result;
    }

    private JsonObject find(long id) {
        for (JsonElement element : catalog) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * durationMs of silence: 8 kHz, 8-bit mono PCM in a WAV container.
     */
    private static byte[] silence(long durationMs) {
        int samples = (int) (durationMs * SAMPLE_RATE / 1000);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
