package com.fr.base.object;

import com.fr.base.AbstractPainter;
import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Painter backed by raw image bytes; the decoded image is transient, so after deserialization it
 * is rebuilt lazily from the bytes on first use.
 */
public class UploadedImage extends AbstractPainter {
	private byte[] bytes;
	private transient Image image;

	/**
	 * Constructor.
	 */
	public UploadedImage(byte[] bytes) {
		this.bytes = bytes;
		readImage();
	}

	/**
	 * Decodes only when no image is cached; a read failure falls back to the default image, so
	 * getImage never returns null because of an IOException.
	 */
	private void readImage() {
		if (image != null) {
			return;
		}
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
		try {
			image = BaseUtils.readImage(byteArrayInputStream);
			byteArrayInputStream.close();
		} catch (IOException e1) {
			image = BaseCoreConstants.getDefaultImage();
		}
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * Sets bytes of this image.
	 *
	 * @param bytes image in byte[]
	 */
	public void setBytes(byte[] bytes) {
		// Only replaces the bytes; an image already decoded stays cached, so getImage keeps
		// returning the old picture.
		this.bytes = bytes;
	}

	/**
	 * Gets the image.
	 *
	 * @return Image.
	 */
	public Image getImage() {
		readImage();
		return this.image;
	}

	/**
	 * Paint the picture with the layout and alignment of the given style.
	 *
	 * @param g    the graphics
	 * @param style the style
	 */
	@Override
	public void paint(Graphics g, int x, int y, int fontSizeScale, Style style) {
		GraphHelper.paintImage(g, x, y, getImage(), style.getImageLayout(), style.getHorizontalAlignment(),
				style.getVerticalAlignment(), -1, -1);
	}

	@Override
	public void readXML(XMLableReader reader) {
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
	}

    /**
     * Returns the clone of this object.
     * @return The clone.
     * @throws CloneNotSupportedException if the object is not cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
            // The clone shares the same byte array and cached image with the original.
            return super.clone();
    }
}
