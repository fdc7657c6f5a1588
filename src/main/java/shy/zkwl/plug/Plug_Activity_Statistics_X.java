package shy.zkwl.plug;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * X-axis labels of the statistics bar charts: bar i holds the count of month i + 1 of the year,
 * so 0 is labelled "1月" and 11 "12月". Positions between bars or outside the year get no label.
 */
public class Plug_Activity_Statistics_X extends ValueFormatter {

    public Plug_Activity_Statistics_X(BarChart chart) {
        // The label depends on the bar index only, not on the chart's state.
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (Math.abs(value - index) > 0.01f || index < 0 || index > 11) {
            return "";
        }
        return (index + 1) + "月";
    }
}
