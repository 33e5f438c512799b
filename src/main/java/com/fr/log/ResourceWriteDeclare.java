/*
 * Declares a resource write: type RESOURCE_WRITE, content "Write Resource " plus the name, e.g.
 * "Write Resource a.xml", and the bare resource name as declare info.
 */
package com.fr.log;

/**
 * 写资源文件的声明.
 */
public class ResourceWriteDeclare extends LogDeclare {
    private String resourceName;

    public ResourceWriteDeclare(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public short getDeclareType() {
        return RESOURCE_WRITE;
    }

    public String getDeclareContent() {
        return "Write Resource " + resourceName;
    }

    public String getDeclareInfo() {
        return resourceName;
    }
}
