package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.sina.R;

import java.util.ArrayList;

/**
 * Shows hints at a view of the current page: the logos of the source banks a card transfer
 * accepts, and, once, the dashboard's hot shortcuts guide. attach names the page's context and
 * view before each use.
 */
public class EventManager {
    private static EventManager instance;
    public Context context;
    public View anchor;
    public final ArrayList<Integer> bankLogos = new ArrayList<>();
    /** The logos go inside the anchor (a container) instead of a popup dropped from it. */
    public boolean inline;
    /** The last setBanks saw more source banks than were shown before. */
    public boolean hasNewBanks;

    public static EventManager getInstance() {
        if (instance == null)
            instance = new EventManager();
        return instance;
    }

    public void attach(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public void setBanks(MBankConfig config, MBankConfig shown, boolean inline) {
        this.inline = inline;
        bankLogos.clear();
        for (String code : config.getSourceBanks()) {
            BankInfo bank = BankRegistry.getInstance().getBankByCode(code);
            bankLogos.add(bank != null ? bank.getBankLogoRes() : R.drawable.unknown_logo);
        }
        hasNewBanks = shown == null || shown.getSourceBanks().size() < config.getSourceBanks().size();
    }

    /** Shows the logos set last and remembers config's banks as shown. */
    public void showBanks(MBankConfig config) {
        if (context == null || anchor == null)
            return;
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        list.setAdapter(new BankLogoAdapter(new ArrayList<>(bankLogos)));
        if (inline && anchor instanceof ViewGroup) {
            ((ViewGroup) anchor).removeAllViews();
            ((ViewGroup) anchor).addView(list);
        } else {
            new SupportDialog(context, list).show(anchor);
        }
        PreferenceStore.setShownC2cSourceBanks(config);
    }

    /** Shows the banks by itself only when some of them were not shown before. */
    public void setBanks(MBankConfig config, boolean inline) {
        setBanks(config, PreferenceStore.getShownC2cSourceBanks(), inline);
        if (hasNewBanks)
            showBanks(config);
    }

    /** Shows the hot shortcuts guide under the anchor once; it is not shown again. */
    public void start() {
        if (context == null || anchor == null || !PreferenceStore.isHotShortcutGuideEnabled())
            return;
        TextView guide = new TextView(context);
        guide.setText(R.string.hot_shortcut_guide);
        new SupportDialog(context, guide).show(anchor);
        PreferenceStore.setHotShortcutGuideEnabled(false);
    }
}
