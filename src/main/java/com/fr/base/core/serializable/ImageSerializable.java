/*
 * Writes the transient image after the default fields as a length-prefixed block of PNG bytes, and
 * readObject reads the same layout back and decodes it with ImageIO.
 */
package com.fr.base.core.serializable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * Carries an image through Java serialization, as PNG bytes.
 */
public class ImageSerializable implements Serializable {
    private static final long serialVersionUID = 6027417236894398473L;

    private transient Image image;

    public ImageSerializable(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (image == null) {
            // A length of -1 marks a null image; readObject treats any negative length as null.
            out.writeInt(-1);
            return;
        }
        BufferedImage bi;
        if (image instanceof BufferedImage) {
            bi = (BufferedImage) image;
        } else {
            // Other images are first drawn onto an ARGB image. getWidth and getHeight give -1
            // while the size is not yet known, and that is raised to 1.
            int w = Math.max(1, image.getWidth(null));
            int h = Math.max(1, image.getHeight(null));
            bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", bytes);
        // The byte count comes first so that readObject can read exactly that many bytes with
        // readFully.
        out.writeInt(bytes.size());
        out.write(bytes.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int length = in.readInt();
        if (length < 0) {
            image = null;
            return;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        image = ImageIO.read(new ByteArrayInputStream(bytes));
    }
}
