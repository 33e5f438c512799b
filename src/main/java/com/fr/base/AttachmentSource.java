package com.fr.base;

import com.fr.base.core.Attachment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attachments the server keeps, by id, until they are released.
 */
public class AttachmentSource {
    /**
     * The map is shared by all threads. ConcurrentHashMap rejects null keys and values, hence the
     * null checks.
     */
    private static final Map ATTACHMENTS = new ConcurrentHashMap();

    private AttachmentSource() {
    }

    public static void putAttachment(String id, Attachment attachment) {
        if (id == null || attachment == null) {
            return;
        }
        // A second put with the same id replaces the first attachment.
        ATTACHMENTS.put(id, attachment);
    }

    /**
     * The attachment of the id, or null when there is none (or it was released).
     */
    public static Attachment getAttachment(String id) {
        return id == null ? null : (Attachment) ATTACHMENTS.get(id);
    }

    public static void removeAttachment(String id) {
        if (id != null) {
            ATTACHMENTS.remove(id);
        }
    }
}
