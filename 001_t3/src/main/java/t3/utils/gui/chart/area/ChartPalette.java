package t3.utils.gui.chart.area;

import java.util.List;

/**
 * The colours given to chart series in turn, as 6-digit hex values.
 */
public final class ChartPalette
{
	/**
	 * List.of gives an unmodifiable list, so it can be shared but not changed.
	 */
	public static final List<String> COLORS = List.of(
		"#1f77b4", "#ff7f0e", "#2ca02c", "#d62728", "#9467bd", "#8c564b", "#e377c2", "#7f7f7f");

	private ChartPalette()
	{
	}
}
