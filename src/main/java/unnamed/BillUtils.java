/*
 * Classifies bills by digits inside their ids and builds display text for them. Most helpers read
 * the second-to-last character of a bill id as a digit and switch on it, so they share one
 * digit-to-type scheme, though each treats 6, 7, 8 and 0 in its own way. A pay id gives a bill's
 * month from the two characters before its last two, and a one-digit year from the character
 * before those. buildBillDescription combines those period helpers with the inquiry-type name to
 * make a bill's description text.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.sina.R;

public class BillUtils {

	public static String getBillTypeName(Context context, String billId) {
		if (billId == null || billId.length() < 2) {
			return context.getString(R.string.miscellaneous);
		}
		// Integer.parseInt throws NumberFormatException if that character is not a digit. For an
		// id ending in "12" the digit is 1, which picks water. Digits 6 and 7 both give the
		// municipal name.
		switch (Integer.parseInt(String.valueOf(billId.charAt(billId.length() - 2)))) {
		case 1:
			return context.getString(R.string.water);
		case 2:
			return context.getString(R.string.electricity);
		case 3:
			return context.getString(R.string.gas);
		case 4:
			return context.getString(R.string.telephone);
		case 5:
			return context.getString(R.string.mobile);
		case 6:
			return context.getString(R.string.municipal);
		case 7:
			return context.getString(R.string.municipal);
		case 9:
			return context.getString(R.string.penalty);
		default:
			return context.getString(R.string.miscellaneous);
		}
	}

	/**
	 * The bill's type from the second-to-last digit of its id, as in getBillTypeName.
	 */
	public static BillType getBillType(String billId) {
		if (billId == null || billId.length() < 2) {
			return BillType.UNKNOWN;
		}
		// Unlike getBillTypeName, digits 6 and 7 fall through to UNKNOWN here.
		switch (Integer.parseInt(String.valueOf(billId.charAt(billId.length() - 2)))) {
		case 1:
			return BillType.WATER;
		case 2:
			return BillType.ELECTRIC;
		case 3:
			return BillType.GAS;
		case 4:
			return BillType.TELEPHONE;
		case 5:
			return BillType.MOBILE;
		case 9:
			return BillType.FINES;
		default:
			return BillType.UNKNOWN;
		}
	}

	/**
	 * Returns the constant's name rather than the constant, and buildBillDescription compares
	 * against that name.
	 */
	public static String getInquiryTypeName(String billId) {
		if (billId == null || billId.length() < 2) {
			return InquiryType.MISCELLANEOUS.name();
		}
		switch (Integer.parseInt(String.valueOf(billId.charAt(billId.length() - 2)))) {
		case 1:
			return InquiryType.WATER.name();
		case 2:
			return InquiryType.ELECTRICITY.name();
		case 3:
			return InquiryType.GAS.name();
		case 4:
			return InquiryType.TCI.name();
		case 5:
			return InquiryType.MCI.name();
		case 6:
			return InquiryType.MUNICIPAL.name();
		case 7:
			return InquiryType.MUNICIPAL.name();
		case 9:
			return InquiryType.TAX.name();
		default:
			return InquiryType.MISCELLANEOUS.name();
		}
	}

	public static String getBillIdLabel(Context context, String billId) {
		if (billId == null || billId.length() < 2) {
			return context.getString(R.string.miscellaneous);
		}
		// Digits 1, 2, 6 and 7, the same set isCommonBill accepts, all get the generic bill-id
		// label.
		switch (Integer.parseInt(String.valueOf(billId.charAt(billId.length() - 2)))) {
		case 1:
			return context.getString(R.string.bill_id_);
		case 2:
			return context.getString(R.string.bill_id_);
		case 3:
			return context.getString(R.string.subscription_num);
		case 4:
			return context.getString(R.string.tel_number);
		case 5:
			return context.getString(R.string.phone_number);
		case 6:
			return context.getString(R.string.bill_id_);
		case 7:
			return context.getString(R.string.bill_id_);
		case 9:
			return context.getString(R.string.penalty);
		default:
			return context.getString(R.string.miscellaneous);
		}
	}

	public static int getBillIcon(String billId) {
		if (billId == null || billId.length() < 2) {
			return R.drawable.icon_mm_bill;
		}
		switch (Integer.parseInt(String.valueOf(billId.charAt(billId.length() - 2)))) {
		case 1:
			return R.drawable.bill_water;
		case 2:
			return R.drawable.bill_electricity;
		case 3:
			return R.drawable.bill_gas;
		case 4:
			return R.drawable.bill_tel;
		case 5:
			// The whole id is parsed as a number for the operator lookup, so a non-numeric or
			// too-long id throws NumberFormatException here.
			return getOperatorIcon((long) Long.valueOf(billId));
		case 6:
			return R.drawable.bill_municipal;
		case 7:
			return R.drawable.bill_municipal;
		case 9:
			return R.drawable.bill_penalty;
		default:
			return R.drawable.icon_mm_bill;
		}
	}

	public static boolean isExpired(long timeMillis) {
		// A time equal to the current millisecond does not count as expired.
		return timeMillis < System.currentTimeMillis();
	}

	public static int getBillMonth(@Nullable String payId) {
		if (payId == null || payId.length() < 5) {
			return 0;
		}
		String valueOf = String.valueOf(payId);
		// Takes the two characters before the last two: for "12340501" that is "05", giving month
		// 5.
		return Integer.valueOf(valueOf.subSequence(valueOf.length() - 4, valueOf.length() - 2).toString())
				.intValue();
	}

	public static int getBillYear(@Nullable String payId) {
		return resolveBillYear(payId, null);
	}

	public static int resolveBillYear(@Nullable String payId, @Nullable Long referenceMillis) {
		if (payId == null || payId.length() < 5) {
			return 0;
		}
		// The single character before the month is the year's last digit: "4" for "12340501".
		int intValue = Integer.valueOf(payId.subSequence(payId.length() - 5, payId.length() - 4).toString())
				.intValue();
		CalendarDate cal = new CalendarDate();
		if (referenceMillis == null) {
			cal.setTimeInMillis(DateUtils.nowMillis());
		} else {
			cal.setTimeInMillis(referenceMillis);
		}
		// Places the digit in the reference year's decade and goes back ten years if that is in
		// the future. With reference year 1407, digit 3 gives 1403, while digit 9 gives 1409 and
		// so 1399.
		int i = (cal.getYear() - (cal.getYear() % 10)) + intValue;
		return i > cal.getYear() ? i - 10 : i;
	}

	public static String toMillisText(String str) {
		return "" + parseBillTimestampMillis(str);
	}

	public static String getTimestampText(String str) {
		return toMillisText(str);
	}

	public static String buildBillDescription(Context mContext, Bill bill) {
		int billYear = getBillYear(bill.getPayId());
		int billMonth = getBillMonth(bill.getPayId());
		String billPeriod = "";
		// The period text is made only when both values are non-zero; a pay id under five
		// characters gives zero for both.
		if (!(billMonth == 0 || billYear == 0)) {
			billPeriod = mContext.getResources().getString(R.string.period_year_param_month_param,
					Integer.valueOf(billYear), Integer.valueOf(billMonth));
		}
		String inquiryType = getInquiryTypeName(bill.getInquiryType());
		// For the MCI name the period is dropped and replaced by the title line, if there is one,
		// and the mid- or end-session text.
		if (inquiryType.equals(InquiryType.MCI.name())) {
			billPeriod = (TextUtils.isEmpty(bill.getTitle()) ? "" : bill.getTitle() + "\n")
					+ (bill.isMidSession() ? mContext.getResources().getString(R.string.mid_session)
							: mContext.getResources().getString(R.string.end_session));
		} else if (inquiryType.equals(InquiryType.TCI.name())) {
			int billYear2 = getBillYear(bill.getPayId());
			int billMonth2 = getBillMonth(bill.getPayId());
			billPeriod = "";
			if (!(billMonth2 == 0 || billYear2 == 0)) {
				billPeriod = mContext.getResources().getString(R.string.period_year_param_month_param,
						Integer.valueOf(billYear2), Integer.valueOf(billMonth2));
			}
			// For TCI the title, period and session text go on three lines. An empty title still
			// leaves the leading newline.
			billPeriod = ((TextUtils.isEmpty(bill.getTitle()) ? "" : bill.getTitle()) + "\n" + billPeriod
					+ "\n") + (bill.isMidSession() ? mContext.getResources().getString(R.string.mid_session)
							: mContext.getResources().getString(R.string.end_session));
		}
		return billPeriod;
	}

	public static long parseBillTimestampMillis(String str) {
		if (str == null || str.length() < 5) {
			return 0;
		}
		// Drops the last five characters and reads the rest as seconds, so "1234500000" gives
		// 12345 s, that is 12345000 ms. Exactly five characters leaves an empty rest, which is
		// read as 0.
		String substring = str.substring(0, str.length() - 5);
		if (substring.equals("")) {
			substring = "0";
		}
		return Long.parseLong(substring) * 1000;
	}

	public static boolean isCommonBill(String billId) {
		if (billId == null || billId.length() < 2) {
			return false;
		}
		int parseInt = Integer.parseInt(String.valueOf(billId.charAt(billId.length() - 2)));
		return parseInt == 1 || parseInt == 2 || parseInt == 6 || parseInt == 7;
	}

	public static int getOperatorIcon(long billId) {
		// Uses the third to fifth digits from the right: an id ending in 92053 gives 92053 / 100 =
		// 920. Codes 920 and 935 have their own drawables, and any other code gets the default
		// one.
		switch ((int) ((billId % 100000) / 100)) {
		case 920:
			return R.drawable.bill_rightel;
		case 935:
			return R.drawable.bill_irancell;
		default:
			return R.drawable.bill_mci;
		}
	}

	public static boolean isWaterBill(@Nullable String billId) {
		if (TextUtils.isEmpty(billId) || billId.length() < 2) {
			return false;
		}
		// Compares the character as text, so a non-digit gives false instead of the
		// NumberFormatException the switch-based helpers throw.
		if (!String.valueOf(billId.charAt(billId.length() - 2)).equalsIgnoreCase("1")) {
			return false;
		}
		return true;
	}

	public static boolean isElectricityBill(@Nullable String billId) {
		if (TextUtils.isEmpty(billId) || billId.length() < 2) {
			return false;
		}
		if (!String.valueOf(billId.charAt(billId.length() - 2)).equalsIgnoreCase("2")) {
			return false;
		}
		return true;
	}

	public static boolean isGasBill(@Nullable String billId) {
		if (TextUtils.isEmpty(billId) || billId.length() < 2) {
			return false;
		}
		if (!String.valueOf(billId.charAt(billId.length() - 2)).equalsIgnoreCase("3")) {
			return false;
		}
		return true;
	}

}
