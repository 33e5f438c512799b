/*
 * Decides template access by role, using a map from role name to AuthorityAllocation that holds
 * each role's granted file and folder paths for viewing, writing, form and design. access rejects
 * missing or unauthenticated users, lets the root manager through, then tries the user's roles in
 * turn and grants on the first allocation covering the normalized path for the requested type. The
 * map is filled by addAuthorityAllocation, whether from XML, by clone or directly. A later entry
 * for the same role name replaces the earlier one but keeps the earlier one's position.
 */
package com.fr.privilege.authority;

import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.filter.core.PrivilegeVote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Templates are guarded by role: each role (authority) is allocated the files and folders it may
 * view, write, show as form or design.
 */
public class AuthorityControl implements Control {

    private static final long serialVersionUID = 7651095743017384520L;

    /**
     * Role name to its allocation, in the order added.
     */
    private Map authorityAllocations = new LinkedHashMap();

    public int getID() {
        return 1;
    }

    public void addAuthorityAllocation(AuthorityAllocation aa) {
        // Entries without an authority are dropped because the map key is the role name; a null
        // name is still accepted as a key.
        if (aa == null || aa.getAuthority() == null) {
            return;
        }
        authorityAllocations.put(aa.getAuthority().getName(), aa);
    }

    public AuthorityAllocation getAuthorityAllocation(String authorityName) {
        return (AuthorityAllocation) authorityAllocations.get(authorityName);
    }

    public void clearAuthorityAllocation() {
        authorityAllocations.clear();
    }

    /**
     * Iterates the Map.Entry of role name to AuthorityAllocation.
     */
    public Iterator authorityAllocationIterator() {
        return authorityAllocations.entrySet().iterator();
    }

    /**
     * The root manager reaches everything; another signed-in user reaches the path when one of
     * the user's roles is allocated the path, or a folder holding it, for the type.
     */
    public PrivilegeVote access(Authentication auth, String path, int type) {
        // Checked before any role, so an anonymous user is told to sign in rather than refused for
        // lacking a role.
        if (auth == null || !auth.isAuthenticated()) {
            return PrivilegeVote.MP_AUTH_ERROR;
        }
        if (auth.isRoot()) {
            return PrivilegeVote.SUCCESS;
        }
        Authority[] authorities = auth.getAuthorities();
        // Roles are tried in array order and the first match wins. Null entries and roles with no
        // allocation are passed over, so a user whose roles all miss gets MP_ROLE_ERROR.
        for (int i = 0; i < authorities.length; i++) {
            if (authorities[i] == null) {
                continue;
            }
            AuthorityAllocation aa = getAuthorityAllocation(authorities[i].getName());
            if (aa != null && aa.getAllocation() != null && allows(aa.getAllocation(), path, type)) {
                return PrivilegeVote.SUCCESS;
            }
        }
        return PrivilegeVote.MP_ROLE_ERROR;
    }

    /**
     * A file fragment must equal the path exactly, while a folder fragment matches itself or
     * anything below it. An unrecognized type gives a count of 0 and so denies. Fragment paths are
     * compared as stored, without normalizing.
     */
    private static boolean allows(Allocation allocation, String path, int type) {
        if (path == null) {
            return false;
        }
        // Backslashes become slashes before normalizing. For example, "reports\a\..\b.cpt" becomes
        // "reports/a/../b.cpt" and then "/reports/b.cpt".
        String target = normalize(StringUtils.perfectStart(path.replace('\\', '/'), "/"));
        // Null means the path climbed above the root with "..", which denies it.
        if (target == null) {
            return false;
        }
        int count = type == VIEW ? allocation.getViewCount()
                : type == WRITE ? allocation.getWriteCount()
                : type == FORM ? allocation.getFormCount()
                : type == DESIGN ? allocation.getDesignCount() : 0;
        for (int i = 0; i < count; i++) {
            FileFrag frag = type == VIEW ? allocation.getView(i)
                    : type == WRITE ? allocation.getWrite(i)
                    : type == FORM ? allocation.getForm(i) : allocation.getDesign(i);
            String allowed = frag.getPath();
            if (allowed == null) {
                continue;
            }
            // The trailing slash keeps a folder "/a" from matching a sibling such as "/ab/x.cpt",
            // while "/a/x.cpt" still matches.
            String dir = allowed.endsWith("/") ? allowed : allowed + "/";
            if (frag.isDir() ? (target.equals(allowed) || target.startsWith(dir)) : allowed.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops empty and "." segments, lets ".." remove the last kept one, and rejoins with leading
     * slashes. For example, "/a//./b/../c" gives "/a/c", an empty result gives "/", and "/.."
     * gives null.
     */
    private static String normalize(String path) {
        String[] parts = path.split("/");
        List kept = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() == 0 || ".".equals(parts[i])) {
                continue;
            }
            if ("..".equals(parts[i])) {
                if (kept.isEmpty()) {
                    return null;
                }
                kept.remove(kept.size() - 1);
            } else {
                kept.add(parts[i]);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < kept.size(); i++) {
            sb.append('/').append(kept.get(i));
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /**
     * The attribute visit empties the map so that reading replaces the roles rather than adding to
     * them; each AuthorityAllocation child then adds one entry.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            clearAuthorityAllocation();
        } else if (reader.isChildNode() && AuthorityAllocation.XML_TAG.equals(reader.getTagName())) {
            addAuthorityAllocation((AuthorityAllocation) reader.readXMLObject(new AuthorityAllocation()));
        }
    }

    /**
     * Writes each allocation in map order, with no enclosing tag of its own.
     */
    public void writeXML(XMLPrintWriter writer) {
        Iterator it = authorityAllocationIterator();
        while (it.hasNext()) {
            ((AuthorityAllocation) ((Map.Entry) it.next()).getValue()).writeXML(writer);
        }
    }

    /**
     * super.clone would share the map, so a new map is filled with a clone of each entry.
     */
    public Object clone() throws CloneNotSupportedException {
        AuthorityControl cloned = (AuthorityControl) super.clone();
        cloned.authorityAllocations = new LinkedHashMap();
        Iterator it = authorityAllocationIterator();
        while (it.hasNext()) {
            cloned.addAuthorityAllocation((AuthorityAllocation) ((AuthorityAllocation) ((Map.Entry) it.next()).getValue()).clone());
        }
        return cloned;
    }
}
