/*
 * Describes a map chart whose regions come from an HSQL map database: the plot holds a map name, a
 * mapping from series labels to region names and a map background. addSeries2PlotGlyph gets a
 * connection from createChartConnection and resolves the map name to a layer ID in FEATURE. It
 * then reads region shapes with MapShapeReader into a background list and a path map keyed by
 * series label, and builds one DataSeries per matched region with its value taken from the chart
 * data. refreshMapName and getMapNameList run similar queries to list selectable names. The map
 * name and nameMap are persisted by readXML and writeXML and take part in equals and clone.
 */
package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.dav.Env;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartEnvAction;
import com.fr.chart.axis.Axis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.MapShapeReader;
import com.fr.chart.core.glyph.MapPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapPlot extends Plot {
	private static final long serialVersionUID = 8037342693603720271L;
	public static final String XML_TAG = "MapPlot";

	/**
	 * Created once, on first use, by getChartMapDB and shared by every MapPlot instance.
	 */
	private static JDBCDatabaseConnection chartMapConnection;
	/**
	 * Join condition appended to queries that pair FEATURE rows (alias A1) with their
	 * FEATURE_SHAPES rows (alias A2).
	 */
	private String equlsID = "A1.feature_id = A2. feature_id";
	/**
	 * Map name for the whole-world view; refreshMapName and addSeries2PlotGlyph skip the layer
	 * lookup for this value, leave layerID at 0 and take the all-features branch.
	 */
	private static String World = "World";
	private String mapName;

	/**
	 * Maps a series label to a feature name. addSeries2PlotGlyph translates labels through it
	 * before matching them against feature_name, and readXML fills it from KeyMap entries.
	 */
	private HashMap nameMap;

	private Background mapBackground;

	/**
	 * Returns World first, followed by the feature names whose layer_id is below 5 in ascending
	 * order. If no connection can be made or the query fails, the list holds only World.
	 */
	public static List getMapNameList() {
		List MapNameList = new ArrayList();
		MapNameList.add(World);
		try {
			Connection conn = createChartConnection();
			if (conn == null) {
				return MapNameList;
			}
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt
					.executeQuery("select FEATURE_NAME from  FEATURE where layer_id < 5 ORDER BY feature_name ASC");

			while (rs.next()) {
				MapNameList.add(rs.getString(1));
			}
			conn.close();
		} catch (SQLException e) {
			System.out.print("SQL error");
		}

		return MapNameList;
	}

	/**
	 * Builds a name-to-name map of the regions on the current map, with identical keys and values.
	 * When the map has no layer (World, or a name not found in FEATURE), every feature name is
	 * returned. Otherwise the map's feature_code is looked up, and every feature whose
	 * layer-specific code column equals it is returned.
	 */
	public HashMap refreshMapName() {
		HashMap mapName2Code = new HashMap();
		try {
			String mapName = this.mapName;
			Connection fconn = createChartConnection();
			if (fconn == null) {
				return mapName2Code;
			}
			Statement mapStmt = null;
			PreparedStatement nameStmt = null;
			ResultSet mapRs = null;
			// Stays 0 when the name is World or has no FEATURE row, and 0 selects the all-features
			// branch below.
			int layerID = 0;
			if (mapName != World) {
				nameStmt = fconn
						.prepareStatement("select LAYER_ID from  FEATURE where FEATURE_NAME = ?");
				nameStmt.setString(1, mapName);
				mapRs = nameStmt.executeQuery();
				// If several rows match, the last LAYER_ID read is the one kept.
				while (mapRs.next())
					layerID = mapRs.getInt(1);
			}
			if (layerID == 0) {
				mapStmt = fconn.createStatement();
				mapRs = mapStmt
						.executeQuery("select feature_name from feature ORDER BY feature_name ASC");
				while (mapRs.next()) {
					String name = mapRs.getString(1);
					mapName2Code.put(name, name);
				}
			} else {
				nameStmt = fconn
						.prepareStatement("select feature_code from feature A1, feature_shapes A2 where A1.feature_name in (?) and "
								+ this.equlsID
								+ " ORDER BY A1.feature_name ASC");
				nameStmt.setString(1, mapName);
				mapRs = nameStmt.executeQuery();

				// Holds the last feature_code returned; it is spliced into the next query as a
				// quoted literal.
				String mapCode = "";
				while (mapRs.next()) {
					mapCode = mapRs.getString("feature_code");
				}

				mapStmt = fconn.createStatement();
				mapRs = mapStmt
						.executeQuery("select feature_name from feature A1 where "
								+ getFeatureCode(layerID)
								+ " in ('"
								+ mapCode + "') ORDER BY A1.feature_name ASC");
				while (mapRs.next()) {
					String name = mapRs.getString(1);
					mapName2Code.put(name, name);
				}

			}
			// The connection is not closed on an SQLException.
			fconn.close();
		} catch (SQLException e) {
			System.out.print("SQL error");
		}
		return mapName2Code;
	}

	/**
	 * Returns a new JDBC connection to the map database, or null if creating it throws; callers
	 * check for null and close the connection themselves.
	 */
	public static Connection createChartConnection() {
		JDBCDatabaseConnection dbconn = getChartMapDB();
		Connection conn = null;
		try {
			conn = dbconn.createConnection();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return conn;
	}

	/**
	 * Builds the shared HSQL connection description on the first call and registers a shutdown
	 * hook for it; later calls return the cached instance.
	 */
	private static JDBCDatabaseConnection getChartMapDB() {
		if (chartMapConnection == null) {
			final JDBCDatabaseConnection connection = new JDBCDatabaseConnection(
					"org.hsqldb.jdbcDriver", getChartdbPath(),
					"sa", "");

			// Shut the HSQL database down cleanly when the JVM exits
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() 
				{
					try {
						connection.createConnection().createStatement().execute("shutdown");
					} catch (Exception e) {
					}
				}
			});
			chartMapConnection = connection;
		}
		return chartMapConnection;
	}

	/**
	 * Builds the HSQL JDBC URL from the current environment path. A local environment uses the
	 * in-process file: protocol and any other uses the hsql: server protocol, both ending in
	 * /resources/chartdb/mapdb.
	 */
	public static final String getChartdbPath() {
		String dbPath = "";
		Env env = FRContext.getCurrentEnv();

		if (((ChartEnvAction) env.resolveEnvAction(ChartEnvAction.class)).isLocalEnv()) {
			dbPath = "jdbc:hsqldb:file:" + env.getPath()
					+ "/resources/chartdb/mapdb";
		} else {
			dbPath = "jdbc:hsqldb:hsql:" + env.getPath()
					+ "/resources/chartdb/mapdb";
		}
		return dbPath;
	}

	/**
	 * Fills the MapPlotGlyph with shapes and with one series per region that has data. Each series
	 * label is first translated through nameMap, giving temp (feature name to label). For World or
	 * an unknown name, the background comes from layer 2 features and the series shapes from any
	 * feature whose name is in temp. Otherwise the map's feature_code decides which features are
	 * drawn.
	 */
	protected void addSeries2PlotGlyph(PlotGlyph plot_glyph, ChartData chartData) {
		HashMap temp = new HashMap();
		for (int i = 0; i < chartData.getSeriesCount(); i++) {
			String name = chartData.getSeriesLabel(i).toString();
			// Example: label AH with nameMap {AH=Anhui} gives temp {Anhui=AH}, and a label with no
			// mapping maps to itself.
			if (this.nameMap.containsKey(name)) {
				temp.put(this.nameMap.get(name), name);
			} else {
				temp.put(name, name);
			}
		}
		// Labels that already have a shape; it stops a second path being added for the same label,
		// and its order sets the series order.
		List count = new ArrayList();
		try {
			HashMap pathMap = new HashMap();
			List backgroundList = new ArrayList();

			String mapName = this.mapName;
			Connection fconn = createChartConnection();
			Statement mapStmt = null;
			PreparedStatement nameStmt = null;
			ResultSet mapRs = null;
			// Returning here leaves the glyph without paths or series and skips
			// createDataPointLabel.
			if (fconn == null) {
				return;
			}
			int layerID = 0;
			// Compared by reference against the World constant; a name with no FEATURE row also
			// leaves layerID at 0.
			if (mapName != World) {
				nameStmt = fconn
						.prepareStatement("select LAYER_ID from  FEATURE where FEATURE_NAME = ?");
				nameStmt.setString(1, mapName);
				mapRs = nameStmt.executeQuery();
				while (mapRs.next()) {
					layerID = mapRs.getInt(1);
				}
			}
			if (layerID == 0) {
				mapStmt = fconn.createStatement();
				// Layer 2 features form the background outline of the world view.
				mapRs = mapStmt
						.executeQuery("select feature_name, geometry from feature A1, feature_shapes A2 where A1.layer_id = 2 and "
								+ this.equlsID);

				while (mapRs.next()) {
					GeneralPath mapPath = MapShapeReader.read(mapRs
							.getBinaryStream(2));
					backgroundList.add(mapPath);
				}

				mapStmt = fconn.createStatement();
				mapRs = mapStmt
						.executeQuery("select feature_name, geometry from feature A1, feature_shapes A2 where "
								+ this.equlsID + " ORDER BY A1.layer_id ASC");
				while (mapRs.next()) {
					String mapName_temp = mapRs.getString(1);
					if ((temp.containsKey(mapName_temp))
							&& (!count.contains(temp.get(mapName_temp)))) {
						count.add(temp.get(mapName_temp));
						GeneralPath mapPath = MapShapeReader.read(mapRs
								.getBinaryStream(2));
						pathMap.put(temp.get(mapName_temp), mapPath);
					}

				}
			} else {
				nameStmt = fconn
						.prepareStatement("select feature_code from feature A1, feature_shapes A2 where A1.feature_name in (?) and A1.layer_id = "
								+ layerID
								+ " and " + this.equlsID);
				nameStmt.setString(1, mapName);
				mapRs = nameStmt.executeQuery();

				String mapCode = "";
				while (mapRs.next()) {
					mapCode = mapRs.getString("feature_code");
				}

				// For a layer 3 map, the outline of the feature carrying the map's own code is
				// added to the background first.
				if (layerID == 3) {
					mapStmt = fconn.createStatement();
					mapRs = mapStmt
							.executeQuery("select geometry from feature A1, feature_shapes A2 where A1.feature_id = A2.feature_id and ( A1.feature_code = '"
									+ mapCode + "')");
					while (mapRs.next()) {
						GeneralPath mapPath = MapShapeReader.read(mapRs
								.getBinaryStream(1));
						backgroundList.add(mapPath);
					}
				}
				// Background shapes are every feature whose layer code column equals mapCode, plus
				// every feature whose own feature_code is empty.
				mapStmt = fconn.createStatement();
				mapRs = mapStmt
						.executeQuery("select feature_name, geometry from feature A1, feature_shapes A2 where A1.feature_id = A2.feature_id  and ("
								+ getFeatureCode(layerID)
								+ " ='"
								+ mapCode
								+ "' or A1.feature_code = '"
								+ ""
								+ "') ORDER BY A1.layer_id ASC");
				while (mapRs.next()) {
					GeneralPath mapPath = MapShapeReader.read(mapRs
							.getBinaryStream(2));
					backgroundList.add(mapPath);
				}

				// Series shapes come from the same features that match mapCode, restricted to
				// names present in temp.
				mapStmt = fconn.createStatement();
				mapRs = mapStmt
						.executeQuery("select feature_name, geometry from feature A1, feature_shapes A2 where A1.feature_id = A2.feature_id  and "
								+ getFeatureCode(layerID)
								+ " in ('"
								+ mapCode + "') ORDER BY A1.layer_id ASC");
				while (mapRs.next()) {
					String mapName_temp = mapRs.getString(1);
					if ((temp.containsKey(mapName_temp))
							&& (!count.contains(temp.get(mapName_temp)))) {
						count.add(temp.get(mapName_temp));
						GeneralPath mapPath = MapShapeReader.read(mapRs
								.getBinaryStream(2));
						pathMap.put(temp.get(mapName_temp), mapPath);
					}
				}
			}

			// setPathMap and setBackgroundList run only after every query has succeeded. On
			// SQLException or IOException they are skipped, but series are still built from count.
			fconn.close();

			((MapPlotGlyph) plot_glyph).setPathMap(pathMap);
			((MapPlotGlyph) plot_glyph).setBackgroundList(backgroundList);
		} catch (SQLException e) {
			System.out.print("SQL error");
		} catch (IOException ioe) {
			System.out.print("shape error");
		}

		// One series per matched label, indexed by its position in count.
		int size = count.size();
		for (int i = 0; i < size; i++) {
			String seriesName = Utils.objectToString(count.get(i));

			DataSeries pointSeries = this.createDataSeries(i);
			pointSeries.setSeriesName(seriesName);

			plot_glyph.addSeries(pointSeries);

			DataPoint dp = new DataPoint();
			dp.setCategoryIndex(0);
			dp.setSeriesIndex(i);

			// Takes the last chart series whose label string equals seriesName; a label with no
			// match, or a null value, plots as 0.
			int series_index = -1;
			for (int index = 0; index < chartData.getSeriesCount(); index++) {
				if (seriesName.equals(Utils.objectToString(chartData
						.getSeriesLabel(index)))) {
					series_index = index;
				}
			}

			if (series_index == -1) {
				dp.setValue(0.0D);
			} else {
				Number value = chartData.getValueAt(series_index, 0);
				if (value == null)
					dp.setValue(0.0D);
				else {
					dp.setValue(value.doubleValue());
				}

			}

			// Only the first category is used, so every point takes category index 0 and that
			// category's label.
			dp.setCategoryName(Utils.objectToString(chartData
					.getCategoryLabel(0)));
			dp.setSeriesName(seriesName);
			pointSeries.addDataPoint(dp);
		}

		createDataPointLabel(plot_glyph);
	}

	/**
	 * Maps a layer ID to the FEATURE column that is compared with a map code: 1 gives
	 * continent_code, 2 nation_code, 3 state_code and 4 country_code. Any other value gives an
	 * empty string.
	 */
	private String getFeatureCode(int layerID) {
		String feature_code = "";
		if (layerID == 1)
			feature_code = "A1.continent_code";
		else if (layerID == 2)
			feature_code = "A1.nation_code";
		else if (layerID == 3)
			feature_code = "A1.state_code";
		else if (layerID == 4)
			feature_code = "A1.country_code";

		return feature_code;
	}

	public PlotGlyph createPlotGlyph(ChartData chartData) {
		MapPlotGlyph plot_glyph = new MapPlotGlyph();

		install4PlotGlyph(plot_glyph, chartData);

		// The background is set after install4PlotGlyph has filled the glyph from the chart data.
		plot_glyph.setMapBackground(this.mapBackground);

		return plot_glyph;
	}

	private static final Object[] mapCate = { "map" };

	private static final Object[] mapSeries = { "Anhui", "Jiangsu", "Xinjiang",
			"Jilin" };

	private static final Object[][] mapValue = { { "10" }, { "20" }, { "30" },
			{ "40" } };

	/**
	 * Sample data returned by defaultChartData: one category and four series labels, each with a
	 * single string value.
	 */
	public static final ReportChartData mapChartData = new ReportChartData(
			mapCate, mapSeries, mapValue);

	/**
	 * Defaults to the China map, an empty name mapping and a solid color background.
	 */
	public MapPlot() {
		this.mapName = "China";
		this.nameMap = new HashMap();
		this.mapBackground = ColorBackground.getInstance(new Color(217, 230,
				238));
	}

	public void setNameMap(HashMap tempHashMap) {
		this.nameMap = tempHashMap;
	}

	public HashMap getNameMap() {
		return this.nameMap;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getMapName() {
		return this.mapName;
	}

	public void setMapBackground(Background mapBackground) {
		this.mapBackground = mapBackground;
	}

	public Background getMapBackground() {
		return this.mapBackground;
	}

	public ChartData defaultChartData() {
		return MapPlot.mapChartData;
	}

	/**
	 * Reads three forms: an Attr tag with continent, nation and state strings, a newattr201106 tag
	 * with a plain mapName, and KeyMap entries that are added to nameMap. For Attr, the most
	 * specific string that is present and not the localized None(...) text wins: state first, then
	 * nation. A continent alone selects World, and none leaves China.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Attr")) {
				String continentString = reader.getAttrAsString(
						"continentString", null);
				String nationString = reader
						.getAttrAsString("nationString", null);
				String stateString = reader
						.getAttrAsString("stateString", null);

				String mapName = "China";
				if (((stateString != null) && (!stateString
						.equals("None(" + Inter.getLocText("DataFunction-None")
								+ Inter.getLocText("M_Window-Preference") + ")")))) {
					mapName = stateString;
				} else if (((nationString != null) && (!nationString
						.equals("None(" + Inter.getLocText("DataFunction-None")
								+ Inter.getLocText("M_Window-Preference") + ")")))) {
					mapName = nationString;
				} else if (((continentString != null) && (!continentString
						.equals("None(" + Inter.getLocText("DataFunction-None")
								+ Inter.getLocText("M_Window-Preference") + ")")))) {
					mapName = World;
				}
				this.mapName = mapName;
			} else if (tagName.equals("newattr201106")) {
				if (reader.getAttrAsString("mapName", null) != null)
					this.mapName = reader.getAttrAsString("mapName", null);
			} else if (tagName.equals("KeyMap"))
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ((reader.isChildNode())
								&& (reader.getTagName().equals("KeyValue"))) {
							String value = null;
							String name = null;

							String attrvalue = reader.getAttrAsString("key",
									null);
							if (attrvalue != null)
								value = attrvalue;
							attrvalue = reader.getAttrAsString("value", null);
							if (attrvalue != null)
								name = attrvalue;
							// Entries lacking either attribute are skipped, and an entry with an
							// existing key replaces the old value.
							if ((value != null) && (name != null))
								MapPlot.this.nameMap.put(value, name);
						}
					}
				});
		}
	}

	/**
	 * Writes the map name only in the newattr201106 form, so Attr is never written back. KeyMap is
	 * omitted when nameMap is null or empty.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("MapPlot");

		super.writeXML(writer);

		writer.startTAG("newattr201106").attr("mapName", this.mapName).end();

		if ((this.nameMap != null) && (this.nameMap.size() > 0)) {
			writer.startTAG("KeyMap");

			Object[] keySet = this.nameMap.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				writer.startTAG("KeyValue")
						.attr("key", keySet[i].toString())
						.attr("value", this.nameMap.get(keySet[i]).toString())
						.end();
			}

			writer.end();
		}

		writer.end();
	}

	/**
	 * The base plot, background, map name and name mapping are compared.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof MapPlot)) {
			return false;
		}

		MapPlot mapPlot = (MapPlot) obj;

		if (!super.equals(mapPlot)) {
			return false;
		}
		if (!ComparatorUtils.equals(mapPlot.mapBackground, this.mapBackground)) {
			return false;
		}
		if (!ComparatorUtils.equals(mapPlot.mapName, this.mapName)
				|| !ComparatorUtils.equals(mapPlot.nameMap, this.nameMap)) {
			return false;
		}

		return true;
	}

	/**
	 * The clone shares mapBackground with the source and has its own copy of nameMap.
	 */
	public Object clone() throws CloneNotSupportedException {
		MapPlot cloned = (MapPlot) super.clone();
		if (this.nameMap != null) {
			cloned.nameMap = (HashMap) this.nameMap.clone();
		}
		return cloned;
	}

	/**
	 * Map plots have no axes: the axis getters return null, and the setters, formula handling and
	 * column/row modification do nothing.
	 */
	public boolean isHaveAxis() {
		return false;
	}

	public Axis getSecondAxis() {
		return null;
	}

	public Axis getxAxis() {
		return null;
	}

	public Axis getyAxis() {
		return null;
	}

	public void setSecondAxis(Axis axis) {
	}

	public void setxAxis(Axis axis) {
	}

	public void setyAxis(Axis axis) {
	}

	public void dealFormula(Calculator calculator) {
	}

	public void modFormulaString(MOD_COLUMN_ROW mod) {
	}
}
