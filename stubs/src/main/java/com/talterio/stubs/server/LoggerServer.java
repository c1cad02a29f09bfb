// Stand-in for the logger server (trip-from-serial, serial-from-trip, reading): answers from stubs/trips.json and keeps the readings it accepts (see README).
package com.talterio.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves /api/v1/general/... on 127.0.0.1. Every answer is HTTP 200 with a JSON body whose
 * statusCode tells the result.
 */
public class LoggerServer {
    private static final String PREFIX = "/api/v1/";
    private static final DateTimeFormatter TIME_FORMAT =
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);

    private final HttpServer mServer;
    private final Map<String, String> mTrips;
    private final List<String> mReadings = new ArrayList<>();

    private LoggerServer(HttpServer server, Map<String, String> trips) {
        mServer = server;
        mTrips = trips;
    }

    /**
     * Starts on port (0 = any free port) with the serial/trip table of stubs/trips.json.
     */
    public static LoggerServer start(int port) {
        try (Reader reader = new FileReader("stubs/trips.json")) {
            Map<String, String> trips = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            LoggerServer loggerServer = new LoggerServer(server, trips);
            server.createContext(PREFIX, loggerServer::handle);
            server.start();
            return loggerServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    /**
     * The accepted reading bodies, oldest first.
     */
    public List<String> readings() {
        synchronized (mReadings) {
            return new ArrayList<>(mReadings);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String method = exchange.getRequestMethod();
        JsonObject answer;
        if (method.equals("GET") && path.startsWith("general/trip-from-serial/")) {
            String serial = path.substring("general/trip-from-serial/".length()).toUpperCase();
            String trip = mTrips.get(serial);
            answer = trip == null ? status(404, "Trip not found") : status(200, null);
            if (trip != null) answer.addProperty("tripNumber", trip);
        } else if (method.equals("GET") && path.startsWith("general/serial-from-trip/")) {
            String trip = path.substring("general/serial-from-trip/".length());
            String serial = null;
            for (Map.Entry<String, String> entry : mTrips.entrySet()) {
                if (entry.getValue().equals(trip)) serial = entry.getKey();
            }
            answer = serial == null ? status(404, "Trip number " + trip + " not found") : status(200, null);
            if (serial != null) answer.addProperty("deviceSerial", serial);
        } else if (method.equals("POST") && path.equals("general/reading")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String error = checkReading(body);
            if (error == null) {
                keepReading(body);
                answer = status(200, null);
            } else {
                answer = status(400, error);
            }
        } else {
            answer = status(404, "No such endpoint: " + method + " " + PREFIX + path);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject status(int statusCode, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", statusCode);
        if (message != null) answer.addProperty("message", message);
        return answer;
    }

    private void keepReading(String body) throws IOException {
        synchronized (mReadings) {
            mReadings.add(body);
            String file = System.getProperty("thlogger.readings");
            if (file != null) {
                try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                    // Raw line breaks can only be whitespace in JSON, so one body makes one line.
                    writer.write(body.replaceAll("[\r\n]+", " ") + "\n");
                }
            }
        }
    }

    /**
     * Null when the reading is well-formed, else what is wrong with it.
     */
    private static String checkReading(String body) {
        JsonElement root;
        try (JsonReader reader = new JsonReader(new StringReader(body))) {
            root = new Gson().getAdapter(JsonElement.class).read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) return "Invalid JSON: trailing data";
        } catch (IOException | RuntimeException e) {
            return "Invalid JSON: " + e.getMessage();
        }
        if (!root.isJsonObject()) return "Body must be a JSON object";
        JsonObject reading = root.getAsJsonObject();
        JsonObject device = object(reading, "device");
        if (device == null || string(device, "serial") == null || string(device, "serial").isEmpty()) {
            return "device.serial is required";
        }
        JsonObject payload = object(reading, "payload");
        if (payload == null || !"Reading".equals(string(payload, "type"))) return "payload.type must be Reading";
        JsonArray sensors = array(reading, "sensors");
        if (sensors == null || sensors.isEmpty()) return "At least one sensor is required";
        int valueCount = 0;
        for (JsonElement sensorElement : sensors) {
            JsonArray values = sensorElement.isJsonObject() ? array(sensorElement.getAsJsonObject(), "values") : null;
            if (values == null || values.isEmpty()) return "Each sensor needs values";
            boolean percent = "Percent".equals(string(sensorElement.getAsJsonObject(), "unit"));
            for (JsonElement valueElement : values) {
                JsonObject value = valueElement.isJsonObject() ? valueElement.getAsJsonObject() : new JsonObject();
                if (!isTime(string(value, "time"))) return "Invalid value time: " + value.get("time");
                if (!isNumber(value, "value")) return "Invalid value: " + value.get("value");
                double number = value.get("value").getAsDouble();
                if (percent && (number < 0 || number > 100)) return "Percent value out of range: " + number;
                valueCount++;
            }
        }
        if (!isNumber(reading, "readingCount") || reading.get("readingCount").getAsDouble() != valueCount) {
            return "readingCount " + reading.get("readingCount") + " does not match the " + valueCount + " values";
        }
        if (reading.has("locations") && !reading.get("locations").isJsonNull()) {
            JsonArray locations = array(reading, "locations");
            if (locations == null) return "locations must be an array";
            for (JsonElement locationElement : locations) {
                JsonObject location = locationElement.isJsonObject() ? locationElement.getAsJsonObject() : new JsonObject();
                if (!isNumber(location, "lat") || !isNumber(location, "long") || !isTime(string(location, "time"))) {
                    return "Each location needs lat, long and time";
                }
            }
        }
        return null;
    }

    private static JsonObject object(JsonObject parent, String name) {
        JsonElement element = parent.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static JsonArray array(JsonObject parent, String name) {
        JsonElement element = parent.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    private static String string(JsonObject parent, String name) {
        JsonElement element = parent.get(name);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                ? element.getAsString() : null;
    }

    private static boolean isNumber(JsonObject parent, String name) {
        JsonElement element = parent.get(name);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber();
    }

    private static boolean isTime(String time) {
        try {
            LocalDateTime.parse(time, TIME_FORMAT);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void main(String[] args) {
        LoggerServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }
}
