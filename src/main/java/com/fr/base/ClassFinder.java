package com.fr.base;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds where a class is on disk: its .class file below a folder, or an entry in a jar or zip
 * file there. Every place found is kept, over all the searches of one finder.
 */
public class ClassFinder {
    private final String className;
    private final String classPath;
    /**
     * Places found accumulate over calls. Each call returns this same list, so later finds also
     * show in lists returned earlier.
     */
    private final List found = new ArrayList();

    /**
     * @param className the full name of the class, such as com.fr.util.Consts
     */
    public ClassFinder(String className) {
        this.className = className;
        // The name com.fr.util.Consts becomes com/fr/util/Consts.class, which serves both as the
        // jar entry name and as the path below a folder.
        this.classPath = className.replace('.', '/') + ".class";
    }

    public String getClassName() {
        return className;
    }

    /**
     * Searches the folder (and, if recursive, the folders below it) and answers the places found
     * by this finder so far: the paths of class files and jar files, a jar file written as
     * "jarPath!/entry".
     */
    public List findClass(String dir, boolean recursive) {
        File file = new File(dir);
        // A folder is checked directly and then searched for archives. A file is read as an
        // archive. A missing path finds nothing.
        if (file.isDirectory()) {
            File classFile = new File(file, classPath);
            if (classFile.isFile()) {
                found.add(classFile.getAbsolutePath());
            }
            search(file, recursive);
        } else if (file.isFile()) {
            searchArchive(file);
        }
        return found;
    }

    private void search(File dir, boolean recursive) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder cannot be read.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                // Recursion looks only for archives. A loose class file counts only at the class
                // path below the starting folder.
                if (recursive) {
                    search(f, true);
                }
            } else {
                // The extension is matched case-insensitively.
                String name = f.getName().toLowerCase();
                if (name.endsWith(".jar") || name.endsWith(".zip")) {
                    searchArchive(f);
                }
            }
        }
    }

    private void searchArchive(File archive) {
        ZipFile zip = null;
        try {
            // A file that is not a readable zip throws here and adds nothing.
            zip = new ZipFile(archive);
            for (Enumeration en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                // Entry names must match exactly, slashes included.
                if (classPath.equals(entry.getName())) {
                    found.add(archive.getAbsolutePath() + "!/" + entry.getName());
                }
            }
        } catch (IOException e) {
            // not a readable archive: nothing found in it
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // already read
                }
            }
        }
    }
}
