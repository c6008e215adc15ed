/*
 * Adds only the file URL to a named node, which already supplies drawing, filtering and sorting.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A document, or a folder of documents when it has children. file is the document's download URL.
 */
public class DocumentDataNode extends NamedDataNode<DocumentDataNode> {
    private String file;

    public String getFile() { return file; }
}
