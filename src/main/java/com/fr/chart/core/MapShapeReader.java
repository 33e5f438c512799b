package com.fr.chart.core;

import java.awt.geom.GeneralPath;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取地图数据库中的区域形状. 形状以 WKB (Well-Known Binary) 保存: 点, 线, 多边形以及它们的集合.
 * 坐标为经度 (x) 和纬度 (y); 读出的路径中 y 取反, 使北方在屏幕上方.
 */
public class MapShapeReader {

    private static final int POINT = 1;
    private static final int LINE_STRING = 2;
    private static final int POLYGON = 3;
    private static final int MULTI_POINT = 4;
    private static final int MULTI_LINE_STRING = 5;
    private static final int MULTI_POLYGON = 6;
    private static final int GEOMETRY_COLLECTION = 7;

    private MapShapeReader() {
    }

    /**
     * Reads one WKB geometry from the stream into a path. Rings of polygons are closed; points
     * become a single moveTo. A null stream gives an empty path.
     *
     * @param in 形状数据
     * @return 形状的路径
     * @throws IOException 读取失败或数据不是可识别的 WKB
     */
    public static GeneralPath read(InputStream in) throws IOException {
        // Even-odd winding leaves the inner rings of a polygon unfilled as holes, and where two
        // geometries overlap the overlap is unfilled too.
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        if (in == null) {
            return path;
        }
        // The whole stream is read into memory before parsing. The stream is closed here even when
        // reading fails.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        ByteBuffer buffer = ByteBuffer.wrap(out.toByteArray());
        try {
            // Geometries that follow one another in the data are all added to the same path.
            while (buffer.hasRemaining()) {
                readGeometry(buffer, path);
            }
        } catch (RuntimeException e) {
            // Truncated data or a count that runs past the end.
            throw new IOException("Invalid map shape: " + e.getMessage());
        }
        return path;
    }

    private static void readGeometry(ByteBuffer buffer, GeneralPath path) throws IOException {
        byte order = buffer.get();
        // A byte of 0 means big-endian, and any other value is taken as little-endian. Every
        // nested geometry carries its own byte, so the order is set again for each one.
        buffer.order(order == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        int raw = buffer.getInt();
        // EWKB keeps Z, M and SRID in the high bits; ISO WKB adds 1000 (Z), 2000 (M) or 3000 (ZM).
        boolean hasSRID = (raw & 0x20000000) != 0;
        boolean hasZ = (raw & 0x80000000) != 0;
        boolean hasM = (raw & 0x40000000) != 0;
        // Clearing the top four bits leaves the type, plus the ISO thousands. For example, 1003
        // (polygon with Z) gives iso 1 and type 3.
        int base = raw & 0x0FFFFFFF;
        int iso = base / 1000;
        if (iso == 1 || iso == 3) {
            hasZ = true;
        }
        if (iso == 2 || iso == 3) {
            hasM = true;
        }
        int type = base % 1000;
        if (hasSRID) {
            // The SRID is skipped.
            buffer.getInt();
        }
        // Doubles per point: 2 for XY, 3 with Z or M, 4 with both. Only x and y are used.
        int dimension = 2 + (hasZ ? 1 : 0) + (hasM ? 1 : 0);

        switch (type) {
            case POINT:
                readPoints(buffer, path, 1, dimension, false);
                break;
            case LINE_STRING:
                readPoints(buffer, path, buffer.getInt(), dimension, false);
                break;
            case POLYGON:
                int rings = buffer.getInt();
                for (int i = 0; i < rings; i++) {
                    readPoints(buffer, path, buffer.getInt(), dimension, true);
                }
                break;
            case MULTI_POINT:
            case MULTI_LINE_STRING:
            case MULTI_POLYGON:
            case GEOMETRY_COLLECTION:
                // Each member starts with its own byte order and type, so members are read as
                // whole geometries.
                int count = buffer.getInt();
                for (int i = 0; i < count; i++) {
                    readGeometry(buffer, path);
                }
                break;
            default:
                throw new IOException("Unknown geometry type: " + type);
        }
    }

    private static void readPoints(ByteBuffer buffer, GeneralPath path, int count, int dimension, boolean close) {
        for (int i = 0; i < count; i++) {
            double x = buffer.getDouble();
            double y = buffer.getDouble();
            for (int d = 2; d < dimension; d++) {
                buffer.getDouble();
            }
            if (i == 0) {
                // Every line or ring starts with moveTo, so separate parts are not joined to one
                // another.
                path.moveTo((float) x, (float) -y);
            } else {
                path.lineTo((float) x, (float) -y);
            }
        }
        // An empty ring adds no close.
        if (close && count > 0) {
            path.closePath();
        }
    }
}
