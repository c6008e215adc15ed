/*
 * Immutable record of a cached download: the source URL, the local path and the MIME type.
 * Equality and hashing use only the URL, so two records for one URL with different paths are equal
 * and a set keeps only one of them.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * A file downloaded to the cache, kept so the next request for its URL opens it again.
 */
public class DownloadedFile {
    private String url;
    private String localPath;
    private String mime;

    public String getUrl() { return url; }

    public String getLocalPath() { return localPath; }

    public String getMime() { return mime; }

    public DownloadedFile(String url, String localPath, String mime) {
        this.url = url;
        this.localPath = localPath;
        this.mime = mime;
    }

    /**
     * The URL identifies the file, so a list parsed again from preferences finds it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadedFile)) return false;
        DownloadedFile other = (DownloadedFile) o;
        return url != null ? url.equals(other.url) : other.url == null;
    }

    /**
     * Agrees with equals: 0 for a null URL, otherwise the URL's own hash.
     */
    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
