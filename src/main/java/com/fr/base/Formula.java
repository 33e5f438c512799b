/*
 * Holds a formula's text without its leading "=", a cached result and two flags, and reads and
 * writes them as XML and through Java serialisation. getContent puts the "=" back, so callers
 * always see it. Row and column edits rewrite the stored text through a MOD_COLUMN_ROW, and cell
 * references are found by parsing the text with Calculator. The result is transient for default
 * serialisation and is written separately, with images wrapped in ImageSerializable.
 */
package com.fr.base;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 公式。
 */

public class Formula implements XMLable, ColumnRowRelated {
    //很多都是"=", 为省内存
    private String content = "";
    /**
     * Transient, so defaultWriteObject skips it; writeObject and readObject handle it after the
     * default fields.
     */
    private transient Object result = null;
    private boolean reserveInResult = false;
    private boolean reserveOnWriteOrAnaly = true;

    public Formula () {

    }

    public Formula(String obj) {
        this.setContent(obj);
    }

    /**
     * 是否是公式
     * @param content String
     */
    public static boolean canBeFormula(String content) {
        // Leading whitespace is ignored; a null argument throws.
        return content.trim().startsWith("=");

    }

    /**
     * 获取内容
     * @return String
     */
    public String getContent() {
        // Stored text lacks the "=", so it is added back: "SUM(A1)" returns "=SUM(A1)".
        if (content.trim().startsWith("=")) {
            return content;
        } else {
            return "=" + content;
        }
    }

    /**
     * 设置内容
     * @param content String
     */
    public void setContent(String content) {
        this.content = content;
        // Only one leading "=" is removed, and the text is trimmed only in that case: " =A1 " is
        // stored as "A1", while " A1 " is kept as it is.
        if (this.content.trim().startsWith("=")) {
            this.content = this.content.trim().substring(1);
        }
    }

    /**
     * 得到result
     *
     */
    public Object getResult() {
        return this.result;
    }

    /**
     * 设置result
     * @param result Object
     */
    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * isReserveInResult
     *
     * @return boolean
     */
    public boolean isReserveInResult() {
        return reserveInResult;
    }

    /**
     * setReserveInResult
     *
     * @param reserveInResult boolean
     */
    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    /**
     * isReserveOnWrite
     *
     * @return boolean
     */
    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    /**
     * setReserveOnWrite
     *
     * @param reserveOnWriteOrAnaly boolean
     */
    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    /**
     * 是否为空
     * @return boolean
     */
    public boolean isEmpty() {
        // True only when the stored text is empty, since getContent then returns "=" alone; text
        // of spaces only does not count as empty.
        return "=".equals(this.getContent());
    }

    public boolean isResult() {
        return false;
    }

    /**
     * 删除或者增加行或者列
     *
     * @param m MOD_COLUMN_ROW
     */
    public void modColumnRow(MOD_COLUMN_ROW m) {
        // Blank text holds no references, so it is left unchanged.
        if(!StringUtils.isNotBlank(content)) {
            return;
        }

        setContent(m.mod_fm_statement(content));
    }

    public ColumnRow[] getRelatedColumnRows() {
        if(StringUtils.isNotBlank(content)) {
            try {
                // Parse errors are logged and fall through to an empty array instead of
                // propagating.
                return Calculator.relatedColumnRowArray(content);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        return new ColumnRow[0];
    }

    /**
		 *
		 * @param ois   输入流
		 */
  	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
  		// Must read in the order writeObject wrote: default fields first, then the result object.
  		ois.defaultReadObject();
  		Object ob = ois.readObject();
  		if(ob != null) {
	  		// An ImageSerializable wrapper is unwrapped back to an Image; a null result leaves the
	  		// field null.
	  		if(ob instanceof ImageSerializable)
	  			this.result = ((ImageSerializable)ob).getImage();
	  		else
	  			this.result = ob;
  		}
  	}

		/**
		 *
		 * @param oos  输出流
		 */
  	private void writeObject(ObjectOutputStream oos) throws IOException {
  		oos.defaultWriteObject();
  		// Images are wrapped in ImageSerializable before writing; every other result, null
  		// included, is written as it is.
  		if(result != null && result instanceof Image) {
  			oos.writeObject(new ImageSerializable((Image)result));
  		} else {
  			oos.writeObject(result);
  		}
  	}
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                // The attribute defaults match the field defaults, so an absent attribute restores
                // the initial value.
                this.setReserveInResult(reader.getAttrAsBoolean("reserveExecute", false));
                this.setReserveOnWriteOrAnaly(reader.getAttrAsBoolean("reserveInWeb", true));

                String content = reader.getElementValue();
                if (content != null) {
                    this.setContent(content);
                }
            } else if ("O".equals(tagName)) {
                // An "O" child holds the stored result object.
                this.setResult(BaseXMLUtils.readObject(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes");
        // Each flag is written only when it differs from its default, and readXML restores the
        // defaults.
        if (this.isReserveInResult()) {
            writer.attr("reserveExecute", this.isReserveInResult());
        }
        if (!this.isReserveOnWriteOrAnaly()) {
            writer.attr("reserveInWeb", this.isReserveOnWriteOrAnaly());
        }

        writer.textNode(this.getContent());
        writer.end();

        Object result = this.result;
        if (result != null) {
            BaseXMLUtils.writeObject(writer, result);
        }
    }

    /**
     * equals
     *
     * @param obj Object
     * @return boolean
     */
    public boolean equals(Object obj) {
        // Compares text through getContent, so "A1" and "=A1" count as equal; the result is not
        // compared.
        return (obj instanceof Formula &&
                this.isReserveInResult() == ((Formula)obj).isReserveInResult() &&
                this.isReserveOnWriteOrAnaly() == ((Formula)obj).isReserveOnWriteOrAnaly() &&
                ComparatorUtils.equals(this.getContent(), ((Formula)obj).getContent())
        );
    }

    public String toString(){
    	return getContent();
    }

    public Object clone () throws CloneNotSupportedException {
    	return super.clone();
    }
}
