package com.fr.fs.base.entity;

/**
 * A system role granting modules, entries and chartlets to its users. Saved through the DAO layer; id comes from DAOBean.
 */
public class SRole extends NamedEntity {

    private String rolename;

    public SRole() {
    }

    public SRole(long id) {
        this.id = id;
    }

    /**
     * The description is kept by the superclass, so it is set through setDescription.
     */
    public SRole(String rolename, String description) {
        this.rolename = rolename;
        setDescription(description);
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    /**
     * A role's name lives in rolename; nameKey, name() and name(String) must all refer to that
     * field.
     */
    protected String nameKey() {
        return "rolename";
    }

    protected String name() {
        return rolename;
    }

    protected void name(String name) {
        rolename = name;
    }
}
