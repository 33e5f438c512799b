package com.fr.report.cellElement.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The optional attributes of a cell element, keyed by {@link CellElementAttribute}. Cells with
 * none share {@link #EMPTY_ATTR}, which must never be written to. The light clones carry the
 * attributes over to the keys of another kind of cell, sharing the values; an attribute that
 * kind does not have is left out.
 */
public class EM extends HashMap {

    /**
     * The shared empty attribute map.
     */
    public static final EM EMPTY_ATTR = new EM() {
        // Writes throw so an attribute can never land in the map every attribute-less cell shares.
        public Object put(Object key, Object value) {
            throw new UnsupportedOperationException("EMPTY_ATTR is shared");
        }

        public void putAll(Map m) {
            throw new UnsupportedOperationException("EMPTY_ATTR is shared");
        }
    };

    public EM() {
        // Small initial capacity: a cell holds few optional attributes.
        super(4);
    }

    public EM lightPageClone() {
        return lightClone(PageCellElementAttribute.KIND);
    }

    public EM lightWriteClone() {
        return lightClone(WriteCellElementAttribute.KIND);
    }

    public EM lightFormClone() {
        return lightClone(FormCellElementAttribute.KIND);
    }

    public EM lightAnalyClone() {
        return lightClone(AnalyCellElementAttribute.KIND);
    }

    public EM lightTemplateClone() {
        return lightClone(TemplateCellElementAttribute.KIND);
    }

    private EM lightClone(String kind) {
        EM em = new EM();
        for (Iterator it = entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            CellElementAttribute key = toKind((CellElementAttribute) entry.getKey(), kind);
            // Entries whose attribute the target kind lacks, or whose value is null, are dropped.
            if (key != null && entry.getValue() != null) {
                em.put(key, entry.getValue());
            }
        }
        // An empty result is the shared EMPTY_ATTR, not a fresh map, so a caller must make its own
        // EM before putting into it.
        return em.isEmpty() ? EMPTY_ATTR : em;
    }

    /**
     * The key of the given kind that stands for the same attribute as key, or null.
     */
    public static CellElementAttribute toKind(CellElementAttribute key, String kind) {
        // A null key gives null, and a key already of the kind is returned as it is. An unknown
        // kind gives null; kind must not be null.
        if (key == null || kind.equals(key.getKind())) {
            return key;
        }
        String name = key.getName();
        if (PageCellElementAttribute.KIND.equals(kind)) {
            return PageCellElementAttribute.valueOf(name);
        } else if (WriteCellElementAttribute.KIND.equals(kind)) {
            return WriteCellElementAttribute.valueOf(name);
        } else if (FormCellElementAttribute.KIND.equals(kind)) {
            return FormCellElementAttribute.valueOf(name);
        } else if (AnalyCellElementAttribute.KIND.equals(kind)) {
            return AnalyCellElementAttribute.valueOf(name);
        } else if (TemplateCellElementAttribute.KIND.equals(kind)) {
            return TemplateCellElementAttribute.valueOf(name);
        }
        return null;
    }

    public Object clone() {
        // Keeps one shared empty instance, so identity checks against EMPTY_ATTR also hold for its
        // clones.
        if (this == EMPTY_ATTR) {
            return EMPTY_ATTR;
        }
        return super.clone();
    }
}
