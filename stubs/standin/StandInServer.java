/*
 * Stand-in for two servers that can't be had here, on this machine's loopback (port 8642, named
 * by R.string.times_api and R.string.apps_api):
 * - the yearly prayer-times API: /v1/calendar?latitude=..&longitude=..&year=..&annual=true, each
 *   day computed with the adhan package (method 7: Fajr 17.7°, Maghrib 4.5°, Isha 14°) in this
 *   machine's time zone;
 * - the maker's app list: /apps/categories, /apps/list?category=N and /apps/date, read from
 *   stubs/standin/apps.json.
 */
package standin;

import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runs one JDK HttpServer with two contexts, each building a JSONObject that answer writes as a
 * 200 reply; any exception while building it, such as a missing or unparseable query value or an
 * unknown path, becomes a 400 reply carrying the exception's message. times steps through the
 * requested year one day at a time from noon on January 1, grouping the entries under their month
 * number. apps rereads apps.json on every request and chooses its reply by the ending of the path.
 */
public class StandInServer {
    public static final int PORT = 8642;
    private static HttpServer server;

    /** Starts the server once; a server already listening on the port (another run) is kept. */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/v1/calendar", exchange -> answer(exchange, () -> times(query(exchange))));
        server.createContext("/apps/", exchange -> answer(exchange, () -> apps(exchange)));
        server.start();
    }

    /** Stops serving, as a server that is down. */
    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    interface Body {
        JSONObject get() throws Exception;
    }

    private static void answer(HttpExchange exchange, Body body) throws IOException {
        int code = 200;
        String text;
        try {
            text = body.get().toString();
        } catch (Exception e) {
            code = 400;
            text = "{\"code\":400,\"status\":\"BAD_REQUEST\",\"data\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A whole year, months "1" to "12", in the shape the app parses. */
    static JSONObject times(Map<String, String> q) throws JSONException {
        double latitude = Double.parseDouble(q.get("latitude"));
        double longitude = Double.parseDouble(q.get("longitude"));
        int year = Integer.parseInt(q.get("year"));
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180)
            throw new IllegalArgumentException("latitude or longitude out of range");
        Coordinates coordinates = new Coordinates(latitude, longitude);
        CalculationParameters main = new CalculationParameters(17.7, 14.0);
        // Isha at 4.5° is method 7's Maghrib; the plain maghrib of the main set is sunset.
        CalculationParameters maghrib = new CalculationParameters(17.7, 4.5);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm (Z)", Locale.ENGLISH);
        SimpleDateFormat readable = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        JSONObject data = new JSONObject();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, Calendar.JANUARY, 1, 12, 0);
        while (day.get(Calendar.YEAR) == year) {
            DateComponents date = new DateComponents(year, day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            PrayerTimes p = new PrayerTimes(coordinates, date, main);
            Date maghribTime = new PrayerTimes(coordinates, date, maghrib).isha;
            JSONObject timings = new JSONObject()
                    .put("Fajr", time.format(p.fajr))
                    .put("Sunrise", time.format(p.sunrise))
                    .put("Dhuhr", time.format(p.dhuhr))
                    .put("Asr", time.format(p.asr))
                    .put("Sunset", time.format(p.maghrib))
                    .put("Maghrib", time.format(maghribTime))
                    .put("Isha", time.format(p.isha));
            JSONObject entry = new JSONObject().put("timings", timings)
                    .put("date", new JSONObject().put("readable", readable.format(day.getTime())));
            String month = String.valueOf(day.get(Calendar.MONTH) + 1);
            if (!data.has(month))
                data.put(month, new JSONArray());
            data.getJSONArray(month).put(entry);
            day.add(Calendar.DATE, 1);
        }
        return new JSONObject().put("code", 200).put("status", "OK").put("data", data);
    }

    private static JSONObject apps(HttpExchange exchange) throws IOException, JSONException {
        JSONObject file = new JSONObject(new String(Files.readAllBytes(new File("stubs/standin/apps.json").toPath()), StandardCharsets.UTF_8));
        JSONArray apps = file.getJSONArray("apps");
        String path = exchange.getRequestURI().getPath();
        JSONObject result = new JSONObject().put("status", "OK");
        if (path.endsWith("/date")) {
            String newest = "";
            for (int i = 0; i < apps.length(); i++) {
                String date = apps.getJSONObject(i).getString("date");
                if (date.compareTo(newest) > 0)
                    newest = date;
            }
            return result.put("date", newest);
        } else if (path.endsWith("/categories")) {
            String token = exchange.getRequestHeaders().getFirst("token");
            int myCategory = 0;
            JSONArray categories = file.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                int count = 0;
                for (int j = 0; j < apps.length(); j++) {
                    JSONObject app = apps.getJSONObject(j);
                    if (app.getInt("category") == category.getInt("id")) {
                        count++;
                        if (app.getString("token").equals(token))
                            myCategory = category.getInt("id");
                    }
                }
                category.put("count", count);
            }
            return result.put("category", myCategory).put("data", categories);
        } else if (path.endsWith("/list")) {
            int category = Integer.parseInt(query(exchange).get("category"));
            JSONArray list = new JSONArray();
            for (int j = 0; j < apps.length(); j++) {
                if (apps.getJSONObject(j).getInt("category") == category)
                    list.put(apps.getJSONObject(j));
            }
            return result.put("data", list);
        }
        throw new IllegalArgumentException("unknown path " + path);
    }
}
