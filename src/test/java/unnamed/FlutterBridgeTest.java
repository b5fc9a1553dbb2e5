package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.common.flutter.FlutterActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.network.response.AccountListResponse;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter page is opened as the code opens it (ContextStarter starts the pichak engine and
 * FlutterActivity, whose channels FlutterNativeBridge sets up); its channels are called as the Dart side
 * would call them (the Flutter stand-in runs no Dart): two answer from the cards stored on the phone, the
 * gift one before a contact is handed to it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {

    private static AccountCard card(String deposit, String pan, long balance) {
        return new AccountCard(new Gson().fromJson("{\"deposit_number\":\"" + deposit + "\",\"group\":\"JARI_ACCOUNT\","
                + "\"balance\":" + balance + ",\"pan\":\"" + pan + "\"}", AccountListResponse.RelatedDeposit.class));
    }

    /** Keeps what a channel answered. */
    private static class Answer implements MethodChannel.Result {
        Object value;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void notImplemented() {
            value = "notImplemented";
        }
    }

    private static Object call(DartExecutor dart, String channel, String method, Object arguments) {
        Answer answer = new Answer();
        dart.invokeMethod(channel, method, arguments, answer);
        return answer.value;
    }

    @Test
    public void depositAverageAndPaymentChannelsAnswerWithTheStoredCards() {
        AppDataSource.getInstance().saveAccountCard(card("0110000001001", "6100010000000001", 250000000L));
        AppDataSource.getInstance().saveAccountCard(card("0110000002002", "6100010000000002", 1200000L));
        AccountManager.refreshSession();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContextStarterKt.startWithActivity(host);
        Intent flutter = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FlutterActivity.class.getName(), flutter.getComponent().getClassName());
        Robolectric.buildActivity(FlutterActivity.class, flutter).create();
        DartExecutor dart = FlutterEngineCache.getInstance().get("pichak_engine").getDartExecutor();

        List<?> accounts = (List<?>) call(dart, "flutter.native/deposit_average", "getAccounts", null);
        assertEquals(2, accounts.size());
        Map<String, String> first = new HashMap<>();
        first.put("deposit_number", "0110000001001");
        first.put("card_pan", "6100010000000001");
        assertTrue(accounts.toString(), accounts.contains(first));

        List<?> cards = (List<?>) call(dart, "flutter.native/payment", "depositCards", null);
        assertEquals(2, cards.size());
        assertTrue(cards.toString(), cards.toString().contains("\"depositNumber\":\"0110000002002\""));
        assertTrue(cards.toString(), cards.toString().contains("\"lastBalance\":1200000"));

        Map<String, Object> balance = new HashMap<>();
        balance.put("depositNumber", "0110000002002");
        balance.put("balance", 900000L);
        assertEquals(true, call(dart, "flutter.native/payment", "updateBalance", balance));
        // Dart's codec hands a balance that fits in 32 bits over as an Integer
        balance.put("balance", 700000);
        assertEquals(true, call(dart, "flutter.native/payment", "updateBalance", balance));
        assertEquals(700000L, SugarRecord.find(AccountCard.class, "DEPOSIT_NUMBER=?", "0110000002002").get(0).getLastBalance());
        balance.put("depositNumber", "0110000009999");
        assertEquals(false, call(dart, "flutter.native/payment", "updateBalance", balance));
        assertEquals("notImplemented", call(dart, "flutter.native/no_such_channel", "getAccounts", null));
        // the gift module's data before a contact is handed to it
        Map<?, ?> gift = (Map<?, ?>) call(dart, "flutter.native/gift", "requestGiftInitialData", null);
        assertEquals(null, gift.get("phoneNumber"));
        assertEquals(-1L, gift.get("peopleId"));
    }
}
