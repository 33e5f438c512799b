package com.fr.base.background;

import com.fr.base.core.serializable.ImageSerializable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A background that repeats an image in its own size, starting at the top-left corner of the
 * painted area.
 */
public class TextureBackground extends AbstractBackground {
    private static final long serialVersionUID = 3874293012749263512L;

    private transient Image image;

    public TextureBackground() {
    }

    public TextureBackground(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    private Paint createPaint(Shape shape) {
        BufferedImage tile;
        if (image instanceof BufferedImage) {
            tile = (BufferedImage) image;
        } else {
            int w = Math.max(1, image.getWidth(null));
            int h = Math.max(1, image.getHeight(null));
            tile = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = tile.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        Rectangle bounds = shape.getBounds();
        return new TexturePaint(tile, new Rectangle(bounds.x, bounds.y, tile.getWidth(), tile.getHeight()));
    }

    public void paint(Graphics g, Shape shape) {
        if (image == null || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(createPaint(shape));
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    public void draw(Graphics g, Shape shape) {
        if (image == null || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(createPaint(shape));
        g2d.draw(shape);
        g2d.setPaint(old);
    }

    public boolean equals(Object obj) {
        return obj instanceof TextureBackground && ((TextureBackground) obj).image == this.image;
    }

    public int hashCode() {
        return image == null ? 0 : image.hashCode();
    }

    public String getBackgroundType() {
        return "TextureBackground";
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        s.writeObject(image != null ? new ImageSerializable(image) : null);
    }

    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
        Object obj = s.readObject();
        if (obj != null) {
            this.image = ((ImageSerializable) obj).getImage();
        }
    }
}
