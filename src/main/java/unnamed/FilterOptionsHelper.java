package unnamed;

import android.content.Context;

import com.lannedor.mbank.sina.R;

import java.util.ArrayList;

/**
 * Builds the internet package filter's options. The values are fixed here; only the duration names
 * read a string resource.
 */
public class FilterOptionsHelper {
    private static final int[] DURATIONS = {1, 7, 30, 90, 180, 365};
    private static final int[] VOLUMES = {100, 500, 1024, 2048, 5120, 10240, 0};
    private static final String[] VOLUME_NAMES = {"100MB", "500MB", "1GB", "2GB", "5GB", "10GB", "∞"};
    private static final int[] PRICES = {10000, 50000, 100000, 200000, 500000, 1000000};

    public static FilterOptions getFilterOptions(Context context) {
        final ArrayList<FilterOptions.DurationOption> durations = new ArrayList<>();
        for (int days : DURATIONS) {
            durations.add(new FilterOptions.DurationOption(days + " " + context.getString(R.string.day), days));
        }
        final ArrayList<FilterOptions.VolumeOption> volumes = new ArrayList<>();
        for (int i = 0; i < VOLUMES.length; i++) {
            volumes.add(new FilterOptions.VolumeOption(VOLUME_NAMES[i], VOLUMES[i]));
        }
        final ArrayList<FilterOptions.PriceOption> prices = new ArrayList<>();
        for (int price : PRICES) {
            prices.add(new FilterOptions.PriceOption(AmountFormatter.formatAmount(price, false), price));
        }
        return new FilterOptions(durations, volumes, prices);
    }
}
