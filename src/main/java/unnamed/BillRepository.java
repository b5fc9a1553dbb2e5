package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.fragment.bill.BillStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The bills kept on the phone (saved by the user or read from bill SMS), one per bill id, and the
 * organ numbers whose SMS are bills. Stored as JSON in the app's preferences.
 */
public class BillRepository {
    private static final String PREFERENCES_NAME = "bills";
    private static final String KEY_BILLS = "bills";
    private static final String KEY_ORGAN_NUMBERS = "organ_numbers";
    private static BillRepository ourInstance;

    private final Gson gson = new Gson();

    public static BillRepository getInstance() {
        if (ourInstance == null)
            ourInstance = new BillRepository();
        return ourInstance;
    }

    private SharedPreferences preferences() {
        return MBankApplication.appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public List<Bill> getAll() {
        List<Bill> bills = gson.fromJson(preferences().getString(KEY_BILLS, "[]"), new TypeToken<List<Bill>>() {
        }.getType());
        return bills != null ? bills : new ArrayList<>();
    }

    public List<Bill> getAllBills() {
        return getAll();
    }

    private void saveAll(List<Bill> bills) {
        preferences().edit().putString(KEY_BILLS, gson.toJson(bills)).apply();
    }

    /**
     * Replaces a stored bill with the same bill id, else adds it at the end.
     */
    public void saveBill(Bill bill) {
        List<Bill> bills = getAll();
        for (int i = 0; i < bills.size(); i++) {
            if (TextUtils.equals(bills.get(i).getBillId(), bill.getBillId())) {
                bills.set(i, bill);
                saveAll(bills);
                return;
            }
        }
        bills.add(bill);
        saveAll(bills);
    }

    public boolean update(SavedBill bill) {
        saveBill(bill);
        return true;
    }

    public Bill getBill(String billId) {
        for (Bill bill : getAll()) {
            if (TextUtils.equals(bill.getBillId(), billId))
                return bill;
        }
        return null;
    }

    public Bill findById(String billId) {
        return getBill(billId);
    }

    public boolean contains(String billId) {
        return getBill(billId) != null;
    }

    public boolean hasBill(String billId) {
        return contains(billId);
    }

    public List<Bill> getBillsByType(String payId) {
        List<Bill> result = new ArrayList<>();
        for (Bill bill : getAll()) {
            if (TextUtils.equals(bill.getPayId(), payId))
                result.add(bill);
        }
        return result;
    }

    public void updateBillSelection(String payId, boolean selected) {
        List<Bill> bills = getAll();
        for (Bill bill : bills) {
            if (TextUtils.equals(bill.getPayId(), payId))
                bill.setMidSelected(selected);
        }
        saveAll(bills);
    }

    /**
     * Marks the bills of this pay id (leading zeros ignored) paid or unpaid.
     */
    public void setBillStatus(String payId, boolean paid) {
        List<Bill> bills = getAll();
        for (Bill bill : bills) {
            if (bill.getPayId() != null && bill.getPayId().replaceFirst("^0+", "").equals(payId.replaceFirst("^0+", "")))
                bill.setStatus(paid ? BillStatus.PAY.name() : BillStatus.UNPAID.name());
        }
        saveAll(bills);
    }

    public List<String> getOrganNumbers() {
        List<String> organNumbers = gson.fromJson(preferences().getString(KEY_ORGAN_NUMBERS, "[]"), new TypeToken<List<String>>() {
        }.getType());
        return organNumbers != null ? organNumbers : new ArrayList<>();
    }

    public void updateOrganNumbers(List<String> organNumbers) {
        preferences().edit().putString(KEY_ORGAN_NUMBERS, gson.toJson(organNumbers)).apply();
    }

    public boolean hasLastSmsDate(String organNumber) {
        return getLastSmsDate(organNumber) > 0;
    }

    /**
     * The time of the newest SMS bill of this organ number, 0 when there is none.
     */
    public long getLastSmsDate(String organNumber) {
        long last = 0;
        for (Bill bill : getAll()) {
            if (TextUtils.equals(bill.getOrganNumber(), organNumber))
                last = Math.max(last, bill.getMessageTime());
        }
        return last;
    }

    public void clear() {
        preferences().edit().clear().apply();
    }
}
