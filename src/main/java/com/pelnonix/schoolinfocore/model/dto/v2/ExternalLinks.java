/*
 * Holds one read-only link, null when the data leaves it out.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class ExternalLinks {
    private String marketRedirectorLink;

    public String getMarketRedirectorLink() { return marketRedirectorLink; }
}
