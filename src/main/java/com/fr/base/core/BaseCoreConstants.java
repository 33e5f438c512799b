package com.fr.base.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Constants of the drawing code.
 */
public class BaseCoreConstants {
    /**
     * The context text is measured in when no Graphics is at hand: no transform, anti-aliased,
     * fractional metrics, so sizes do not depend on a screen.
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(new AffineTransform(), true, true);

    private static Image defaultImage;

    private BaseCoreConstants() {
    }

    /**
     * The picture shown in place of an image that can not be read: a grey box with a red cross.
     */
    public static synchronized Image getDefaultImage() {
        if (defaultImage == null) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(224, 224, 224));
            g.fillRect(0, 0, 16, 16);
            g.setColor(Color.gray);
            g.drawRect(0, 0, 15, 15);
            g.setColor(Color.red);
            g.drawLine(4, 4, 11, 11);
            g.drawLine(11, 4, 4, 11);
            g.dispose();
            defaultImage = image;
        }
        return defaultImage;
    }
}
