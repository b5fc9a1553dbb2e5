package com.lannedor.mbank.common;

import android.content.res.TypedArray;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The banks of the bundled info/bank.json, as BankBeans keyed by code (the card BIN), with maps
 * from bank id and IBAN code back to that code. An unknown key gets the "-1" entry.
 */
public class BankInfoManager {

    public static final String DEFAULT_BANK_ID = MBankApplication.appContext.getString(R.string.default_bank_id);

    private static BankInfoManager instance;

    private final HashMap<String, BankBean> banks = new HashMap<>();
    private final HashMap<String, String> codesById = new HashMap<>();
    private final HashMap<String, String> codesBySheba = new HashMap<>();

    public static BankInfoManager getInstance() {
        if (instance == null) {
            instance = new BankInfoManager();
            instance.loadBanks();
        }
        return instance;
    }

    public BankBean getBankBean(String code) {
        if (!banks.containsKey(code))
            return banks.get("-1");
        return banks.get(code);
    }

    public BankBean getBankBeanById(String id) {
        return getBankBean(codesById.get(id));
    }

    public BankBean getBankBeanByShebaId(String shebaId) {
        return getBankBean(codesBySheba.get(shebaId));
    }

    public String getBankPersianName(String code) {
        return getBankBean(code).getPersianName();
    }

    public String getBankPersianNameById(String id) {
        return getBankBeanById(id).getPersianName();
    }

    public String getBankPersianNameByShebaId(String shebaId) {
        return getBankBeanByShebaId(shebaId).getPersianName();
    }

    public int getBankLogoById(String id) {
        return getBankBeanById(id).getLogoImage();
    }

    /**
     * Each item's "id" is the index into the logo, name and colour resource arrays. IO and JSON
     * errors are only printed.
     */
    private void loadBanks() {
        try {
            InputStream is = MBankApplication.appContext.getAssets().open("info/bank.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            TypedArray logos = MBankApplication.appContext.getResources().obtainTypedArray(R.array.cards_logo_icons);
            TypedArray names = MBankApplication.appContext.getResources().obtainTypedArray(R.array.cards_logo_names);
            TypedArray colors = MBankApplication.appContext.getResources().obtainTypedArray(R.array.cards_background_color);
            JSONArray items = new JSONObject(new String(buffer, "UTF-8")).getJSONObject("shetab").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                int id = Integer.parseInt(item.getString("id"));
                String code = item.getString("code");
                banks.put(code, new BankBean(item,
                        logos.getResourceId(id, R.drawable.unknown_logo),
                        names.getResourceId(id, R.drawable.unknown_name),
                        colors.getResourceId(id, R.color.BlueGrey200)));
                codesById.put(id + "", code);
                codesBySheba.put(item.getString("iban"), code);
            }
            logos.recycle();
            names.recycle();
            colors.recycle();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
