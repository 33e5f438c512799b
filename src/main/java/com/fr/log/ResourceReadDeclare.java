/*
 * Declares a resource read: type RESOURCE_READ, content "Read Resource " plus the name, e.g. "Read
 * Resource a.xml", and the bare resource name as declare info.
 */
package com.fr.log;

/**
 * 读资源文件的声明.
 */
public class ResourceReadDeclare extends LogDeclare {
    private String resourceName;

    public ResourceReadDeclare(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public short getDeclareType() {
        return RESOURCE_READ;
    }

    public String getDeclareContent() {
        return "Read Resource " + resourceName;
    }

    public String getDeclareInfo() {
        return resourceName;
    }
}
