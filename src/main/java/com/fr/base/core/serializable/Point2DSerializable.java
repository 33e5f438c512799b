/*
 * Writes a presence flag and then x and y as doubles after the default fields; readObject reads
 * them back in the same order.
 */
package com.fr.base.core.serializable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Carries a Point2D (which is not serializable itself) through Java serialization.
 */
public class Point2DSerializable implements Serializable {
    private static final long serialVersionUID = 2043129887125632974L;

    private transient Point2D point2D;

    public Point2DSerializable(Point2D point2D) {
        this.point2D = point2D;
    }

    public Point2D getPoint2D() {
        return point2D;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The flag lets a null point round-trip without writing coordinates.
        out.writeBoolean(point2D != null);
        if (point2D != null) {
            out.writeDouble(point2D.getX());
            out.writeDouble(point2D.getY());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in.readBoolean()) {
            // Any Point2D comes back as a Point2D.Double. When the flag is false, the field stays
            // null.
            point2D = new Point2D.Double(in.readDouble(), in.readDouble());
        }
    }
}
