package unnamed;

import com.github.mikephil.charting.data.Entry;

/**
 * Adds no members and only narrows the type parameter to ones over Entry subtypes.
 */
public abstract class BaseChartFragment<T extends nu0<? extends Entry>> extends it0<T>{

}
