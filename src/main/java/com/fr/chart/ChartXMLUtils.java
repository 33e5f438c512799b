/*
 * Static helpers that turn marker and axis elements into objects and back. The concrete class is
 * chosen by matching the end of the element's class attribute against a fixed set of simple names;
 * the new object then reads its own child elements. writeMarker emits the full class name, a size
 * and a background, which readMarker takes apart again. A missing or unrecognised class attribute
 * gives null.
 */
package com.fr.chart;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.DateAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.marker.AllEqualMarker;
import com.fr.chart.marker.AntiClockLineMarker;
import com.fr.chart.marker.CircleFilledMarker;
import com.fr.chart.marker.CircleMarker;
import com.fr.chart.marker.ClockLineMarker;
import com.fr.chart.marker.CrossMarker;
import com.fr.chart.marker.DiamondFilledMarker;
import com.fr.chart.marker.DiamondMarker;
import com.fr.chart.marker.DowJonesMarker;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.MinusSignMarker;
import com.fr.chart.marker.NullMarker;
import com.fr.chart.marker.PlusSignMarker;
import com.fr.chart.marker.PointMarker;
import com.fr.chart.marker.RoundFilledMarker;
import com.fr.chart.marker.RoundMarker;
import com.fr.chart.marker.SquareFilledMarker;
import com.fr.chart.marker.SquareMarker;
import com.fr.chart.marker.StarMarker;
import com.fr.chart.marker.TriangleFilledMarker;
import com.fr.chart.marker.TriangleMarker;
import com.fr.chart.marker.XMarker;

public class ChartXMLUtils {

	/**
	 * Private, so the class cannot be instantiated from outside it and is used only through its
	 * static methods.
	 */
	private ChartXMLUtils() {

	}

	
	// Marker -------------------------------------------------------------------------
	
	public static Marker readMarker(XMLableReader reader) {
		Marker marker = null;

		String markerClass = null;
		// With no class attribute the marker stays null and null is returned without reading any
		// children; the literal "null" is what writeMarker writes for a null marker.
		if ((markerClass = reader.getAttrAsString("class", null)) != null) {
			if (markerClass.equals("null")) {
				return null;
			} else if (markerClass.endsWith(".AllEqualMarker")) {
				marker = new AllEqualMarker();
			} else if (markerClass.endsWith(".AntiClockLineMarker")) {
				marker = new AntiClockLineMarker();
			} else if (markerClass.endsWith(".CircleMarker")) {
				marker = new CircleMarker();
			} else if (markerClass.endsWith(".CircleFilledMarker")) {
				marker = new CircleFilledMarker();
			} else if (markerClass.endsWith(".ClockLineMarker")) {
				marker = new ClockLineMarker();
			} else if (markerClass.endsWith(".CrossMarker")) {
				marker = new CrossMarker();
			} else if (markerClass.endsWith(".DiamondFilledMarker")) {
				marker = new DiamondFilledMarker();
			} else if (markerClass.endsWith(".DiamondMarker")) {
				marker = new DiamondMarker();
			} else if (markerClass.endsWith(".DowJonesMarker")) {
				marker = new DowJonesMarker();
			} else if (markerClass.endsWith(".MinusSignMarker")) {
				marker = new MinusSignMarker();
			} else if (markerClass.endsWith(".NullMarker")) {
				marker = new NullMarker();
			} else if (markerClass.endsWith(".PlusSignMarker")) {
				marker = new PlusSignMarker();
			} else if (markerClass.endsWith(".PointMarker")) {
				marker = new PointMarker();
			} else if (markerClass.endsWith(".RoundFilledMarker")) {
				marker = new RoundFilledMarker();
			} else if (markerClass.endsWith(".RoundMarker")) {
				marker = new RoundMarker();
			} else if (markerClass.endsWith(".SquareFilledMarker")) {
				marker = new SquareFilledMarker();
			} else if (markerClass.endsWith(".SquareMarker")) {
				marker = new SquareMarker();
			} else if (markerClass.endsWith(".StarMarker")) {
				marker = new StarMarker();
			} else if (markerClass.endsWith(".TriangleFilledMarker")) {
				marker = new TriangleFilledMarker();
			} else if (markerClass.endsWith(".TriangleMarker")) {
				marker = new TriangleMarker();
			} else if (markerClass.endsWith(".XMarker")) {
				marker = new XMarker();
			}
		}

		if (marker != null) {
			// Size falls back to 5.0 when the attribute is absent and is set before the child
			// elements are read.
			marker.setSize(reader.getAttrAsDouble("size", 5.0));
			// The background is written as a child element, which Marker.readXML reads.
			reader.readXMLObject(marker);
		}

		return marker;
	}

	public static void writeMarker(XMLPrintWriter writer, Marker marker) {
		writer.startTAG("Marker");

		// 写class
		if (marker == null) {
			// A null marker still gets a Marker element, so readMarker finds the "null" class and
			// returns null.
			writer.attr("class", "null");
		} else {
			// The full class name is written, but readMarker only looks at its suffix, so any
			// class whose name ends in a listed simple name reads back as the listed marker class.
			writer.attr("class", marker.getClass().getName());

			writer.attr("size", marker.getSize());

			BaseXMLUtils.writeBackground(writer, marker.getBackground());
		}

		writer.end();
	}

	// Axis ----------------------------------------------------------------------
	
	public static Axis readAxis(XMLableReader reader) {
		Axis axis = null;

		String axisName;

		if (reader.getTagName().equals("")) {
		}

		// Uses the same suffix matching as readMarker; any other axis class name, or no class
		// attribute, yields null.
		if ((axisName = reader.getAttrAsString("class", null)) != null) {
			if (axisName.endsWith(".ValueAxis")) {
				axis = new ValueAxis();
			} else if (axisName.endsWith(".CategoryAxis")) {
				axis = new CategoryAxis();
			} else if (axisName.endsWith(".DateAxis")) {
				axis = new DateAxis();
			}
		}

		if (axis != null) {
			// The result of readXMLObject, cast to Axis, replaces the freshly built axis, so the
			// returned axis is whatever the reader hands back.
			axis = (Axis) reader.readXMLObject(axis);
		}

		return axis;
	}
}
