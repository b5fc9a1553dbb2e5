// The bank-server stand-in: the branch map server (map.service.example, GET /map/v2/*, camelCase
// JSON as the map module's models). Branches and ATMs with their tags; points within distance metres
// of lat/lng, one point, tags, and names matching a search.
package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static bankserver.BankServer.map;

public class MapHandlers {
    static class Point {
        long id, ownerId = 1;
        String name, address, type, branchCode, phone;
        double lat, lng;
        List<Long> tags = new ArrayList<>();
    }

    private final List<Point> points = new ArrayList<>();
    private final Map<Long, String> tags = new LinkedHashMap<>();

    MapHandlers(BankServer server) {
        server.route("map/v2/points", this::points);
        server.route("map/v2/point", this::point);
        server.route("map/v2/tags", r -> map("tagList", tags(r)));
        server.route("map/v2/allTags", r -> tagList(tags.keySet()));
        server.route("map/v2/pointTags", this::pointTags);
        server.route("map/v2/searchTitles", this::searchTitles);
        tags.put(1L, "Branch");
        tags.put(2L, "ATM");
        tags.put(3L, "Open 24 hours");
        add("Central branch", "Tehran, Ferdowsi Sq.", "BRANCH_ATM", "101", "02161000101", 35.7006, 51.4180, 1L, 2L, 3L);
        add("Valiasr branch", "Tehran, Valiasr St. 1200", "BRANCH", "102", "02161000102", 35.7575, 51.4100, 1L);
        add("Tajrish ATM", "Tehran, Tajrish Sq.", "ATM", null, null, 35.8046, 51.4340, 2L, 3L);
        add("Azadi branch", "Tehran, Azadi St. 300", "BRANCH_ATM", "103", "02161000103", 35.6997, 51.3380, 1L, 2L);
        add("Isfahan branch", "Isfahan, Chaharbagh St.", "BRANCH", "201", "03161000201", 32.6539, 51.6660, 1L);
    }

    private void add(String name, String address, String type, String branchCode, String phone, double lat, double lng, Long... tagIds) {
        Point p = new Point();
        p.id = points.size() + 1; p.name = name; p.address = address; p.type = type; p.branchCode = branchCode;
        p.phone = phone; p.lat = lat; p.lng = lng; p.tags.addAll(List.of(tagIds));
        points.add(p);
    }

    private static boolean owned(BankServer.Request r, Point p) {
        List<String> owners = DepositHandlers.strings(r.body.get("ownerIdList"));
        if (owners.isEmpty() && r.str("ownerIdList") != null && !r.body.get("ownerIdList").isJsonArray()) owners.add(r.str("ownerIdList"));
        return owners.isEmpty() || owners.contains(String.valueOf(p.ownerId));
    }

    private Map<String, Object> json(Point p) {
        String extra = BankServer.GSON.toJson(map("branchCode", p.branchCode, "phoneNumber", p.phone, "fax", null,
                "address", p.address, "type", p.type));
        return map("id", p.id, "name", p.name, "lat", p.lat, "lng", p.lng, "additionalData", extra);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Object points(BankServer.Request r) throws BankError {
        double lat = Double.parseDouble(r.required("lat")), lng = Double.parseDouble(r.required("lng"));
        double distance = r.str("distance") == null ? Double.MAX_VALUE : Double.parseDouble(r.str("distance"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Point p : points) if (owned(r, p) && km(lat, lng, p.lat, p.lng) * 1000 <= distance) list.add(json(p));
        return map("pointList", list);
    }

    Object point(BankServer.Request r) throws BankError {
        for (Point p : points) if (String.valueOf(p.id).equals(r.required("id"))) return map("point", json(p));
        throw new BankError(BankError.INVALID_REQUEST, "No such point.");
    }

    private List<Map<String, Object>> tagList(Set<Long> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Long id : ids) list.add(map("id", id, "title", tags.get(id)));
        return list;
    }

    private List<Map<String, Object>> tags(BankServer.Request r) {
        String title = r.str("requiredTitle");
        Set<Long> ids = new LinkedHashSet<>();
        for (Point p : points)
            if (owned(r, p))
                for (Long id : p.tags) if (title == null || tags.get(id).contains(title)) ids.add(id);
        return tagList(ids);
    }

    Object pointTags(BankServer.Request r) {
        return map("pointTags", tags(r));
    }

    Object searchTitles(BankServer.Request r) {
        String title = r.str("requiredTitle") == null ? "" : r.str("requiredTitle");
        List<String> names = new ArrayList<>();
        for (Point p : points) if (owned(r, p) && (p.name.contains(title) || p.address.contains(title))) names.add(p.name);
        return map("searchTitles", names);
    }
}
