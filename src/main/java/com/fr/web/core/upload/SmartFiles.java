package com.fr.web.core.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of an upload, in the order the form sent them.
 */
public class SmartFiles {

    private final List files = new ArrayList();

    SmartFiles() {
    }

    /**
     * Package-private: the list is filled while parsing and only read from outside the package.
     */
    void addFile(SmartFile file) {
        files.add(file);
    }

    /**
     * The number of files.
     */
    public int getSize() {
        return files.size();
    }

    /**
     * An index outside 0 to getSize() - 1 throws IndexOutOfBoundsException.
     */
    public SmartFile getFile(int index) {
        return (SmartFile) files.get(index);
    }
}
