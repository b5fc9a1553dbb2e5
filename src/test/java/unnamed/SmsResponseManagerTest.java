package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bank's SMS answer, matched to its request by the sequence, and what a deposit transfer's answer does. */
@RunWith(RobolectricTestRunner.class)
public class SmsResponseManagerTest {

    private static long request(int sequence) {
        return new Notification.Builder().body("6," + sequence + ",1234567,2000,sara,pw").isSuccess(false)
                .actionCode(SmsOperation.DEPOSIT_TRANSFER.getValue()).sequenceNumber(sequence).build().save();
    }

    private static long pendingTransfer(long notificationId) {
        return new TransactionHistory.TransferTransactionBuilder(false).notificationId(notificationId).source("1234567")
                .amount(-2000L).date(System.currentTimeMillis()).status(TransactionStatus.PENDING).build().save();
    }

    @Test
    public void theAnswerFindsItsRequestByTheSequenceAndCompletesItsTransfer() {
        long other = request(100), mine = request(101);
        long otherTransfer = pendingTransfer(other), myTransfer = pendingTransfer(mine);
        String answer = "101,200,998000,SER42";
        SmsResponseManager.getInstance().onSmsReceived(RuntimeEnvironment.getApplication(),
                Base64.encodeToString(answer.getBytes(), Base64.DEFAULT));

        Notification replied = SugarRecord.findById(Notification.class, mine);
        assertEquals(answer, replied.getResponseBody());
        assertTrue(replied.isSuccess());
        TransactionHistory done = SugarRecord.findById(TransactionHistory.class, myTransfer);
        assertEquals(TransactionStatus.DONE, done.getStatus());
        assertEquals("SER42", done.getReferenceNumber());
        // The other request and its transfer are untouched.
        assertNull(SugarRecord.findById(Notification.class, other).getResponseBody());
        assertEquals(TransactionStatus.PENDING, SugarRecord.findById(TransactionHistory.class, otherTransfer).getStatus());
    }
}
