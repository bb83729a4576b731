/*
 * Answers from the fixed table of six places rather than the geocoding service's worldwide data,
 * so any other query finds nothing, and any point more than 50 km from every place
 * reverse-geocodes to an empty FeatureCollection where the real service would name an address.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the map provider's geocoding web service (search/geocode/v6, not reachable here),
 * served by the cloud stand-in, which sets the setting "mapbox.search.host" to itself. Places come
 * from a small table. "reverse" (longitude, latitude, limit: default 1) answers the places within
 * 50 km of the point, nearest first; "forward" (q, limit: default 5, proximity "lon,lat") the places
 * whose names hold the query, ignoring case, nearest the proximity first. Answers are GeoJSON
 * FeatureCollections; no access_token gives 401, missing or bad coordinates or query 422.
 */
final class MapSearch {
    static final String HOST_PROPERTY = "mapbox.search.host";
    static final String PATH = "/search/geocode/v6/";
    private static final double RADIUS_KM = 50;
    private static final Object[][] PLACES = {
            {"Tiananmen Square", "Dongcheng District, Beijing, China", 116.3975, 39.9087},
            {"Beijing Railway Station", "Dongcheng District, Beijing, China", 116.4270, 39.9029},
            {"Beijing Capital International Airport", "Shunyi District, Beijing, China", 116.5871, 40.0799},
            {"The Bund", "Huangpu District, Shanghai, China", 121.4905, 31.2400},
            {"Shanghai Railway Station", "Jing'an District, Shanghai, China", 121.4553, 31.2494},
            {"Berlin Central Station", "Mitte, Berlin, Germany", 13.3695, 52.5251},
    };

    private MapSearch() {
    }

    static void serve(HttpExchange exchange, CloudServer.Req req) throws IOException {
        int status = 200;
        JSONObject answer;
        String endpoint = req.path.substring(PATH.length());
        try {
            if (req.query.getOrDefault("access_token", "").isEmpty()) {
                status = 401;
                answer = message("Not Authorized - No Token");
            } else if ("reverse".equals(endpoint)) {
                double lon = coordinate(req.query.get("longitude"), 180);
                double lat = coordinate(req.query.get("latitude"), 90);
                answer = places(null, lon, lat, RADIUS_KM, limit(req, 1));
            } else if ("forward".equals(endpoint)) {
                String q = req.query.get("q");
                if (q == null || q.trim().isEmpty()) {
                    throw new IllegalArgumentException("q is required");
                }
                String proximity = req.query.get("proximity");
                // A proximity of "ip", which the real service accepts, fails to parse here and
                // gives 422.
                double lon = proximity == null ? Double.NaN : coordinate(proximity.split(",")[0], 180);
                double lat = proximity == null ? Double.NaN : coordinate(proximity.split(",", 2)[1], 90);
                answer = places(q.trim().toLowerCase(Locale.ROOT), lon, lat, Double.MAX_VALUE, limit(req, 5));
            } else {
                status = 404;
                answer = message("Not Found");
            }
        } catch (RuntimeException e) {
            status = 422;
            answer = message(e.getMessage());
        }
        byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject message(String text) {
        JSONObject answer = new JSONObject();
        answer.put("message", text);
        return answer;
    }

    private static double coordinate(String text, double bound) {
        double value = Double.parseDouble(text == null ? "" : text.trim());
        if (Double.isNaN(value) || Math.abs(value) > bound) {
            throw new IllegalArgumentException("coordinate out of range: " + text);
        }
        return value;
    }

    private static int limit(CloudServer.Req req, int fallback) {
        String text = req.query.get("limit");
        int limit = text == null ? fallback : Integer.parseInt(text);
        if (limit < 1 || limit > 10) {
            throw new IllegalArgumentException("limit must be 1 to 10");
        }
        return limit;
    }

    /**
     * The places whose names hold the query (null: any) within radiusKm of lon/lat (NaN: anywhere),
     * nearest first, at most limit of them.
     */
    private static JSONObject places(String query, double lon, double lat, double radiusKm, int limit) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            boolean named = query == null || ((String) place[0]).toLowerCase(Locale.ROOT).contains(query);
            if (named && (Double.isNaN(lon) || km(place, lon, lat) <= radiusKm)) {
                found.add(place);
            }
        }
        if (!Double.isNaN(lon)) {
            found.sort(Comparator.comparingDouble(place -> km(place, lon, lat)));
        }
        JSONArray features = new JSONArray();
        for (Object[] place : found.subList(0, Math.min(limit, found.size()))) {
            JSONObject geometry = new JSONObject();
            geometry.put("type", "Point");
            geometry.put("coordinates", new double[]{(Double) place[2], (Double) place[3]});
            JSONObject properties = new JSONObject();
            // Each feature gets only a Point geometry and these four properties; the real
            // service's features also carry an id and further properties such as mapbox_id and
            // context.
            properties.put("feature_type", "poi");
            properties.put("name", place[0]);
            properties.put("place_formatted", place[1]);
            properties.put("full_address", place[0] + ", " + place[1]);
            JSONObject feature = new JSONObject();
            feature.put("type", "Feature");
            feature.put("geometry", geometry);
            feature.put("properties", properties);
            features.add(feature);
        }
        JSONObject collection = new JSONObject();
        collection.put("type", "FeatureCollection");
        collection.put("features", features);
        return collection;
    }

    /**
     * Great-circle distance from a place to lon/lat.
     */
    private static double km(Object[] place, double lon, double lat) {
        double dLat = Math.toRadians((Double) place[3] - lat);
        double dLon = Math.toRadians((Double) place[2] - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians((Double) place[3])) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
