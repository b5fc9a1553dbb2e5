package com.veldetor.payboom.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A merchant's payment QR (an encrypted link) read back into the payment it names. */
@RunWith(RobolectricTestRunner.class)
public class QRHelperTest {

    @Test
    public void readsMerchantPaymentFromItsLink() throws Exception {
        String json = new Gson().toJson(new PayBoomQRObject(77L, 1234L, 50000L, "device-1"));
        String link = "https://pay.example/q/r/v1/" + QREncryption.getInstance().encrypt(json);

        PayBoomQRObject qr = QRHelper.getQRObject(link, PayBoomQRObject.class);

        assertEquals(Long.valueOf(77L), qr.merchantId);
        assertEquals(1234L, qr.accountId);
        assertEquals(Long.valueOf(50000L), qr.payableAmount);
        assertTrue(qr.fixedAmount);
    }

    @Test
    public void readsPlainJsonAndRefusesATamperedLink() {
        PayBoomQRObject qr = QRHelper.getQRObject("{\"customerId\":5}", PayBoomQRObject.class);
        assertEquals(Long.valueOf(5L), qr.customerId);
        assertNull(QRHelper.getQRObject("https://pay.example/q/r/v1/AAAA", PayBoomQRObject.class));
    }
}
