package com.fr.report.script.core.parser;

/**
 * The location part of a cell reference along one direction, e.g. the "B1:2" of A1[B1:2], or ALL
 * for "!0" (every expanded copy, whatever the parents).
 */
public class ColumnRowLocation implements java.io.Serializable {

    /**
     * ALL is known by identity, not by its empty dims: new ColumnRowLocation(null) is not ALL and
     * writes "".
     */
    public static final ColumnRowLocation ALL = new ColumnRowLocation(new LocationDim[0]);

    private LocationDim[] dims;
    private boolean isAllMarker = false;

    static {
        // Set after construction to mark the one ALL, so readResolve can recognise a copy read
        // from a stream.
        ALL.isAllMarker = true;
    }

    public ColumnRowLocation(LocationDim[] dims) {
        // Null dims become an empty array, so toString never meets null.
        this.dims = dims == null ? new LocationDim[0] : dims;
    }

    public LocationDim[] getDims() {
        return dims;
    }

    /**
     * Keeps ALL a single instance when a location is read back from a stream.
     */
    private Object readResolve() {
        // Without this a read-back ALL would be a new object, fail the == in toString and write ""
        // instead of "!0".
        return isAllMarker ? ALL : this;
    }

    public String toString() {
        if (this == ALL) {
            return "!0";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dims.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(dims[i]);
        }
        return sb.toString();
    }
}
