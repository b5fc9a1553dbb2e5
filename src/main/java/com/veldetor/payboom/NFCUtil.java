/*
 * Static helpers for Android NFC. They find the default adapter, check whether it exists and is
 * enabled, and open the settings screen. They also turn a tag's technology list into TagType
 * values, format tag UIDs as decimal or hex, and map byte error codes to Persian messages.
 * Foreground dispatch is switched on and off in pairs: the Activity overloads check the adapter,
 * then call the adapter overloads.
 */
package com.veldetor.payboom;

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
import android.provider.Settings;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

public class NFCUtil {
	public static NfcAdapter getNfcAdapter(Context context){
		return NfcAdapter.getDefaultAdapter(context);
	}
	
	/**
	 * Maps each technology the tag reports to TagType values, in the tag's order. Mifare
	 * technologies are split by chip type. Unknown types and other technologies add nothing, so
	 * the list can be empty.
	 */
	public static List<TagType> getTagTypes(Tag tag){
		List<TagType> tagTypeList = new LinkedList<TagType>();
		String[] techList = tag.getTechList();
		
		for (int i = 0; i < techList.length; i++) {
			if (techList[i].equals(MifareClassic.class.getName())) {
				switch (MifareClassic.get(tag).getType()) {
					case MifareClassic.TYPE_CLASSIC:
						tagTypeList.add(TagType.MIFARE_CLASSIC);
						break;
					case MifareClassic.TYPE_PLUS:
						tagTypeList.add(TagType.MIFARE_PLUS);
						break;
					case MifareClassic.TYPE_PRO:
						tagTypeList.add(TagType.MIFARE_PRO);
						break;
					case MifareClassic.TYPE_UNKNOWN:
					default:
						break;
				}
			} else if (techList[i].equals(MifareUltralight.class.getName())) {
				switch (MifareUltralight.get(tag).getType()) {
					case MifareUltralight.TYPE_ULTRALIGHT:
						tagTypeList.add(TagType.MIFARE_ULTRALIGHT);
						break;
					case MifareUltralight.TYPE_ULTRALIGHT_C:
						tagTypeList.add(TagType.MIFARE_ULTRALIGHT_C);
						break;
					case MifareUltralight.TYPE_UNKNOWN:
					default:
						break;
				}
			} else if (techList[i].equals(IsoDep.class.getName())) {
				tagTypeList.add(TagType.ISO_DEP);
			} else if (techList[i].equals(Ndef.class.getName())) {
				tagTypeList.add(TagType.NDEF);
			} else if (techList[i].equals(NdefFormatable.class.getName())) {
				tagTypeList.add(TagType.NDEF_FORMATABLE);
			}
		}
		
		return tagTypeList;
	}
	
	/**
	 * Treats uid as an unsigned big-endian number, so {0x01, 0xFF} gives "511".
	 */
	public static String getUidDec(byte[] uid) { 
		return new BigInteger(1, uid).toString();
	}
	
	/**
	 * Writes two uppercase hex digits per byte, high nibble first, keeping leading zeros, so
	 * {0x0A, 0xFF} gives "0AFF".
	 */
	public static String getUidHex(byte[] uid) {
		final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
		
		char[] hexChars = new char[uid.length * 2];
		for ( int j = 0; j < uid.length; j++ ) {
			// Masking with 0xFF turns a negative byte such as -1 into 255 before the nibbles are
			// taken.
			int v = uid[j] & 0xFF;
			hexChars[j * 2] = HEX_ARRAY[v >>> 4];
			hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	public static boolean hasNfc(Context context){
		return NfcAdapter.getDefaultAdapter(context) != null;
	}
	
	/**
	 * Builds the full list with getTagTypes on each call, then checks it for the one type.
	 */
	public static boolean haveTechnology(Tag tag, TagType type){
		boolean contains = false;
		
		List<TagType> types = getTagTypes(tag);
		for(TagType tagType : types){
			if(tagType == type){
				contains = true;
				break;
			}
		}
		
		return contains;
	}

	public static boolean isNfcEnabled(Context context){
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
		return nfcAdapter != null && nfcAdapter.isEnabled();
	}

	/**
	 * The assignment inside the if sets the result. This returns true, and enables dispatch, only
	 * when an adapter exists and is enabled.
	 */
	public static <T extends Activity> boolean startForegroundNfc(Activity activity, Class<T> actActivityClass){
		boolean result = false;
		NfcAdapter nfcAdapter = getNfcAdapter(activity);
		if(nfcAdapter != null){
			if(result = nfcAdapter.isEnabled()){
				startForegroundNfc(activity, nfcAdapter, actActivityClass);
			}
		}
		return result;
	}

	public static void startNfcSettingsActivity(Context context){
		// API 16 and later open the NFC settings screen directly, and older versions fall back to
		// wireless settings.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			context.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
		}
		else {
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	/**
	 * Like the start method, this returns false and does nothing when there is no adapter or it is
	 * disabled.
	 */
	public static boolean stopForegroundNfc(Activity activity){
		boolean result = false;
		NfcAdapter nfcAdapter = getNfcAdapter(activity);
		if(nfcAdapter != null){
			if(result = nfcAdapter.isEnabled()){
				stopForegroundNfc(activity, nfcAdapter);
			}
		}
		return result;
	}

	/**
	 * Sends every tag found while the activity is in front to an intent for actActivityClass.
	 * SINGLE_TOP hands it to an instance already on top through onNewIntent. The null filters and
	 * tech lists match all tags. From API 31 a PendingIntent must declare mutability, and
	 * FLAG_MUTABLE lets the system attach the tag extras. Call this while the activity is resumed,
	 * on the main thread.
	 */
	public static <T extends Activity> void startForegroundNfc(Activity activity, NfcAdapter nfcAdapter, Class<T> actActivityClass) {
		nfcAdapter.enableForegroundDispatch(
				activity,
				PendingIntent.getActivity(
						activity.getApplicationContext(),
						0,
						new Intent(activity, actActivityClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0
				),
				null,
				null
		);
	}

	/**
	 * Pair this with the start call and make it before the activity leaves the foreground, such as
	 * in onPause.
	 */
	public static void stopForegroundNfc(Activity activity, NfcAdapter nfcAdapter) {
		nfcAdapter.disableForegroundDispatch(activity);
	}

	/**
	 * Codes 0x00 to 0x09 each get a fixed message. Any other value, including negative bytes,
	 * keeps the default card-not-found message.
	 */
	public static String decodeError(byte errorCode) {
		String error = "کارت یافت نشد.";
		switch (errorCode) {
			case 0x00:
				error = "عملیات موفقیت آمیز.";
				break;
			case 0x01:
				error = "خطا در ارتباط با کارت.";
				break;
			case 0x02:
				error = "کارت معتبر نمی باشد.";
				break;
			case 0x03:
				error = "عملیات در مرکز با خطا مواجه شده است.";
				break;
			case 0x04:
				error = "کارت مورد پذیرش نمی باشد.";
				break;
			case 0x05:
				error = "ارتباط با کارت قطع شده است.";
				break;
			case 0x06:
				error = "مبلغ شارژ بیشتر از سقف کارت است.";
				break;
			case 0x07:
				error = "کارت مسدود شده است." ;
				break;
			case 0x08:
				error = "کارت منقضی شده است.";
				break;
			case 0x09:
				error = "کارت عوض شده است.";
				break;
		}
		return error;
	}
	
	/**
	 * These are only the kinds getTagTypes can report. Unknown Mifare types and other technologies
	 * have no value here.
	 */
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
}
