package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.LineStyleInfo;
import com.fr.chart.core.TrendLine;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 趋势线图形. fitting 用数据点 (图表块内的像素坐标) 拟合出方程, drawShape 在图表块范围内画出曲线.
 * 方程: 线性 y = a + bx, 多项式 (次数为 square), 对数 y = a + b ln x, 指数 y = a e^(bx),
 * 幂 y = a x^b, 以及 average 个点的移动平均.
 */
public class TrendLineGlyph extends SoloGlyph {

    private static final long serialVersionUID = -8075137526722914497L;

    /**
     * Curves are sampled every this many pixels across the plot.
     */
    private static final double SAMPLE_STEP = 2.0;

    private int equation = TrendLine.POLYNOMIAL;

    //多项式的次数
    private int square = 6;

    //移动平均的周期
    private int average = 2;

    private LineStyleInfo lineStyleInfo = new LineStyleInfo();

    /**
     * Fitted coefficients. For the polynomial they apply to the scaled x, (x - xShift) / xScale.
     */
    private double[] coefficients;

    private double xShift = 0;

    private double xScale = 1;

    /**
     * The moving-average points, x and y pairs.
     */
    private double[] averageX;

    private double[] averageY;

    private GeneralPath shape;

    public TrendLineGlyph() {
    }

    public void setEquation(int equation) {
        this.equation = equation;
    }

    public void setSquare(int square) {
        this.square = square;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
        this.lineStyleInfo = lineStyleInfo;
    }

    public LineStyleInfo getLineStyleInfo() {
        return this.lineStyleInfo;
    }

    /**
     * Fits the equation to the points. Points the equation can not take (x <= 0 for the
     * logarithm and the power, y <= 0 for the exponent and the power) are left out. When too few
     * points remain, nothing is fitted and drawShape makes no line.
     *
     * @param xData 数据点的横坐标
     * @param yData 对应的纵坐标
     */
    public void fitting(double[] xData, double[] yData) {
        // Earlier results are cleared first so that a skipped or failed fit leaves drawShape with
        // no line instead of an old one.
        coefficients = null;
        averageX = null;
        averageY = null;
        if (xData == null || yData == null) {
            return;
        }
        // Entries past the end of the shorter array are ignored.
        int n = Math.min(xData.length, yData.length);
        // The moving average takes the raw points, without the finite check or the logarithms
        // below.
        if (equation == TrendLine.MA) {
            fitMovingAverage(xData, yData, n);
            return;
        }
        List xs = new ArrayList();
        List ys = new ArrayList();
        for (int i = 0; i < n; i++) {
            double x = xData[i];
            double y = yData[i];
            if (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y)) {
                continue;
            }
            // Logarithm, exponent and power become straight lines on log data: ln y = ln a + bx
            // for the exponent, ln y = ln a + b ln x for the power.
            if (equation == TrendLine.LOG) {
                if (x <= 0) {
                    continue;
                }
                x = Math.log(x);
            } else if (equation == TrendLine.EXPONENT) {
                if (y <= 0) {
                    continue;
                }
                y = Math.log(y);
            } else if (equation == TrendLine.POWER) {
                if (x <= 0 || y <= 0) {
                    continue;
                }
                x = Math.log(x);
                y = Math.log(y);
            }
            xs.add(new Double(x));
            ys.add(new Double(y));
        }
        // Every equation but the polynomial is a straight line in the transformed data; a square
        // below 1 counts as 1.
        int degree = equation == TrendLine.POLYNOMIAL ? Math.max(1, square) : 1;
        // A polynomial needs one point more than its degree; use a lower degree with few points.
        degree = Math.min(degree, xs.size() - 1);
        // With zero or one usable point the degree falls below 1 and nothing is fitted.
        if (degree < 1) {
            return;
        }
        double[] x = new double[xs.size()];
        double[] y = new double[ys.size()];
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < x.length; i++) {
            x[i] = ((Double) xs.get(i)).doubleValue();
            y[i] = ((Double) ys.get(i)).doubleValue();
            min = Math.min(min, x[i]);
            max = Math.max(max, x[i]);
        }
        // Scaling x into -1..1 keeps the powers of a high degree polynomial well conditioned.
        xShift = (max + min) / 2;
        // With x from 10 to 30 the shift is 20 and the scale 10, so 10 maps to -1 and 30 to 1.
        xScale = (max - min) / 2;
        // When all x are equal, a scale of 1 avoids dividing by zero; the normal equations are
        // then singular, so no fit results.
        if (xScale == 0) {
            xScale = 1;
        }
        for (int i = 0; i < x.length; i++) {
            x[i] = (x[i] - xShift) / xScale;
        }
        // Null when the normal equations are singular.
        coefficients = leastSquares(x, y, degree);
    }

    private void fitMovingAverage(double[] xData, double[] yData, int n) {
        // A period below 1 counts as 1.
        int period = Math.max(1, average);
        // With fewer points than the period there are no averages and drawShape draws nothing.
        if (n < period) {
            return;
        }
        averageX = new double[n - period + 1];
        averageY = new double[n - period + 1];
        // Each average covers the period points ending at i and sits at xData[i]; with period 2,
        // points 0 and 1 give the first average at xData[1].
        for (int i = period - 1; i < n; i++) {
            double sum = 0;
            for (int j = i - period + 1; j <= i; j++) {
                sum += yData[j];
            }
            averageX[i - period + 1] = xData[i];
            averageY[i - period + 1] = sum / period;
        }
    }

    /**
     * Least squares polynomial of the degree through the points: the normal equations solved by
     * Gaussian elimination with partial pivoting. Returns null when they are singular.
     */
    private static double[] leastSquares(double[] x, double[] y, int degree) {
        int size = degree + 1;
        double[][] m = new double[size][size + 1];
        // powers[k] sums x^k. Cell (r, c) of the normal matrix is powers[r + c]; the last column
        // sums x^r times y.
        double[] powers = new double[degree * 2 + 1];
        for (int i = 0; i < x.length; i++) {
            double p = 1;
            for (int k = 0; k < powers.length; k++) {
                powers[k] += p;
                p *= x[i];
            }
            p = 1;
            for (int k = 0; k < size; k++) {
                m[k][size] += p * y[i];
                p *= x[i];
            }
        }
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                m[r][c] = powers[r + c];
            }
        }
        for (int col = 0; col < size; col++) {
            int pivot = col;
            for (int r = col + 1; r < size; r++) {
                if (Math.abs(m[r][col]) > Math.abs(m[pivot][col])) {
                    pivot = r;
                }
            }
            // Even the largest remaining entry being this close to zero counts as singular.
            if (Math.abs(m[pivot][col]) < 1e-12) {
                return null;
            }
            double[] tmp = m[col];
            m[col] = m[pivot];
            m[pivot] = tmp;
            // Every other row is cleared, not just those below, so the matrix ends diagonal and
            // each coefficient is one division.
            for (int r = 0; r < size; r++) {
                if (r == col) {
                    continue;
                }
                double f = m[r][col] / m[col][col];
                for (int c = col; c <= size; c++) {
                    m[r][c] -= f * m[col][c];
                }
            }
        }
        // result[k] is the coefficient of the scaled x to the power k.
        double[] result = new double[size];
        for (int r = 0; r < size; r++) {
            result[r] = m[r][size] / m[r][r];
        }
        return result;
    }

    /**
     * The fitted value at x, or NaN where the equation has none (x <= 0 for the logarithm and the
     * power).
     */
    private double valueAt(double x) {
        double t = x;
        if (equation == TrendLine.LOG || equation == TrendLine.POWER) {
            if (x <= 0) {
                return Double.NaN;
            }
            t = Math.log(x);
        }
        // The same shift and scale as the fit, applied after the logarithm for log and power.
        t = (t - xShift) / xScale;
        double v = 0;
        // Horner's rule from the highest power. coefficients must not be null here; drawShape
        // checks it.
        for (int k = coefficients.length - 1; k >= 0; k--) {
            v = v * t + coefficients[k];
        }
        // These were fitted to ln y, so exp turns the value back into y.
        if (equation == TrendLine.EXPONENT || equation == TrendLine.POWER) {
            v = Math.exp(v);
        }
        return v;
    }

    /**
     * Builds the line inside the bounds: the fitted curve sampled across the whole width, broken
     * where it leaves the bounds vertically, or the moving-average polyline. Without a fit the
     * line is empty.
     *
     * @param bounds 图表块的范围
     */
    public void drawShape(Rectangle2D bounds) {
        // A new path on every call, so no points from earlier bounds remain.
        shape = new GeneralPath();
        if (equation == TrendLine.MA) {
            // The moving-average points are joined as they are, without clipping to the bounds.
            if (averageX != null) {
                for (int i = 0; i < averageX.length; i++) {
                    if (i == 0) {
                        shape.moveTo((float) averageX[i], (float) averageY[i]);
                    } else {
                        shape.lineTo((float) averageX[i], (float) averageY[i]);
                    }
                }
            }
            return;
        }
        if (coefficients == null || bounds == null) {
            return;
        }
        boolean drawing = false;
        double maxX = bounds.getMaxX();
        // The extra half step lets a last sample land on maxX: from 0 to 5 the samples are 0, 2,
        // 4, then 6 clamped to 5.
        for (double x = bounds.getMinX(); x <= maxX + SAMPLE_STEP / 2; x += SAMPLE_STEP) {
            double px = Math.min(x, maxX);
            double py = valueAt(px);
            // A sample outside the bounds or without a value breaks the curve; the next inside
            // sample starts a new subpath.
            boolean inside = !Double.isNaN(py) && !Double.isInfinite(py)
                    && py >= bounds.getMinY() && py <= bounds.getMaxY();
            if (inside) {
                if (drawing) {
                    shape.lineTo((float) px, (float) py);
                } else {
                    shape.moveTo((float) px, (float) py);
                    drawing = true;
                }
            } else {
                drawing = false;
            }
        }
    }

    public Shape getShape() {
        return shape;
    }

    public void draw(Graphics g, int resolution) {
        if (shape != null && lineStyleInfo != null) {
            lineStyleInfo.paint(g, shape);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TrendLineGlyph)) {
            return false;
        }
        TrendLineGlyph glyph = (TrendLineGlyph) obj;
        // Only the settings are compared, not the fitted coefficients or the shape.
        return glyph.equation == this.equation && glyph.square == this.square
                && glyph.average == this.average
                && ComparatorUtils.equals(glyph.lineStyleInfo, this.lineStyleInfo);
    }

    public Object clone() throws CloneNotSupportedException {
        TrendLineGlyph glyph = (TrendLineGlyph) super.clone();
        // The line style and path are copied; the coefficient and average arrays stay shared, and
        // fitting replaces them instead of writing into them.
        if (lineStyleInfo != null) {
            glyph.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
        }
        if (shape != null) {
            glyph.shape = (GeneralPath) shape.clone();
        }
        return glyph;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // Only the settings are written; fitted results are not.
        jo.put("equation", equation);
        jo.put("square", square);
        jo.put("average", average);
        if (lineStyleInfo != null) {
            jo.put("lineStyleInfo", lineStyleInfo.toJSONObject());
        }
        return jo;
    }
}
