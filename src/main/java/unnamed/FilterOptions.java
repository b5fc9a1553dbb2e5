package unnamed;

import java.util.ArrayList;

/**
 * The choices of the internet package filter (InternetPackageFilterFragment): each range bar's
 * options in ascending order of value, each with the name its pin shows. Durations are in days,
 * volumes in megabytes (a last volume of 0 stands for no upper limit), prices in rial.
 */
public class FilterOptions {
    private final ArrayList<DurationOption> durationOptions;
    private final ArrayList<VolumeOption> volumeOptions;
    private final ArrayList<PriceOption> priceOptions;

    public FilterOptions(ArrayList<DurationOption> durationOptions, ArrayList<VolumeOption> volumeOptions, ArrayList<PriceOption> priceOptions) {
        this.durationOptions = durationOptions;
        this.volumeOptions = volumeOptions;
        this.priceOptions = priceOptions;
    }

    public ArrayList<DurationOption> getDurationOptions() {
        return durationOptions;
    }

    public ArrayList<VolumeOption> getVolumeOptions() {
        return volumeOptions;
    }

    public ArrayList<PriceOption> getPriceOptions() {
        return priceOptions;
    }

    public static class Option {
        private final String name;
        private final int value;

        Option(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }

    public static class DurationOption extends Option {
        public DurationOption(String name, int value) {
            super(name, value);
        }
    }

    public static class VolumeOption extends Option {
        public VolumeOption(String name, int value) {
            super(name, value);
        }
    }

    public static class PriceOption extends Option {
        public PriceOption(String name, int value) {
            super(name, value);
        }
    }
}
