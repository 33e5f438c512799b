/*
 * Stores elements in a chain of Buffer objects, each holding a run of consecutive elements and a
 * count that stays correct while its elements are on disk. Each access finds its buffer by summing
 * counts in locate and then calls Buffer.elements(). That call reads a written-out buffer back,
 * marks it most recent in loaded, and writes the least recent buffers to their files until at most
 * bufferNumber remain. The public methods synchronize on the list because reads also move buffers
 * in and out.
 */
package com.fr.base.core.list;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.RandomAccess;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A list for very large reports: its elements are kept in buffers of about bufferSize elements,
 * and at most bufferNumber buffers stay in memory. The buffer used longest ago is written to a
 * temporary file (gzip-compressed when asked) and read back when an element of it is needed.
 * The elements must be serializable.
 */
public class FRCacheList extends AbstractList implements RandomAccess {
    private final int bufferSize;
    private final int bufferNumber;
    private final String prefix;
    private final boolean compress;

    /**
     * Every buffer, in list order. Each holds at least one element, since add fills a new buffer
     * at once, split leaves two non-empty halves, and remove drops a buffer that empties.
     */
    private final List buffers = new ArrayList();
    /**
     * The buffers in memory, the one used last at the end.
     */
    private final LinkedList loaded = new LinkedList();
    private int size = 0;

    public FRCacheList(int bufferSize, int bufferNumber, String prefix, boolean compress) {
        this.bufferSize = Math.max(1, bufferSize);
        this.bufferNumber = Math.max(1, bufferNumber);
        // File.createTempFile needs a prefix of at least three characters, so a short one is
        // extended: null gives "FRC" and "ab" gives "FRCab".
        this.prefix = prefix == null || prefix.length() < 3 ? "FRC" + (prefix == null ? "" : prefix) : prefix;
        this.compress = compress;
    }

    /**
     * One run of elements, in memory or in its file.
     */
    private final class Buffer {
        /**
         * Null while the elements are only in the file. count keeps the number of elements either
         * way, so locate never needs to read files.
         */
        private List elements = new ArrayList();
        private int count = 0;
        private File file;

        List elements() {
            if (elements == null) {
                elements = readFile();
            }
            loaded.remove(this);
            loaded.addLast(this);
            // The buffer just touched is last in loaded and bufferNumber is at least 1, so it is
            // never the one written out here, and the returned list is in memory.
            while (loaded.size() > bufferNumber) {
                Buffer oldest = (Buffer) loaded.removeFirst();
                oldest.writeFile();
            }
            return elements;
        }

        private void writeFile() {
            try {
                if (file == null) {
                    // The file is made once and reused, so a buffer moved out again overwrites its
                    // own file.
                    file = File.createTempFile(prefix, ".cache");
                    file.deleteOnExit();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                if (compress) {
                    out = new GZIPOutputStream(out);
                }
                ObjectOutputStream oos = new ObjectOutputStream(out);
                try {
                    oos.writeObject(new ArrayList(elements));
                } finally {
                    oos.close();
                }
                // Dropping the list frees the memory; elements() reads it back on next use.
                elements = null;
            } catch (IOException e) {
                // The buffer can not be moved out; it stays in memory.
            }
        }

        private List readFile() {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                if (compress) {
                    in = new GZIPInputStream(in);
                }
                ObjectInputStream ois = new ObjectInputStream(in);
                try {
                    return (List) ois.readObject();
                } finally {
                    ois.close();
                }
            } catch (Exception e) {
                throw new IllegalStateException("Can not read cache file " + file + ": " + e.getMessage());
            }
        }

        void dispose() {
            loaded.remove(this);
            elements = null;
            if (file != null) {
                file.delete();
                file = null;
            }
        }
    }

    /**
     * The buffer holding the index, with the index within it in pos[0].
     */
    private Buffer locate(int index, int[] pos) {
        int start = 0;
        for (int i = 0; i < buffers.size(); i++) {
            Buffer b = (Buffer) buffers.get(i);
            // Counts are summed from the front. With counts 3 and 5, index 4 passes the first
            // buffer (start becomes 3) and lands in the second at position 1.
            if (index < start + b.count) {
                pos[0] = index - start;
                return b;
            }
            start += b.count;
        }
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }

    public synchronized Object get(int index) {
        int[] pos = new int[1];
        Buffer b = locate(index, pos);
        return b.elements().get(pos[0]);
    }

    public synchronized Object set(int index, Object element) {
        int[] pos = new int[1];
        Buffer b = locate(index, pos);
        return b.elements().set(pos[0], element);
    }

    public synchronized void add(int index, Object element) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        Buffer b;
        int at;
        if (index == size) {
            b = buffers.isEmpty() ? null : (Buffer) buffers.get(buffers.size() - 1);
            // Appends go into the last buffer until it holds bufferSize elements; then a fresh
            // buffer is started.
            if (b == null || b.count >= bufferSize) {
                b = new Buffer();
                buffers.add(b);
            }
            at = b.count;
        } else {
            int[] pos = new int[1];
            b = locate(index, pos);
            at = pos[0];
        }
        // For a fresh buffer, elements() also enters it into loaded, which may write the least
        // recent buffer out.
        b.elements().add(at, element);
        b.count++;
        size++;
        modCount++;
        // Inserts before the end can grow a buffer past bufferSize. It is split only above twice
        // that, so with bufferSize 100 a buffer of 201 becomes 100 and 101.
        if (b.count > bufferSize * 2) {
            split(b);
        }
    }

    private void split(Buffer b) {
        List elements = b.elements();
        int half = elements.size() / 2;
        Buffer second = new Buffer();
        second.elements.addAll(elements.subList(half, elements.size()));
        second.count = elements.size() - half;
        // The tail is cleared from the first buffer only after addAll has copied it into the
        // second.
        elements.subList(half, elements.size()).clear();
        b.count = half;
        buffers.add(buffers.indexOf(b) + 1, second);
        // Enters the new buffer into loaded; without this it would stay in memory untracked and
        // never be written out. With bufferNumber 1 this writes the first half out.
        second.elements();
    }

    public synchronized Object remove(int index) {
        int[] pos = new int[1];
        Buffer b = locate(index, pos);
        Object old = b.elements().remove(pos[0]);
        b.count--;
        size--;
        modCount++;
        // An emptied buffer is dropped and its file deleted, so locate never meets a buffer of
        // count 0.
        if (b.count == 0) {
            buffers.remove(b);
            b.dispose();
        }
        return old;
    }

    public synchronized int size() {
        return size;
    }

    /**
     * Empties the list and deletes its files.
     */
    public synchronized void clear() {
        for (int i = 0; i < buffers.size(); i++) {
            ((Buffer) buffers.get(i)).dispose();
        }
        buffers.clear();
        loaded.clear();
        size = 0;
        modCount++;
    }
}
