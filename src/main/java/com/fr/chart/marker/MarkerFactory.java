package com.fr.chart.marker;

/**
 * Makes markers from their type names (the names in Marker, such as Marker.RoundMarker) and gives
 * each series a default marker type by its index.
 */
public class MarkerFactory {

	/**
	 * The types a series gets by default, in order; series past the end start again at the first.
	 */
	private static final String[] SERIES_MARKER_TYPES = {
		Marker.RoundFilledMarker,
		Marker.SquareFilledMarker,
		Marker.TriangleFilledMarker,
		Marker.DiamondFilledMarker,
		Marker.CircleFilledMarker,
		Marker.StarMarker,
		Marker.CrossMarker,
		Marker.RoundMarker,
		Marker.SquareMarker,
		Marker.TriangleMarker,
		Marker.DiamondMarker,
		Marker.CircleMarker,
		Marker.XMarker,
		Marker.PlusSignMarker,
		Marker.MinusSignMarker,
		Marker.AllEqualMarker,
		Marker.ClockLineMarker,
		Marker.AntiClockLineMarker,
		Marker.DowJonesMarker,
		Marker.PointMarker
	};

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private MarkerFactory() {
	}

	/**
	 * Creates a marker of the named type. An unknown or null name gives a NullMarker, which draws
	 * nothing, so the result is never null.
	 */
	public static Marker createMarker(String markerType) {
		// The constant is the receiver of equals, so a null markerType never throws here. It just
		// fails every test and falls through to NullMarker.
		if (Marker.RoundMarker.equals(markerType)) {
			return new RoundMarker();
		} else if (Marker.RoundFilledMarker.equals(markerType)) {
			return new RoundFilledMarker();
		} else if (Marker.SquareMarker.equals(markerType)) {
			return new SquareMarker();
		} else if (Marker.SquareFilledMarker.equals(markerType)) {
			return new SquareFilledMarker();
		} else if (Marker.TriangleMarker.equals(markerType)) {
			return new TriangleMarker();
		} else if (Marker.TriangleFilledMarker.equals(markerType)) {
			return new TriangleFilledMarker();
		} else if (Marker.DiamondMarker.equals(markerType)) {
			return new DiamondMarker();
		} else if (Marker.DiamondFilledMarker.equals(markerType)) {
			return new DiamondFilledMarker();
		} else if (Marker.CircleMarker.equals(markerType)) {
			return new CircleMarker();
		} else if (Marker.CircleFilledMarker.equals(markerType)) {
			return new CircleFilledMarker();
		} else if (Marker.CrossMarker.equals(markerType)) {
			return new CrossMarker();
		} else if (Marker.PlusSignMarker.equals(markerType)) {
			return new PlusSignMarker();
		} else if (Marker.MinusSignMarker.equals(markerType)) {
			return new MinusSignMarker();
		} else if (Marker.AllEqualMarker.equals(markerType)) {
			return new AllEqualMarker();
		} else if (Marker.ClockLineMarker.equals(markerType)) {
			return new ClockLineMarker();
		} else if (Marker.AntiClockLineMarker.equals(markerType)) {
			return new AntiClockLineMarker();
		} else if (Marker.StarMarker.equals(markerType)) {
			return new StarMarker();
		} else if (Marker.XMarker.equals(markerType)) {
			return new XMarker();
		} else if (Marker.PointMarker.equals(markerType)) {
			return new PointMarker();
		} else if (Marker.DowJonesMarker.equals(markerType)) {
			return new DowJonesMarker();
		}
		// The fallback for any name not matched above. Because of this, callers never have to
		// check for null.
		return new NullMarker();
	}

	/**
	 * The default marker type of the series at the index. The types repeat every
	 * SERIES_MARKER_TYPES.length series; a negative index (no series) gives the first type.
	 */
	public static String markerIndex2String(int index) {
		// Without this clamp a negative index would leave a negative remainder below and throw
		// ArrayIndexOutOfBoundsException.
		if (index < 0) {
			index = 0;
		}
		// For example, with the 20 types listed, index 23 gives 23 % 20 = 3, which is
		// DiamondFilledMarker. NullMarker is never a default type.
		return SERIES_MARKER_TYPES[index % SERIES_MARKER_TYPES.length];
	}
}
