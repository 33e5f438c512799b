/*
 * A script whose stored text is returned unchanged as its action and saved as a Content child
 * element. Null text is always replaced by an empty string, so content is never null.
 */
package com.fr.report.js;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.AbstractJavaScript;
import com.fr.web.Repository;

/**
 * A script written out as it is given.
 */
public class JavaScriptImpl extends AbstractJavaScript {

    private String content;

    public JavaScriptImpl() {
        this("");
    }

    public JavaScriptImpl(String content) {
        this.content = content == null ? "" : content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    protected String actionJS(Repository repository) {
        return content;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a Content child replaces the text; other nodes are left to the superclass call
        // above.
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            setContent(text);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Content").textNode(content).end();
    }

    public boolean equals(Object obj) {
        // Two scripts are equal only when they have the same concrete type, the superclass says
        // they are equal and their text matches.
        return obj instanceof JavaScriptImpl && super.equals(obj)
                && ComparatorUtils.equals(((JavaScriptImpl) obj).content, content);
    }
}
