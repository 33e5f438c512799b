/*
 * Holds a workbook's parameters in a list with one entry per name, plus the settings of the
 * parameter window, and reads and writes them as XML. readXML takes the window settings from the
 * element's attributes and everything else from child elements; writeXML writes the same
 * attributes and children back, always under the current tag names. clone copies the parameters
 * and the UI so the copy can be changed on its own.
 */
package com.fr.report.parameter;

import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a workbook and how their input window is shown: the parameter UI, whether
 * the window shows, where (position 0 is a pop-up window with a title) and how it is aligned,
 * its background, and whether the report waits for the first query before it runs.
 */
public class ReportParameterAttr implements XMLable {
    public static final String XML_TAG = "ReportParameterAttr";

    /**
     * Insertion order is kept; addParameter keeps the names unique.
     */
    private List parameterList = new ArrayList();
    private ParameterUI parameterUI = null;
    private boolean showWindow = true;
    private int windowPosition = 1;
    private int align = 0;
    private String parameterWindowTitle = null;
    private boolean delayPlaying = true;
    private Background background = null;

    public ReportParameterAttr() {
    }

    public Parameter[] getParameters() {
        // A new array on each call, so changing it does not change the list; the Parameter objects
        // in it are the held ones.
        return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
    }

    public void setParameters(Parameter[] parameters) {
        parameterList.clear();
        // Clears first, then adds one by one, so a repeated name in the input keeps the last
        // parameter at the place of the first: a, b, a' gives a', b.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            addParameter(parameters[i]);
        }
    }

    /**
     * Adds a parameter; one with the same name as a parameter already held replaces it.
     */
    public void addParameter(Parameter parameter) {
        if (parameter == null) {
            return;
        }
        for (int i = 0; i < parameterList.size(); i++) {
            Parameter p = (Parameter) parameterList.get(i);
            // A held parameter without a name is never replaced, and a new one without a name is
            // always appended.
            if (p.getName() != null && p.getName().equals(parameter.getName())) {
                parameterList.set(i, parameter);
                return;
            }
        }
        parameterList.add(parameter);
    }

    public void clearParameters() {
        parameterList.clear();
    }

    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public void setParameterUI(ParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public String getParameterWindowTitle() {
        return parameterWindowTitle;
    }

    public void setParameterWindowTitle(String parameterWindowTitle) {
        this.parameterWindowTitle = parameterWindowTitle;
    }

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public void setDelayPlaying(boolean delayPlaying) {
        this.delayPlaying = delayPlaying;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The defaults match the fields' initial values, so a missing attribute gives the same
            // as a new object.
            this.showWindow = reader.getAttrAsBoolean("showWindow", true);
            this.windowPosition = reader.getAttrAsInt("windowPosition", 1);
            this.align = reader.getAttrAsInt("align", 0);
            this.delayPlaying = reader.getAttrAsBoolean("delayPlaying", true);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Parameters".equals(tagName)) {
                setParameters(BaseXMLUtils.readParameters(reader));
            } else if (ParameterUI.XML_TAG.equals(tagName) || ParameterUI.OLD_XML_TAG.equals(tagName)) {
                XMLable ui = BaseXMLUtils.readXMLable(reader);
                // A child that reads as something other than a ParameterUI leaves the current UI
                // as it is.
                if (ui instanceof ParameterUI) {
                    this.parameterUI = (ParameterUI) ui;
                }
            } else if ("PWTitle".equals(tagName)) {
                this.parameterWindowTitle = reader.getElementValue();
            } else if ("Background".equals(tagName)) {
                this.background = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("showWindow", showWindow).attr("windowPosition", windowPosition)
                .attr("align", align).attr("delayPlaying", delayPlaying);
        // No Parameters child is written for an empty list; read into a new object, such XML gives
        // an empty list.
        if (!parameterList.isEmpty()) {
            BaseXMLUtils.writeParameters(writer, getParameters());
        }
        BaseXMLUtils.writeXMLable(writer, parameterUI, ParameterUI.XML_TAG);
        if (parameterWindowTitle != null) {
            // The title element is left out when there is no title, and reading then keeps the
            // title null.
            writer.startTAG("PWTitle").textNode(parameterWindowTitle).end();
        }
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportParameterAttr cloned = (ReportParameterAttr) super.clone();
        // super.clone shares the list, so a new one is filled with clones of each parameter; the
        // background stays the same object in both.
        cloned.parameterList = new ArrayList();
        for (int i = 0; i < parameterList.size(); i++) {
            cloned.parameterList.add(((Parameter) parameterList.get(i)).clone());
        }
        if (parameterUI != null) {
            cloned.parameterUI = (ParameterUI) parameterUI.clone();
        }
        return cloned;
    }
}
