// The bank-server stand-in: the app's own services. Remote configuration (config/{name}, GET),
// the published app version (application/version), daily recommendation, tips and useful links (GET), the date
// widget image, and the transaction server (categories, tags, a transaction's enrichment: needs
// a "transaction" token of the sign-in server as Authorization).
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static bankserver.BankServer.map;

public class AppHandlers {
    private final Bank bank;
    /** The published version: code, name, lowest code still allowed, changes. */
    public int versionCode = 643, minVersionCode = 600;
    public String versionName = "1.3";
    public final List<String> changes = new ArrayList<>(List.of("Bill payment by barcode", "Faster statements"));
    private final List<String[]> tips = new ArrayList<>();
    private final List<Map<String, Object>> recommendations = new ArrayList<>();
    /** Category title -> image id. */
    private final Map<String, String> categories = new LinkedHashMap<>();
    /** Enriched transactions by uuid. */
    private final Map<String, JsonObject> transactions = new LinkedHashMap<>();

    AppHandlers(BankServer server) {
        this.bank = server.bank;
        server.route("config/MBank_Config_V2", this::config);
        server.route("application/version", this::version);
        server.route("user/daily-recommendation", this::recommendation);
        server.route("user/do-you-know", this::tips);
        server.route("user/useful-links", r -> List.of(map("title", "Bank website", "url", "https://127.0.0.1:8443/"),
                map("title", "Branches and ATMs", "url", "https://127.0.0.1:8443/branches"), map("title", "Fees", "url", "https://127.0.0.1:8443/fees")));
        server.route("public/date-widget-image-id", r -> String.valueOf(bank.now() / 86_400_000L));
        server.route("category/list", r -> { token(r); return categories(); });
        server.route("tag/list", this::tags);
        server.route("transaction-data", r -> { token(r); return enrich(r.body); });
        server.route("transaction-data/batch", this::batch);
        tips.add(new String[]{"Pay bills by scanning their barcode", "Bills, scan"});
        tips.add(new String[]{"Set a transfer as a monthly event", "Calendar"});
        tips.add(new String[]{"Turn on fingerprint sign-in", "Settings, security"});
        String[][] recs = {{"Top up your phone", "Buy airtime from any of your cards"}, {"Pay your bills", "No queue, no fee"},
                {"Check your loans", "See what is due this month"}};
        for (String[] rec : recs)
            recommendations.add(map("id", recommendations.size() + 1, "recommendationId", recommendations.size() + 1,
                    "recommendationType", 1, "category", 1, "widgetTitle", rec[0], "title", rec[0], "content", rec[1]));
        for (String c : new String[]{"Groceries", "Restaurants", "Transport", "Bills", "Shopping", "Health", "Other"})
            categories.put(c, c.toLowerCase());
    }

    /** The app's settings; the ACH limits are the bank's transfer rules. */
    Object config(BankServer.Request r) {
        Bank.Rule ach = bank.rules.get("ach_normal_transfer");
        return map("enabled", true, "agreementVersion", 1, "mode", 0, "retryCount", 3, "maxAttempts", 5,
                "requestTimeout", 30_000L, "limit", 50, "achMinAmount", ach.min_transfer_amount, "achMaxAmount", ach.max_transfer_amount_to_other_deposit,
                "chargeStatus", map("enabled", true, "billInquiryEnabled", true, "carServicesEnabled", true,
                        "cardValidationEnabled", true, "clubEnabled", true, "consumptionComparisonEnabled", false,
                        "payBoomEnabled", true, "sejamEnabled", false, "cloudEnabled", true, "pushEnabled", true,
                        "url", "wss://127.0.0.1:8443/sync/db"),
                "settings", map("pushEnabled", true, "notificationEnabled", true), "sourceBanks", List.of("610001"),
                "averageUrl", "https://127.0.0.1:8443/calculate-average/");
    }

    /**
     * The bank publishes a version of the app (the device's release step): application/version names it from
     * now on; its changes replace the published ones when any are given.
     */
    public synchronized void release(int code, String name, int minCode, List<String> newChanges) {
        versionCode = code;
        versionName = name;
        minVersionCode = minCode;
        if (!newChanges.isEmpty()) {
            changes.clear();
            changes.addAll(newChanges);
        }
    }

    synchronized Object version(BankServer.Request r) {
        return map("client", map("version_code", versionCode, "version_name", versionName, "min_version_code", minVersionCode,
                "download_url", "https://127.0.0.1:8443/media/app-" + versionCode + ".apk", "changes", new ArrayList<>(changes)));
    }

    /** One a day, in turn. */
    Object recommendation(BankServer.Request r) {
        return map("dailyRecommendation", recommendations.get((int) (bank.now() / 86_400_000L % recommendations.size())));
    }

    /** The tips after lastTipId (a tip's id is its place, from 1). */
    Object tips(BankServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = Math.max(0, r.integer("lastTipId", 0)); i < tips.size(); i++)
            list.add(map("text", tips.get(i)[0], "subText", tips.get(i)[1]));
        return list;
    }

    private void token(BankServer.Request r) throws BankError {
        String auth = r.header("Authorization");
        String[] t = auth == null ? null : bank.ssoTokens.get(auth.replaceFirst("^Bearer\\s+", ""));
        if (t == null || !"transaction".equals(t[1])) throw new BankError(BankError.AUTH_REJECTED, "Invalid transaction token.");
    }

    Object categories() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> c : categories.entrySet()) list.add(map("imageId", c.getValue(), "title", c.getKey()));
        return map("list", list);
    }

    /** Tags used before in that category, starting with text. */
    Object tags(BankServer.Request r) throws BankError {
        token(r);
        Set<String> tags = new LinkedHashSet<>();
        String text = r.str("text") == null ? "" : r.str("text");
        for (JsonObject t : transactions.values())
            if ((r.str("category") == null || r.str("category").equals(BankServer.str(t, "category"))) && t.has("tags"))
                for (JsonElement tag : t.getAsJsonArray("tags")) if (tag.getAsString().startsWith(text)) tags.add(tag.getAsString());
        List<Map<String, Object>> list = new ArrayList<>();
        for (String tag : tags) list.add(map("text", tag));
        return map("tags", list);
    }

    Map<String, Object> enrich(JsonObject t) throws BankError {
        String uuid = BankServer.str(t, "uuid");
        if (uuid == null) throw new BankError(BankError.INVALID_REQUEST, "Missing uuid.");
        String category = BankServer.str(t, "category");
        boolean known = category == null || categories.containsKey(category);
        if (known) transactions.put(uuid, t);
        List<String> tags = new ArrayList<>();
        if (t.has("tags") && t.get("tags").isJsonArray()) for (JsonElement tag : t.getAsJsonArray("tags")) tags.add(tag.getAsString());
        return map("uuid", uuid, "is_error_occurred", !known, "category", category,
                "category_image_id", category == null ? null : categories.get(category),
                "terminal_name", BankServer.str(t, "terminal_name"), "terminal_image_id", null,
                "transaction_lat", t.has("transaction_lat") ? t.get("transaction_lat").getAsFloat() : null,
                "transaction_long", t.has("transaction_long") ? t.get("transaction_long").getAsFloat() : null, "tags", tags);
    }

    Object batch(BankServer.Request r) throws BankError {
        token(r);
        List<Object> list = new ArrayList<>();
        if (r.body.has("items")) for (JsonElement e : r.body.getAsJsonArray("items")) list.add(enrich(e.getAsJsonObject()));
        return map("transactions", list);
    }
}
