/*
 * Configures a numeric input with integer and decimal digit limits, flags for decimals and
 * negatives, a min/max range, an optional initial value and a watermark. The defaults are 32 and
 * 16 digits, both flags true, a range of ±Double.MAX_VALUE and no value. createJSONConfig and
 * writeXML emit a setting only when it differs from its default, except that the digit limits
 * always go into the JSON. readXML reads the NumberAttr attributes back with the same defaults.
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.Repository;

public class NumberEditor extends FieldEditor implements WaterMark  {
    private int maxIntegerLength = 32,
            maxDecimalLength = 16;
    private boolean allowDecimals = true,
            allowNegative = true;
    /**
     * -Double.MAX_VALUE, not Double.MIN_VALUE (which is the smallest positive double), marks "no
     * lower bound". Outputs compare exactly against these sentinels.
     */
    private double minValue = -Double.MAX_VALUE, maxValue = Double.MAX_VALUE;

    /**
     * null means no initial value. getValue then reports 0, so only this field tells "unset" apart
     * from 0.
     */
    private Double value = null;
    private String waterMark;

    public NumberEditor() {
    }


    public String getXType() {
        return "number";
    }

    public double getValue() {
        // Example: a new editor returns 0 here, yet createJSONConfig sends no value key.
        return value == null ? 0 : value.doubleValue();
    }

    public void setValue(double value) {
        this.value = new Double(value);
        firePropertyChange();
    }

    public int getMaxIntegerLength() {
        return maxIntegerLength;
    }

    public void setMaxIntegerLength(int maxIntegerLength) {
        this.maxIntegerLength = maxIntegerLength;
        firePropertyChange();
    }

    public int getMaxDecimalLength() {
        return maxDecimalLength;
    }

    public void setMaxDecimalLength(int maxDecimalLength) {
        this.maxDecimalLength = maxDecimalLength;
        firePropertyChange();
    }

    public boolean isAllowDecimals() {
        return allowDecimals;
    }

    /**
     * Unlike the length, range and value setters, this setter and setAllowNegative fire no
     * property change.
     */
    public void setAllowDecimals(boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
    }

    public boolean isAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
        firePropertyChange();
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        firePropertyChange();
    }


    protected Object value2Config(Object value) {
        return Utils.objectToNumber(value, true);
    }

    public JSONObject createJSONConfig(Object model, Repository repository, Calculator ca) throws JSONException {
        JSONObject jo = super.createJSONConfig(model, repository,ca);

        // The digit limits are always sent, even at their defaults of 32 and 16.
        jo.put("maxIntLength", getMaxIntegerLength()).put("maxDecLength", getMaxDecimalLength());

        if (!isAllowDecimals()) {
            jo.put("allowDecimals", isAllowDecimals());
        }
        if (!isAllowNegative()) {
            jo.put("allowNegative", isAllowNegative());
        }
        // A bound set to exactly ±Double.MAX_VALUE cannot be told apart from no bound, so it is
        // left out.
        if (getMinValue() != -Double.MAX_VALUE) {
            jo.put("minValue", getMinValue());
        }
        if (getMaxValue() != Double.MAX_VALUE) {
            jo.put("maxValue", getMaxValue());
        }
        if (value!=null){
        	jo.put("value",value);
        }

        if(StringUtils.isNotBlank(waterMark)){
			jo.put("watermark", waterMark);
		}

        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("NumberAttr")) {
                // Each attribute falls back to its default when absent, so a NumberAttr element
                // resets every setting it omits. These setters also fire property changes while
                // loading.
                setMaxIntegerLength(reader.getAttrAsInt("maxIntegerLength", 32));
                setMaxDecimalLength(reader.getAttrAsInt("maxDecimalLength", 16));
                setAllowDecimals(reader.getAttrAsBoolean("allowDecimals", true));
                setAllowNegative(reader.getAttrAsBoolean("allowNegative", true));
                String temp;
                if ((temp = reader.getAttrAsString("minValue", null)) != null) {
                    // Double.parseDouble throws NumberFormatException on a malformed bound, and
                    // nothing here catches it.
                    setMinValue(Double.parseDouble(temp));
                }
                if ((temp = reader.getAttrAsString("maxValue", null)) != null) {
                    setMaxValue(Double.parseDouble(temp));
                }
                if ((temp = reader.getAttrAsString("value", null)) != null) {
                    // The value is assigned directly, without setValue and its property change.
                    value = new Double(temp);
                }
            } else if ("watermark".equals(reader.getTagName())) {
				String temp = reader.getElementValue();
				setWaterMark(temp);
			}
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("NumberAttr");
        // Defaults are omitted here and restored by readXML's matching defaults. Example:
        // maxIntegerLength 32 writes no attribute, and reading yields 32 again.
        if (getMaxIntegerLength() != 32) {
            writer.attr("maxIntegerLength", getMaxIntegerLength());
        }
        if (getMaxDecimalLength() != 16) {
            writer.attr("maxDecimalLength", getMaxDecimalLength());
        }
        if (!isAllowDecimals()) {
            writer.attr("allowDecimals", isAllowDecimals());
        }
        if (!isAllowNegative()) {
            writer.attr("allowNegative", isAllowNegative());
        }
        if (getMinValue() != -Double.MAX_VALUE) {
            writer.attr("minValue", getMinValue());
        }
        if (getMaxValue() != Double.MAX_VALUE) {
            writer.attr("maxValue", getMaxValue());
        }
        if (value!=null){
        	writer.attr("value", value.doubleValue());
        }
        if(StringUtils.isNotBlank(waterMark)){
			writer.startTAG("watermark").textNode(waterMark).end();
		}
        writer.end();
    }

    public boolean equals(Object obj) {
        // Every field of this class takes part, including the watermark and the possibly null
        // value.
        return obj instanceof NumberEditor && super.equals(obj)
                && this.maxIntegerLength == ((NumberEditor) obj).maxIntegerLength
                && this.maxDecimalLength == ((NumberEditor) obj).maxDecimalLength
                && this.allowDecimals == ((NumberEditor) obj).allowDecimals
                && this.allowNegative == ((NumberEditor) obj).allowNegative
                && this.minValue == ((NumberEditor) obj).minValue
                && this.maxValue == ((NumberEditor) obj).maxValue
                && ComparatorUtils.equals(this.value, ((NumberEditor) obj).value)
                && ComparatorUtils.equals(this.waterMark, ((NumberEditor) obj).waterMark);
    }


	public String getWaterMark() {
		return waterMark;
	}


	public void setWaterMark(String waterMark) {
		this.waterMark = waterMark;
	}
}
