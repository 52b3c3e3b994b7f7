package t3.utils.gui.chart.area;

/**
 * One point of a chart series: an x and a y value, tagged with the series it belongs to.
 */
public final class Series
{
	private final Number x;
	private final Number y;
	private final Object series;

	public Series(Number x, Number y)
	{
		// A point made this way has no series, so getSeriesName gives "" until withSeries tags it.
		this(x, y, null);
	}

	private Series(Number x, Number y, Object series)
	{
		this.x = x;
		this.y = y;
		this.series = series;
	}

	/** The same point, tagged with the series (its toString is the series name). */
	public Series withSeries(Object series)
	{
		return new Series(x, y, series);
	}

	public Number getX()
	{
		return x;
	}

	public Number getY()
	{
		return y;
	}

	public Object getSeries()
	{
		return series;
	}

	public String getSeriesName()
	{
		// A point without a series gives an empty name rather than null.
		return series == null ? "" : series.toString();
	}
}
