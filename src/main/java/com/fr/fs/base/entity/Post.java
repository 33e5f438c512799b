package com.fr.fs.base.entity;

/**
 * A post (job title) held in departments. Saved through the DAO layer; id comes from DAOBean.
 */
public class Post extends NamedEntity {

    private String postname;

    public Post() {
    }

    public Post(long id) {
        this.id = id;
    }

    /**
     * The description is kept by the superclass, so it is set through setDescription.
     */
    public Post(String postname, String description) {
        this.postname = postname;
        setDescription(description);
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    /**
     * A post's name lives in postname; nameKey, name() and name(String) must all refer to that
     * field.
     */
    protected String nameKey() {
        return "postname";
    }

    protected String name() {
        return postname;
    }

    protected void name(String name) {
        postname = name;
    }
}
