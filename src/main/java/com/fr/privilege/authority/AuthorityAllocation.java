/*
 * Pairs a role with its Allocation and carries the pair to and from XML. Writing puts the role
 * name in an attribute and nests the allocation as a child element. Reading rebuilds the role from
 * that attribute and the allocation from the child tagged with Allocation.XML_TAG.
 * AuthorityControl keys its map by this role name, so a pair read without the attribute keeps a
 * null authority and is dropped when added there.
 */
package com.fr.privilege.authority;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.allocation.Allocation;

/**
 * The templates allocated to one authority (role).
 */
public class AuthorityAllocation implements XMLable {

    private static final long serialVersionUID = -6339274218826160453L;

    public static final String XML_TAG = "AuthorityAllocation";

    private Authority authority;
    private Allocation allocation;

    public AuthorityAllocation() {
    }

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        this.allocation = allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public void setAuthority(Authority authority) {
        this.authority = authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public void setAllocation(Allocation allocation) {
        this.allocation = allocation;
    }

    /**
     * An attribute visit sets only the authority and a child visit only the allocation; a child
     * under any other tag changes nothing.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String name = reader.getAttrAsString("authority", null);
            if (name != null) {
                this.authority = new Authority(name);
            }
        } else if (reader.isChildNode() && Allocation.XML_TAG.equals(reader.getTagName())) {
            this.allocation = (Allocation) reader.readXMLObject(new Allocation());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // With no name the attribute is left out, so reading the element back yields a null
        // authority.
        if (authority != null && authority.getName() != null) {
            writer.attr("authority", authority.getName());
        }
        if (allocation != null) {
            allocation.writeXML(writer);
        }
        writer.end();
    }

    /**
     * Each field is replaced by its own clone rather than shared, so editing the copy's role or
     * allocation does not reach this one.
     */
    public Object clone() throws CloneNotSupportedException {
        AuthorityAllocation cloned = (AuthorityAllocation) super.clone();
        if (authority != null) {
            cloned.authority = (Authority) authority.clone();
        }
        if (allocation != null) {
            cloned.allocation = (Allocation) allocation.clone();
        }
        return cloned;
    }
}
