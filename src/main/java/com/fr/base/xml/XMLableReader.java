package com.fr.base.xml;

import java.awt.Color;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A cursor over a parsed XML document. readXMLObject hands the element it stands on to an
 * XMLReadable: first once for the element's attributes (isAttr), then once for each child element
 * (isChildNode, standing on the child) and each run of text (isCharacters). The content of a
 * child that the XMLReadable does not read with readXMLObject is handed to it in the same way, so
 * it sees the elements and text nested in such a child too.
 */
public class XMLableReader {
    private static final int ATTR = 0;
    private static final int CHILD = 1;
    private static final int CHARACTERS = 2;

    /**
     * The element the events refer to; during a characters event, it is the element that holds the
     * text.
     */
    private Element current;
    private int state = ATTR;
    private String content;
    private XMLVersion xmlVersion = new XMLVersion();

    private XMLableReader(Element root) {
        this.current = root;
    }

    /**
     * Parses the whole document; the reader stands on its root element.
     */
    public static XMLableReader createXMLableReader(Reader reader) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        // Any document with a DOCTYPE makes parse throw, so no entity declared in one is expanded.
        // setFeature throws if the parser does not know this feature.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
        if (root == null) {
            return null;
        }
        return new XMLableReader(root);
    }

    /**
     * Answers the readable, so a caller can read and keep an object in one step.
     */
    public XMLReadable readXMLObject(XMLReadable readable) {
        // A null readable reads nothing, and the reader stays where it was.
        if (readable == null) {
            return null;
        }
        // Saved so that a nested read, which moves current, state and content, hands the outer
        // readable back its own position.
        Element element = this.current;
        int oldState = this.state;
        String oldContent = this.content;
        try {
            this.state = ATTR;
            int before = consumed;
            readable.readXML(this);
            // a readable that read its element itself while reading the attributes has its content
            if (consumed == before) {
                readChildren(readable, element);
            }
        } finally {
            this.current = element;
            this.state = oldState;
            this.content = oldContent;
        }
        return readable;
    }

    /**
     * How many elements have been read so far, each by a readXMLObject; a child whose reading
     * leaves it as it was was not read by the readable.
     */
    private int consumed;

    /**
     * Hands the element's content to the readable: each child element, then the content of each
     * child the readable did not read itself, and each run of text with the tag of the element
     * that holds it.
     */
    private void readChildren(XMLReadable readable, Element element) {
        // Counted before the walk, so a child read with readXMLObject shows up in consumed even
        // when it has no children.
        consumed++;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                this.current = (Element) child;
                this.state = CHILD;
                int before = consumed;
                readable.readXML(this);
                if (consumed == before) {
                    // getTagName now names the grandchild; the readable can't tell the depth from
                    // the events.
                    readChildren(readable, (Element) child);
                }
                // Put back before the next sibling, since readXML and the recursion may have moved
                // it.
                this.current = element;
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                String text = child.getNodeValue();
                // Whitespace-only text, such as the indentation XMLPrintWriter writes, is skipped.
                // Other text is handed on untrimmed.
                if (text.trim().length() == 0) {
                    continue;
                }
                this.current = element;
                this.state = CHARACTERS;
                this.content = text;
                readable.readXML(this);
            }
        }
    }

    /**
     * Lets go of the parsed document; the reader is not used after this.
     */
    public void close() {
        // Later calls that use current throw NullPointerException.
        this.current = null;
        this.content = null;
    }

    public boolean isAttr() {
        return state == ATTR;
    }

    public boolean isChildNode() {
        return state == CHILD;
    }

    public boolean isCharacters() {
        return state == CHARACTERS;
    }

    public String getTagName() {
        return current.getTagName();
    }

    /**
     * The text of the characters event being read.
     */
    public String getContent() {
        return content;
    }

    /**
     * The text of the element the reader stands on, or null when it holds none.
     */
    public String getElementValue() {
        StringBuffer sb = null;
        NodeList children = current.getChildNodes();
        // Only direct text children are joined, whitespace kept: for <a>x<![CDATA[y]]><b>z</b></a>
        // the value is "xy".
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(child.getNodeValue());
            }
        }
        return sb == null ? null : sb.toString();
    }

    public String getAttrAsString(String name, String defaultValue) {
        // An attribute that is present but empty answers "", not the default.
        if (!current.hasAttribute(name)) {
            return defaultValue;
        }
        return current.getAttribute(name);
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // For example, "2.7" reads as 2; a value that no number parse accepts gives the
            // default.
            return (int) getAttrAsDouble(name, defaultValue);
        }
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return (long) getAttrAsDouble(name, defaultValue);
        }
    }

    public byte getAttrAsByte(String name, byte defaultValue) {
        // Narrowed with no range check: 300 reads as 44.
        return (byte) getAttrAsInt(name, defaultValue);
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getAttrAsFloat(String name, float defaultValue) {
        return (float) getAttrAsDouble(name, defaultValue);
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        // Any present value other than "true", in any case, reads as false whatever the default
        // is.
        return Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * Colors are written as their RGB value with alpha (Color.getRGB).
     */
    public Color getAttrAsColor(String name, Color defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        try {
            // Parsed as a long so the unsigned form works too: 4278190080 and -16777216 both give
            // opaque black. Alpha comes from the top byte.
            return new Color((int) Long.parseLong(value.trim()), true);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public XMLVersion getXMLVersion() {
        return xmlVersion;
    }

    /**
     * Takes "6.5" or a dotted form such as "6.5.4" (read as 6.54); anything else is ignored.
     */
    public void setXmlVersionByString(String version) {
        if (version == null) {
            return;
        }
        String v = version.trim();
        int dot = v.indexOf('.');
        if (dot >= 0) {
            v = v.substring(0, dot + 1) + v.substring(dot + 1).replace(".", "");
        }
        try {
            xmlVersion.setVersion(Double.parseDouble(v));
        } catch (NumberFormatException e) {
            // not a version number: the version stays as it was
        }
    }
}
