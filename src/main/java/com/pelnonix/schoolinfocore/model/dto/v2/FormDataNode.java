/*
 * Adds only the form URL to a named node, which supplies drawing, filtering and sorting.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A web form, or a folder of forms when it has children. formUrl is relative to the server.
 */
public class FormDataNode extends NamedDataNode<FormDataNode> {
    private String formUrl;

    public String getFormUrl() { return formUrl; }
}
