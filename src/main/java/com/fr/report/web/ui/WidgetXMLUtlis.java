/*
 * Writes and reads one WidgetConfig element. The element holds an optional name attribute, a class
 * attribute naming the concrete config type, and the config's own XML. writeXMLWidgetConfig and
 * readXMLWidgetConfig are the two halves of that format.
 */
package com.fr.report.web.ui;

import com.fr.base.FRContext;
import com.fr.base.core.A;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class WidgetXMLUtlis {

	public static void writeXMLWidgetConfig(XMLPrintWriter writer,
			WidgetConfig wc, String name) {
		if (wc == null) {
			return;
		}

		writer.startTAG("WidgetConfig");
		if (name != null) {
			writer.attr("name", name);
		}
		// The runtime class name is stored so that the read side can recreate the same concrete
		// type.
		writer.attr("class", wc.getClass().getName());

		wc.writeXML(writer);

		writer.end();
	}
	
    public static WidgetConfig readXMLWidgetConfig(XMLableReader reader) {
        String ret = null;
        WidgetConfig WC = null;

        // With no class attribute, nothing is read and null is returned.
        if ((ret = reader.getAttrAsString("class", null)) != null) {
            try {
                // Instantiation needs a no-argument constructor in the named class. The three
                // checked failures are logged, not thrown.
                WC = (WidgetConfig) A.B(ret).newInstance();
            } catch (InstantiationException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } catch (ClassNotFoundException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            reader.readXMLObject(WC);
        }

        return WC;
    }
}
