package mitaza.presentation.overview.impl;

/**
 * Places the ticks of the time line. The step between ticks is ten to the power of the
 * multiplication factor, the smallest one that gives at most 30 ticks from 0 to max. For example,
 * max 299 gives factor 1, a step of 10 and 30 ticks from 0 to 290.
 */
public class TimeLineCalculator {
	private static final int MAXIMUM_NUMBER_OF_POINTS = 30;

	private long max;
	private int multiplicationFactor;
	private long step;

	public void setMax(long max) {
		this.max = max;
		multiplicationFactor = 0;
		step = 1;
		// Dividing rather than multiplying keeps large maxima from overflowing.
		while (max / step >= MAXIMUM_NUMBER_OF_POINTS) {
			step *= 10;
			multiplicationFactor++;
		}
	}

	public int getMultiplicationFactor() {
		return multiplicationFactor;
	}

	/**
	 * A negative max, as for an empty model, gives no points.
	 */
	public int getNumberOfPoints() {
		if (max < 0) return 0;
		return (int) (max / step + 1);
	}

	public long pointNumber(int i) {
		return i * step;
	}
}
