/*
 * Adds the page HTML and a flag that opens its links in the browser to a named node, which handles
 * drawing, filtering and sorting.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * An HTML info page, or a group of pages when it has children.
 */
public class InfoPageDataNode extends NamedDataNode<InfoPageDataNode> {
    private String contentHtml;
    private boolean openLinksInBrowser;

    public String getContentHtml() { return contentHtml; }

    public boolean isOpenLinksInBrowser() { return openLinksInBrowser; }
}
