/*
 * Paints a shape with an image laid out inside the shape's bounds. paint and draw build a
 * TexturePaint through createPaint: the image is rendered once into an off-screen tile the size of
 * the bounds, then the shape is filled or stroked with it. paint2 instead draws the image directly
 * into the clipped Graphics2D with a pixel offset. The image field is transient, so readObject and
 * writeObject carry it separately as an ImageSerializable written after the default fields. The
 * specified width and height use -1 to mean "use the image's own size".
 */
package com.fr.base.background;

import com.fr.base.GraphicsUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.serializable.ImageSerializable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Class representing an image pattern background.
 */
public class ImageBackground extends AbstractBackground {
    /**
     * The background image.
     */
    private transient Image image = null;

    /**
     * Layout of the image.
     */
    private int layout = 3;

    /**
     * Specified image width
     */
    private double specifiedImageWidth = -1;

    /**
     * Specified image height
     */
    private double specifiedImageHeight = -1;

    /**
     * Every constructor ends in the two-argument one, so the layout becomes 0 unless one is
     * passed.
     */
    public ImageBackground() {
        this(null);
    }

    /**
     * ImageBackground Constructor.
     * 
     * @param img
     *            Image.
     */
    public ImageBackground(Image img) {
        this(img, 0);
    }

    /**
     * ImageBackground Constructor.
     * 
     * @param img
     *            Image
     * @param layout
     *            int layout
     */
    public ImageBackground(Image img, int layout) {
        super();

        // The setters are used here so the constructor stores values the same way the public API
        // does.
        this.setImage(img);
        this.setLayout(layout);
    }

    /**
     * Return the image of the background.
     * 
     * @return Returns the image.
     */
    public Image getImage() {
        return image;
    }

    /**
     * set the image of the background.
     * 
     * @param image
     *            the image of the background.
     */
    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Get the layout back.
     * 
     * @return layout
     */
    public int getLayout() {
        return layout;
    }

    /**
     * Set the layout of this background.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * 按指定的宽高绘制背景并返回图片
     * 
     * @return Image
     */
    public Image getDefaultImage() {
        // The doubles are truncated to int, and -1 marks a size that is not specified. For
        // example, a specified width of 120.7, a height of -1 and a 50x30 image give a 120x30
        // result. When either size is set, a non-null image is needed because its dimensions are
        // read.
        int specifiedWidth = (int) specifiedImageWidth;
        int specifiedHeight = (int) specifiedImageHeight;

        // With neither size specified, the stored image is returned as is, without repainting.
        if (specifiedWidth == -1 && specifiedHeight == -1)
            return getImage();

        if (specifiedWidth == -1)
            specifiedWidth = getImage().getWidth(null);
        if (specifiedHeight == -1)
            specifiedHeight = getImage().getHeight(null);

        // The temporary image has an alpha channel, so areas the layout leaves uncovered stay
        // transparent.
        final BufferedImage tempImage = GraphHelper.createBufferedImage(specifiedWidth, specifiedHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = tempImage.createGraphics();

        Shape shape = new Rectangle2D.Double(0, 0, specifiedWidth, specifiedHeight);
        // Fills the whole target rectangle through paint, so the result matches what paint would
        // draw on screen at that size.
        paint(g2d, shape);
        tempImage.flush();
        g2d.dispose();
        return tempImage;
    }

    /**
     * @return the specifiedImageWidth
     */
    public double getSpecifiedImageWidth() {
        return specifiedImageWidth;
    }

    /**
     * @param specifiedImageWidth the specifiedImageWidth to set
     */
    public void setSpecifiedImageWidth(double specifiedImageWidth) {
        this.specifiedImageWidth = specifiedImageWidth;
    }

    /**
     * @return the specifiedImageHeight
     */
    public double getSpecifiedImageHeight() {
        return specifiedImageHeight;
    }

    /**
     * @param specifiedImageHeight the specifiedImageHeight to set
     */
    public void setSpecifiedImageHeight(double specifiedImageHeight) {
        this.specifiedImageHeight = specifiedImageHeight;
    }

    /**
     * ImageBackground.paint函数注释： 将当前背景内容保存到指定的g图形上下文中的shape内
     * 
     * @param g
     *            指定的图形上下文
     * @param shape
     *            指定的形状
     */
    public void paint(Graphics g, Shape shape) {
        // Nothing is drawn without an image or a shape.
        if (getImage() == null) {
            return;
        }

        if (shape == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        final Paint old = g2d.getPaint();
        // Whether the target Graphics2D supports ARGB decides if the texture tile gets an alpha
        // channel.
        g2d.setPaint(createPaint(shape, GraphicsUtils.isNotSupportARGB(g2d)));
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    /**
     * draw the shape.
     * 
     * @param g
     *            Graphics.
     * @param shape
     *            the part which will be painted.
     */
    public void draw(Graphics g, Shape shape) {
        if (getImage() == null) {
            return;
        }

        if (shape == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        final Paint old = g2d.getPaint();
        // Strokes the outline with the same texture that paint would fill with.
        g2d.setPaint(createPaint(shape, GraphicsUtils.isNotSupportARGB(g2d)));
        g2d.draw(shape);
        g2d.setPaint(old);
    }

    public Paint createPaint(Shape shape, boolean notSupportARGB) {
        Rectangle2D bounds = shape.getBounds2D();
        // A zero width or height is widened by 40 because BufferedImage rejects zero dimensions.
        // For example, bounds of 0x25 become 40x25.
        if (bounds.getWidth() == 0) {
            bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth() + 40, bounds.getHeight());
        }
        if (bounds.getHeight() == 0) {
            bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() + 40);
        }

        // 不支持ARGB时使用RGB图像
        final BufferedImage tempImage = new BufferedImage((int) bounds.getWidth(), (int) bounds.getHeight(), notSupportARGB ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);

        Graphics2D offScreen = tempImage.createGraphics();

        // The image is laid out once into the tile according to the layout and the specified size,
        // both truncated to int.
        GraphHelper.paintImage(offScreen, (int) bounds.getWidth(), (int) bounds.getHeight(), getImage(), getLayout(),
                2, 1, (int) getSpecifiedImageWidth(), (int) getSpecifiedImageHeight(), notSupportARGB);

        offScreen.dispose();

        // Anchoring the texture at the bounds puts the tile's top-left corner at the shape's
        // top-left, so the image lines up with the shape rather than with the device origin.
        return new TexturePaint(tempImage, bounds);
    }

    /**
     * 将当前背景内容保存到指定的g图形上下文中的shape内
     * 
     * @param g
     *            指定的图形上下文
     * @param shape
     *            指定的形状
     * @param dx
     *            图片在X方向偏移量
     * @param dy
     *            图片在Y方向偏移量
     */
    public void paint2(Graphics g, Shape shape, int dx, int dy) {
        // Unlike paint, this path uses no texture: it draws straight onto g inside the shape's
        // clip.
        if (getImage() == null) {
            return;
        }
        Rectangle2D bounds = shape.getBounds2D();

        Graphics2D g2d = (Graphics2D) g;
        // 记录原图形上下文的剪切型，paint完后恢复
        Shape clip = g2d.getClip();

        // Clips to the shape, then shifts the origin to the bounds' corner, so the layout code can
        // work in coordinates starting at 0,0.
        g2d.clip(shape);
        g2d.translate(bounds.getX(), bounds.getY());
        GraphHelper.paintImageMoved(g2d, (int) bounds.getWidth(), (int) bounds.getHeight(), getImage(), getLayout(),
                2, 1, (int) getSpecifiedImageWidth(), (int) getSpecifiedImageHeight(), dx, dy, false);
        // The translation is undone before the saved clip is restored, so the caller's Graphics2D
        // ends in its original state.
        g2d.translate(-bounds.getX(), -bounds.getY());
        g2d.setClip(clip);
    }

    /**
     * readObject. Use default operation.
     * 
     * @param s
     *            ObjectInputStream
     * @throws ClassNotFoundException
     *             class not found
     * @throws IOException
     *             read error
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // 先反序列化非transient数据
        s.defaultReadObject();

        // The image wrapper is read after the default fields, in the same order writeObject wrote
        // them. A null entry leaves image null.
        Object obj = s.readObject();
        if (obj != null) {
            this.image = ((ImageSerializable) obj).getImage();
        }
    }

    /**
     * write Object.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // 先序列化非transient数据
        s.defaultWriteObject();

        // A null is written when there is no image, so readObject always finds one object to read.
        s.writeObject(image != null ? new ImageSerializable(image) : null);
    }

    public boolean equals(Object object) {
        // Same object: equal without comparing images.
        if (this == object) {
            return true;
        }

        if (!(object instanceof ImageBackground)) {
            return false;
        }

        ImageBackground bg = (ImageBackground) object;
        boolean isequal = false;

        // Only when both objects have iicheck set are images compared by reference. Otherwise the
        // comparison goes through ComparatorUtils.imageEquals.
        if (iicheck && iicheck == bg.iicheck) {
            isequal = (this.getImage() == bg.getImage());
        } else {
            isequal = ComparatorUtils.imageEquals(this.getImage(), bg.getImage());
        }

        return this.getLayout() == bg.getLayout() && isequal && this.getSpecifiedImageWidth() == bg.getSpecifiedImageWidth()
                && this.getSpecifiedImageHeight() == bg.getSpecifiedImageHeight();

    }

    /**
     * Public switch that changes how equals compares images; false by default.
     */
    public boolean iicheck = false;

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject backgroundData = super.toJSONObject();

        backgroundData.put("layout", this.layout);
        backgroundData.put("specifiedImageHeight", this.specifiedImageHeight);
        backgroundData.put("specifiedImageWidth", this.specifiedImageWidth);

        // The image's dimensions are only added when an image is set.
        if (getImage() != null) {
            backgroundData.put("imgWidth", getImage().getWidth(null));
            backgroundData.put("imgHeight", getImage().getHeight(null));
        }

        return backgroundData;
    }

    @Override
    public String getBackgroundType() {
        return "ImageBackground";
    }
}
