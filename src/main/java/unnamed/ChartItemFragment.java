/*
 * Specializes BaseChartFragment for ChartItem values without adding any behavior.
 */
package unnamed;

public class ChartItemFragment extends BaseChartFragment<ChartItem> {

}
