package com.veldetor.tejaratpayandroidlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

/**
 * NFC Utility
 */
public class NFCUtil {

    public enum TagType {
        MIFARE_CLASSIC,
        MIFARE_PLUS,
        MIFARE_PRO,
        MIFARE_ULTRALIGHT,
        MIFARE_ULTRALIGHT_C,
        ISO_DEP,
        NDEF,
        NDEF_FORMATABLE
    }

    /**
     * Get nfc adapter
     *
     * @param context Context
     * @return NfcAdapter
     */
    public static NfcAdapter getNfcAdapter(Context context) {
        return NfcAdapter.getDefaultAdapter(context);
    }

    /**
     * Return true if nfc available,otherwise return false
     *
     * @param context Context
     * @return Boolean
     */

    public static boolean hasNfc(Context context) {
        return getNfcAdapter(context) != null;
    }

    /**
     * Return true if nfc is enabled,otherwise return false
     *
     * @param context Context
     * @return Boolean
     */
    public static boolean isNfcEnabled(Context context) {
        NfcAdapter nfcAdapter = getNfcAdapter(context);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    /**
     * Start Phone NFC Settings Activity
     *
     * @param context Context
     */
    @TargetApi(16)
    public static void startNfcSettingsActivity(Context context) {
        // ACTION_NFC_SETTINGS exists only from API 16, so older devices get the general wireless
        // settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
        } else {
            context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Start NFC Foreground Mode
     *
     * @param activity Activity
     * @param tClass   Activity class that receives the NFC intent
     */
    public static <T extends Activity> boolean startForegroundNfc(Activity activity, Class<T> tClass) {
        // Returns false and registers nothing when the device has no adapter or NFC is turned off.
        boolean enabled = false;
        NfcAdapter nfcAdapter = getNfcAdapter(activity);
        if (nfcAdapter != null)
            if (nfcAdapter.isEnabled()) {
                enabled=true;
                startForegroundNfc(activity, nfcAdapter, tClass);
            }
        return enabled;
    }

    /**
     * Stop NFC Foreground Mode
     *
     * @param activity Activity
     */
    public static boolean stopForegroundNfc(Activity activity) {
        // Returns false and unregisters nothing when there is no adapter or NFC is off.
        boolean enabled = false;
        NfcAdapter nfcAdapter = getNfcAdapter(activity);
        if (nfcAdapter != null)
            if (nfcAdapter.isEnabled()) {
                enabled=true;
                stopForegroundNfc(activity, nfcAdapter);
            }
        return enabled;
    }

    /**
     * Start NFC Foreground Mode
     *
     * @param activity    Activity
     * @param nfcAdapter  NfcAdapter
     * @param tClass      Activity class that receives the NFC intent
     */
    public static <T extends Activity> void startForegroundNfc(Activity activity, NfcAdapter nfcAdapter, Class<T> tClass) {
        PendingIntent mPendingIntent;
        // SINGLE_TOP makes the tag intent reach an already-top tClass instance through onNewIntent
        // instead of starting a new one.
        mPendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0,
                new Intent(activity, tClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // Null filters and tech lists send every discovered tag to this activity. The platform
        // requires the activity to be resumed when this is called.
        nfcAdapter.enableForegroundDispatch(activity, mPendingIntent, null, null);
    }

    /**
     * Stop NFC Foreground Mode
     *
     * @param activity    Activity
     * @param nfcAdapter  NfcAdapter
     */
    public static void stopForegroundNfc(Activity activity, NfcAdapter nfcAdapter) {
        // Must run before the activity leaves the foreground; the platform requires this to be
        // called while the activity is still resumed.
        nfcAdapter.disableForegroundDispatch(activity);
    }

    /**
     * Return true if tag type available,otherwise return false
     * @param tag Tag Object
     * @param tagType TagType
     * @return Boolean true(have technology),false(doesn't have technology)
     */
    public static boolean haveTechnology(Tag tag, TagType tagType) {
        // A tech that getTagTypes does not map never matches, so this returns false for it.
        List<TagType> types = getTagTypes(tag);
        for (TagType type : types)
            if (type == tagType)
                return true;
        return false;
    }

    /**
     * Get NFC Tag available technology
     *
     * @param tag Nfc Tag object
     * @return List of TagType Enum
     */
    public static List<TagType> getTagTypes(Tag tag) {
        // Adds one entry per recognised tech, in the tag's own order. Mifare subtypes that no case
        // matches add nothing, and techs not listed here are skipped, so the result may be empty.
        List<TagType> types = new LinkedList<>();
        String[] techList = tag.getTechList();
        for (int i = 0; i < techList.length; i++) {
            if (techList[i].equals(MifareClassic.class.getName())) {
                MifareClassic mfc = MifareClassic.get(tag);
                switch (mfc.getType()) {
                    case MifareClassic.TYPE_CLASSIC:
                        types.add(TagType.MIFARE_CLASSIC);
                        break;
                    case MifareClassic.TYPE_PLUS:
                        types.add(TagType.MIFARE_PLUS);
                        break;
                    case MifareClassic.TYPE_PRO:
                        types.add(TagType.MIFARE_PRO);
                        break;
                }
            } else if (techList[i].equals(MifareUltralight.class.getName())) {
                MifareUltralight mfu = MifareUltralight.get(tag);
                switch (mfu.getType()) {
                    case MifareUltralight.TYPE_ULTRALIGHT_C:
                        types.add(TagType.MIFARE_ULTRALIGHT_C);
                        break;
                    case MifareUltralight.TYPE_ULTRALIGHT:
                        types.add(TagType.MIFARE_ULTRALIGHT);
                        break;
                }
            } else if (techList[i].equals(IsoDep.class.getName()))
                types.add(TagType.ISO_DEP);
            else if (techList[i].equals(Ndef.class.getName()))
                types.add(TagType.NDEF);
            else if (techList[i].equals(NdefFormatable.class.getName()))
                types.add(TagType.NDEF_FORMATABLE);
        }
        return types;
    }

    /**
     * Get UId number by format decimal
     *
     * @param uid byte array
     * @return Decimal string
     */
    public static String getUidDec(byte[] uid) {
        BigInteger big;
        // Signum 1 reads the bytes as an unsigned magnitude. For example, {0x01, 0x00} gives "256"
        // and {0xFF} gives "255", not "-1". Leading zero bytes are lost, so {0x00, 0x01} gives
        // "1", and an empty array gives "0".
        big = new BigInteger(1, uid);
        return big.toString();
    }

    /**
     * Get UId number by format Hex
     *
     * @param bytes byte array
     * @return Hex string
     */
    public static String getUidHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask keeps v in 0..255 so negative bytes still index the table. For example,
            // (byte) 0xAB gives v = 171, which becomes 'A' then 'B'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Maps status bytes 0 through 9 to fixed user messages. Every other value falls through to the
     * default message.
     */
    public static String decodeError(byte code) {
        switch (code) {
            case (byte) 0x0:
                return "عملیات موفقیت آمیز.";
            case (byte) 0x1:
                return "خطا در ارتباط با کارت.";
            case (byte) 0x2:
                return "کارت معتبر نمی باشد.";
            case (byte) 0x3:
                return "عملیات در مرکز با خطا مواجه شده است.";
            case (byte) 0x4:
                return "کارت مورد پذیرش نمی باشد.";
            case (byte) 0x5:
                return "ارتباط با کارت قطع شده است.";
            case (byte) 0x6:
                return "مبلغ شارژ بیشتر از سقف کارت است.";
            case (byte) 0x7:
                return "کارت مسدود شده است.";
            case (byte) 0x8:
                return "کارت منقضی شده است.";
            case (byte)0x09:
                return "کارت عوض شده است.";
            default:
                return "کارت یافت نشد.";
        }
    }
}
