/*
 * Gives every content type the server's revision. getRevision returns null when the data has none,
 * so reading the hash through it needs a null check.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Base of content read from the server: the revision whose hash is sent back to ask whether it
 * changed.
 */
public class Content {
    private Revision revision;

    public Revision getRevision() { return revision; }

    public static class Revision {
        private String revisionHash;

        public String getRevisionHash() { return revisionHash; }
    }
}
