/*
 * Value object pairing a department id with a post id; equals and hashCode cover both fields, so
 * it can serve as a hash key.
 */
package com.fr.fs.cache;

/**
 * 岗位部门映射类
 *
 */
public class Job {
    private long departmentid;
    private long postid;
    
    public Job(long departmentid, long postid) {
        this.departmentid = departmentid;
        this.postid = postid;
    }
    
    public long getDepartmentid() {
        return departmentid;
    }
    
    public void setDepartmentid(long departmentid) {
        this.departmentid = departmentid;
    }
    
    public long getPostid() {
        return postid;
    }
    
    public void setPostid(long postid) {
        this.postid = postid;
    }

    /**
     * Folds each long into an int the way Long.hashCode does and combines the two with 31, so
     * departmentid 1 and postid 2 give 31*(31+1)+2 = 994. Calling a setter while the object sits
     * in a hash collection changes this value.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + (int) (departmentid ^ (departmentid >>> 32));
        result = PRIME * result + (int) (postid ^ (postid >>> 32));
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Job other = (Job) obj;
        if (departmentid != other.departmentid)
            return false;
        if (postid != other.postid)
            return false;
        return true;
    }

    
}
