/*
 * Maps card BINs, IBAN bank codes and numeric bank ids to BankInfo records built from the
 * info/bank.json asset and the card resource arrays. getInstance creates one shared registry and
 * fills its three maps through loadBanks. Lookups resolve in the code-keyed banks map, and the
 * other two maps only turn an id or an IBAN code into that code. The account-level helpers pick a
 * lookup by AccountType and treat the first six characters of a card as its code. Unknown keys
 * fall back to the "-1" entry, an empty string or a default drawable, depending on the method.
 */
package unnamed;

import android.content.res.TypedArray;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.sina.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankRegistry {
    /**
     * Shared registry created by getInstance; it is null until the first call.
     */
    public static BankRegistry instance;
    /**
     * BankInfo per bank code, such as a card BIN; a later JSON item with the same code replaces
     * the earlier one.
     */
    public HashMap<String, BankInfo> banks;
    /**
     * Bank id as decimal text, taken from the parsed "id", so "07" is stored as "7", mapped to
     * bank code.
     */
    public HashMap<String, String> codesById;
    /**
     * The item's "iban" value mapped to bank code.
     */
    public HashMap<String, String> codesByIban;
    /**
     * Set from the default_bank_id string resource at the start of loadBanks, so it holds a value
     * even if the asset then fails to load.
     */
    public String defaultBankId;

    public BankRegistry() {
        banks = new HashMap<>();
        codesById = new HashMap<>();
        codesByIban = new HashMap<>();
    }

    /**
     * Creates and loads the registry on the first call; later calls return that same object
     * without reloading it.
     */
    public static BankRegistry getInstance() {
        if (instance == null) {
            instance = new BankRegistry();
            instance.loadBanks();
        }
        return instance;
    }

    /**
     * An unknown code, including null, yields the entry stored under "-1", or null if the asset
     * has no such item.
     */
    public BankInfo getBankByCode(String code) {
        if (!banks.keySet().contains(code))
            return banks.get("-1");
        return banks.get(code);
    }

    /**
     * Two steps: id to code, then code to BankInfo; an unknown id gives the "-1" entry, just as an
     * unknown code does.
     */
    public BankInfo getBankById(String id) {
        if (!codesById.keySet().contains(id))
            return banks.get("-1");
        return getBankByCode(codesById.get(id));
    }

    public BankInfo getBankByIban(String iban) {
        if (!codesByIban.keySet().contains(iban))
            return banks.get("-1");
        return getBankByCode(codesByIban.get(iban));
    }

    /**
     * Returns the id of the bank stored under code, or null when there is none; unlike
     * getBankByCode, it has no "-1" fallback.
     */
    @Nullable
    public String getBankNameByCode(@NotNull String code) {
        @Nullable BankInfo bankInfo = banks.get(code);
        if (bankInfo == null) {
            return null;
        }
        return bankInfo.getId();
    }

    @Nullable
    public String getBankNameByIban(@NotNull String iban) {
        @Nullable String ibanCode = codesByIban.get(iban);
        if (ibanCode == null) {
            return null;
        }
        return getBankNameByCode(ibanCode);
    }


    /**
     * Card numbers need at least six characters, since substring takes the first six as the code.
     * PHONE_NUMBER and any type not tested here fall to the last branch and give defaultBankId.
     */
    public String getAccountBankId(AccountType accountType, String accountNumber) {
        if (TextUtils.isEmpty(accountNumber) || accountType == null)
            return "";
        if (accountType == AccountType.IBAN) {
            String iban = MoneyFormatter.getIbanBankCode(accountNumber);
            return getInstance().getBankByIban(iban).getId();
        } else if (accountType == AccountType.CARD_SHETAB) {
            String bin = accountNumber.substring(0, 6);
            return getInstance().getBankByCode(bin).getId();
        } else if (accountType == AccountType.UNKNOWN) {
            return "";
        } else {
            return defaultBankId;
        }
    }

    /**
     * Falls back to the unknown_logo drawable when id has no code (null is never a key of banks)
     * or when the code has no bank.
     */
    public int getLogoResId(String id) {
        String code = codesById.get(id);
        if (!banks.keySet().contains(code))
            return R.drawable.unknown_logo;

        return banks.get(code).getBalance();
    }

    public int getBackgroundResId(String id) {
        String code = codesById.get(id);
        if (!banks.keySet().contains(code))
            return R.drawable.unknown_logo;

        return banks.get(code).getSortIndex();
    }

    /**
     * Follows getAccountBankId, except that a phone number is formatted rather than resolved to a
     * bank, and the last branch returns the default bank's title.
     */
    public String getAccountBankName(AccountType accountType, String accountNumber) {
        if (TextUtils.isEmpty(accountNumber) || accountType == null)
            return "";
        if (accountType == AccountType.IBAN) {
            String iban = MoneyFormatter.getIbanBankCode(accountNumber);
            return getInstance().getBankTitleByIban(iban);
        } else if (accountType == AccountType.CARD_SHETAB) {
            String bin = accountNumber.substring(0, 6);
            return getInstance().getBankTitleByCode(bin);
        } else if (accountType == AccountType.PHONE_NUMBER) {
            return PhoneUtil.formatPhoneNumber(accountNumber);
        } else if (accountType == AccountType.UNKNOWN) {
            return "";
        } else {
            return getInstance().getBankTitleById(defaultBankId);
        }
    }

    /**
     * Empty string for an unknown or null code; there is no "-1" fallback here.
     */
    public String getBankTitleByCode(String code) {
        if (!banks.keySet().contains(code))
            return "";
        return banks.get(code).getTitle();
    }

    public String getBankTitleById(String id) {
        return getBankTitleByCode(codesById.get(id));
    }

    public String getBankTitleByIban(String iban) {
        return getBankTitleByCode(codesByIban.get(iban));
    }

    public String getDefaultBankId() {
        return defaultBankId;
    }

    /**
     * First six characters, or "" for null or shorter input; for example, "1234567890123456" gives
     * "123456".
     */
    public final String getBin(String cardNumber) {
        return ((cardNumber != null) && (cardNumber.length() >= 6)) ? cardNumber.substring(0, 6) : "";
    }

    /**
     * Scans every bank and compares bank_bin case-insensitively with each BankInfo's getCode(),
     * returning that bank's getId(), or "" when none matches. bank_bin must not be null. If
     * several banks match, HashMap iteration order decides which id comes back.
     */
    public final String getBankCodeByName(String bank_bin) {
        for (Map.Entry<String, BankInfo> entry : banks.entrySet()) {
            if (bank_bin.equalsIgnoreCase(entry.getValue().getCode()))
                return entry.getValue().getId();
        }
        return "";
    }

    /**
     * Adds to the existing maps without clearing them, so a second call overwrites entries with
     * equal keys and keeps the rest.
     */
    public void loadBanks() {
        defaultBankId = MBankApplication.appContext.getResources().getString(R.string.default_bank_id);
        try {
            InputStream is = MBankApplication.appContext.getAssets().open("info/bank.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            // The item's numeric id indexes these parallel resource arrays, and a default resource
            // is used where an index has no entry.
            TypedArray array = MBankApplication.appContext.getResources().obtainTypedArray(R.array.cards_logo_icons);
            TypedArray backgroundDrawableArray = MBankApplication.appContext.getResources().obtainTypedArray(R.array.cards_background_drawable);
            TypedArray backgroundColorArray = MBankApplication.appContext.getResources().obtainTypedArray(R.array.cards_background_color);
            String[] cardColors = MBankApplication.appContext.getResources().getStringArray(R.array.card_colors);
            TypedArray arrayWithBg = MBankApplication.appContext.getResources().obtainTypedArray(R.array.banks_with_bg_icons);
            TypedArray nameArray = MBankApplication.appContext.getResources().obtainTypedArray(R.array.cards_logo_names);
            try {
                JSONObject obj = new JSONObject(json);
                obj = obj.getJSONObject("shetab");
                JSONArray bankItems = obj.getJSONArray("items");
                // Each item needs "id", "code" and "iban"; a missing one throws JSONException,
                // which ends the loop and keeps the items already added.
                for (int i = 0; i < bankItems.length(); i++) {
                    // The id must parse as an int and must be a valid index into cardColors;
                    // neither of those failures is among the exceptions caught below.
                    int id = Integer.parseInt(bankItems.getJSONObject(i).getString("id"));
                    banks.put(bankItems.getJSONObject(i).getString("code"), new BankInfo(bankItems.getJSONObject(i),
                            array.getResourceId(id, R.drawable.unknown_logo),
                            arrayWithBg.getResourceId(id, R.drawable.unknown_logo),
                            nameArray.getResourceId(id, R.drawable.unknown_name),
                            backgroundDrawableArray.getResourceId(id, R.color.BlueGrey200),
                            backgroundColorArray.getResourceId(id, R.color.BlueGrey200),
                            cardColors[id]));
                    // Converting back from the int normalises the key, so leading zeros are
                    // dropped.
                    codesById.put(id + "", bankItems.getJSONObject(i).getString("code"));
                    codesByIban.put(bankItems.getJSONObject(i).getString("iban"), bankItems.getJSONObject(i).getString("code"));
                }
            } finally {
                // TypedArrays are recycled here even when parsing throws; cardColors is a plain
                // String[] and needs no recycling.
                array.recycle();
                arrayWithBg.recycle();
                nameArray.recycle();
                backgroundDrawableArray.recycle();
                backgroundColorArray.recycle();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cards shorter than 16 characters count as not external; otherwise the bank of the first six
     * characters is compared with defaultBankId.
     */
    public boolean isExternalBank(String cardNumber) {
        if (cardNumber.length() < 16)
            return false;

        String bin = cardNumber.substring(0, 6);

        BankInfo bankInfo = getBankByCode(bin);
        // getBankByCode returns null only when both the code and the "-1" entry are missing; in
        // that case the registry is reloaded and the lookup repeated.
        if (bankInfo == null) {
            loadBanks();
            bankInfo = getBankByCode(bin);
        }

        return !bankInfo.getId().equals(defaultBankId);
    }

    /**
     * True only when the card's BIN matches a bank and that bank's id, parsed as an Integer, is in
     * ids; for example, a BIN resolving to id "7" with ids [3, 7] gives true.
     */
    public boolean isBankInIds(@NonNull List<Integer> ids, String cardNumber) {
        String bin = getBin(cardNumber);
        String bankCode = getBankCodeByName(bin);
        return !bankCode.equalsIgnoreCase("") && ids.contains(Integer.valueOf(bankCode));
    }
}
