package com.fr.report.web.ui;

import com.fr.base.BaseUtils;

import java.awt.Graphics2D;
import java.awt.Image;

/**
 * A named icon: an image from the class path, read when first painted, or an image given.
 */
public class Icon implements java.io.Serializable {

    public static final String XML_TAG = "Icon";

    private String name;
    private String path;
    /**
     * Not serialized. After deserialization loaded is false, so getImage reads the image from the
     * path again.
     */
    private transient Image image;
    private transient boolean loaded;

    public Icon(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public Icon(String name, Image image) {
        this.name = name;
        this.image = image;
        this.loaded = true;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The image, or null when the resource is missing.
     */
    public synchronized Image getImage() {
        if (!loaded) {
            // The result is kept even when null, so a missing resource is not read again on each
            // paint.
            image = path == null ? null : BaseUtils.readImage(path);
            loaded = true;
        }
        return image;
    }

    /**
     * Paints the icon scaled to IconManager.ICON_SIZE at the top; a missing image leaves it clear.
     */
    void paint(Graphics2D g, int top) {
        Image img = getImage();
        if (img != null) {
            g.drawImage(img, 0, top, IconManager.ICON_SIZE, IconManager.ICON_SIZE, null);
        }
    }

    public boolean equals(Object obj) {
        // Equality and hash use the name only, so the name must not be null.
        return obj instanceof Icon && name.equals(((Icon) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
