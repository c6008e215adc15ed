/*
 * Holds one link's original and resolved addresses and the content type served there, and works
 * out from that type whether the link is a PDF.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * Where a web link ends up after its redirects, and what it serves there.
 */
public class UrlCache {
    private String originalUrl;
    private String resolvedUrl;
    private String contentType;

    public String getOriginalUrl() { return originalUrl; }
    public void setOriginalUrl(String originalUrl) { this.originalUrl = originalUrl; }

    public String getResolvedUrl() { return resolvedUrl; }
    public void setResolvedUrl(String resolvedUrl) { this.resolvedUrl = resolvedUrl; }

    public void setContentType(String contentType) { this.contentType = contentType; }

    /**
     * True when the link serves a PDF; a content type with parameters ("application/pdf;
     * charset=...") counts too.
     */
    public boolean isPdf() {
        // Lower-casing first makes "Application/PDF" match too; a missing content type counts as
        // not a PDF.
        return contentType != null && contentType.toLowerCase().startsWith("application/pdf");
    }
}
