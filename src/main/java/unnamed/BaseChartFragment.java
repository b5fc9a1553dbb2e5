/*
 * Abstract ChartData subclass typed to datasets of Entry values, adding no members of its own.
 */
package unnamed;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BaseChartFragment<T extends IDataSet<? extends Entry>> extends ChartData<T>{

}
