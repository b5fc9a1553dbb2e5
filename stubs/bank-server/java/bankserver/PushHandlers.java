// The bank-server stand-in: push. The bank's push devices (the customer's default receiving device,
// a per-device encryption key with its version, delivery acks) and the notification server
// (notification.service.example, adanotification/api/*: users and their FCM tokens).
package bankserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static bankserver.BankServer.map;

public class PushHandlers {
    private final Bank bank;
    /** The default push device of each mobile. */
    private final Map<String, String> defaults = new HashMap<>();
    /** Per device: {key, version, acknowledged version}. */
    private final Map<String, Object[]> keys = new HashMap<>();
    /** The device that last acknowledged its key. */
    private String acknowledged;
    /** Acknowledged notifications: notification_device_id -> displayed. */
    private final Map<Long, Boolean> acks = new HashMap<>();
    /** Notification server users: userIdentifierId/scope -> {id, fcm token}. */
    private final Map<String, Object[]> users = new HashMap<>();

    PushHandlers(BankServer server) {
        this.bank = server.bank;
        server.route("user/push-device", this::getDefault);
        server.route("user/push-device/set", this::setDefault);
        server.route("user/push-device/disable", this::disable);
        server.route("push/device/disable", this::disable);
        server.route("push/encryption-key", this::key);
        server.route("push/encryption-key/ack", this::keyAck);
        server.route("push/ack", this::ack);
        server.route("adanotification/api/registerUser", this::registerUser);
        server.route("adanotification/api/updateUser", r -> map("updated", update(r, r.str("fcmRegistrationId"))));
        server.route("adanotification/api/updateUserFcmToken", r -> map("updated", update(r, r.str("fcmToken"))));
    }

    /** The request's mobile, which must be a customer's (the app sends its last ten digits). */
    private String mobile(BankServer.Request r) throws BankError {
        String mobile = r.required("mobile");
        if (mobile.length() == 10) mobile = "0" + mobile;
        if (bank.customerByMobile(mobile) == null) throw new BankError(BankError.AUTH_REJECTED, "Unknown mobile.");
        // the device id as the app reads it: "" on a phone that reports no Android id
        if (r.str("device_id") == null) throw new BankError(BankError.INVALID_REQUEST, "Missing device_id.");
        return mobile;
    }

    Object getDefault(BankServer.Request r) throws BankError {
        String device = defaults.get(mobile(r));
        return map("bean", device == null ? null : map("device_id", device));
    }

    Object setDefault(BankServer.Request r) throws BankError {
        defaults.put(mobile(r), r.str("device_id"));
        return map();
    }

    Object disable(BankServer.Request r) throws BankError {
        String mobile = mobile(r);
        if (!r.str("device_id").equals(defaults.get(mobile)))
            return map("persian_error_message", "This device is not the default push device.");
        defaults.remove(mobile);
        return map();
    }

    Object key(BankServer.Request r) throws BankError {
        mobile(r);
        byte[] key = new byte[16];
        bank.random.nextBytes(key);
        Object[] old = keys.get(r.str("device_id"));
        int version = old == null ? 1 : (Integer) old[1] + 1;
        keys.put(r.str("device_id"), new Object[]{Base64.getEncoder().encodeToString(key), version, old == null ? 0 : old[2]});
        return map("key", keys.get(r.str("device_id"))[0], "version", version);
    }

    Object keyAck(BankServer.Request r) throws BankError {
        mobile(r);
        Object[] k = keys.get(r.str("device_id"));
        if (k == null || !String.valueOf(k[1]).equals(r.str("version")))
            throw new BankError(BankError.INVALID_REQUEST, "No such key version for this device.");
        k[2] = k[1];
        acknowledged = r.str("device_id");
        return map();
    }

    /**
     * A push's extra data (JSON) as the bank sends it to the device that last acknowledged its key: AES
     * (ECB, PKCS5 padding) with that key, whose text's bytes are the AES key, in Base64; {text, key version}.
     */
    public Object[] encrypt(String extraData) throws Exception {
        Object[] k = keys.get(acknowledged);
        if (k == null || !k[1].equals(k[2])) throw new IllegalStateException("no device has acknowledged its push key");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(((String) k[0]).getBytes(StandardCharsets.UTF_8), "AES"));
        return new Object[]{Base64.getEncoder().encodeToString(cipher.doFinal(extraData.getBytes(StandardCharsets.UTF_8))), k[2]};
    }

    Object ack(BankServer.Request r) throws BankError {
        mobile(r);
        acks.put(r.num("notification_device_id"), "true".equals(r.str("is_displayed")));
        return map();
    }

    Object registerUser(BankServer.Request r) throws BankError {
        String user = r.required("userIdentifierId") + "/" + r.str("scope");
        Object[] u = users.computeIfAbsent(user, k -> new Object[]{(long) users.size() + 1, null});
        u[1] = r.str("fcmRegistrationId");
        return map("notificationUserId", u[0]);
    }

    private boolean update(BankServer.Request r, String token) {
        Object[] u = users.get(r.str("userIdentifierId") + "/" + r.str("scope"));
        if (u == null) return false;
        if (token != null) u[1] = token;
        return true;
    }
}
