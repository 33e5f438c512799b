/*
 * Moves the row list inherited from MemCachedDBDataModel onto disk by returning a DiskRowList from
 * createRowList. Each row is serialized with Java serialization and appended to a temporary file
 * as a length-prefixed record. The list keeps each record's start offset so get can seek straight
 * to it. It also remembers the last row written or read, so repeated access to that row skips the
 * file. A new createRowList or release closes the previous list, which deletes its file.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.AbstractList;
import java.util.List;

/**
 * 行数多的查询结果: 读出的行写到临时文件里, 要用时再读回, 只在内存中留最近一行.
 */
public class DiskCacheDBDataModel extends MemCachedDBDataModel {
    private static final long serialVersionUID = 1L;

    private transient DiskRowList diskRowList;

    public DiskCacheDBDataModel(DatabaseConnection database, String sql) {
        super(database, sql);
    }

    protected List createRowList() {
        // Closing the old list deletes its temporary file before a new one replaces it.
        if (diskRowList != null) {
            diskRowList.close();
        }
        diskRowList = new DiskRowList();
        return diskRowList;
    }

    public synchronized void release() throws SQLException {
        super.release();
        if (diskRowList != null) {
            diskRowList.close();
            diskRowList = null;
        }
    }

    /**
     * 行按顺序写在临时文件中, 记下各行的位置.
     */
    private static class DiskRowList extends AbstractList {
        private File file;
        private RandomAccessFile raf;
        /**
         * Start offset of each record, indexed by row; capacity starts at 256 and doubles when
         * full, so the 257th row grows it to 512.
         */
        private long[] offsets = new long[256];
        private int size = 0;
        /**
         * A one-row cache: the index and object of the row last added or read.
         */
        private int cachedIndex = -1;
        private Object cachedRow;

        public synchronized boolean add(Object row) {
            try {
                if (raf == null) {
                    // The file is only created on the first add, and deleteOnExit removes it at
                    // JVM exit if close never runs.
                    file = File.createTempFile("fr_rows", ".tmp");
                    file.deleteOnExit();
                    raf = new RandomAccessFile(file, "rw");
                }
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bout);
                oos.writeObject(row);
                oos.close();
                byte[] bytes = bout.toByteArray();
                // Records always go at the end of the file. A record is a 4-byte length followed
                // by the bytes, so a 100-byte row at offset 0 puts the next record at 104.
                long offset = raf.length();
                raf.seek(offset);
                raf.writeInt(bytes.length);
                raf.write(bytes);
                if (size == offsets.length) {
                    long[] tmp = new long[offsets.length * 2];
                    System.arraycopy(offsets, 0, tmp, 0, size);
                    offsets = tmp;
                }
                offsets[size++] = offset;
                cachedIndex = size - 1;
                cachedRow = row;
                return true;
            } catch (IOException e) {
                // List.add cannot throw IOException, so the failure is rethrown unchecked.
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        public synchronized Object get(int index) {
            if (index < 0 || index >= size) {
                throw new IndexOutOfBoundsException(String.valueOf(index));
            }
            // Reading the row just written or just read again costs no disk access.
            if (index == cachedIndex) {
                return cachedRow;
            }
            try {
                raf.seek(offsets[index]);
                // Reads the length prefix first to size the buffer, then exactly that many bytes.
                byte[] bytes = new byte[raf.readInt()];
                raf.readFully(bytes);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
                Object row = ois.readObject();
                ois.close();
                cachedIndex = index;
                cachedRow = row;
                return row;
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        public synchronized int size() {
            return size;
        }

        public synchronized void clear() {
            // Clearing throws the file away; the next add starts a new temporary file.
            close();
        }

        synchronized void close() {
            // Resets the count and cache before closing, so the list reads as empty even if
            // closing the file fails.
            size = 0;
            cachedIndex = -1;
            cachedRow = null;
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                raf = null;
            }
            if (file != null) {
                file.delete();
                file = null;
            }
        }
    }
}
