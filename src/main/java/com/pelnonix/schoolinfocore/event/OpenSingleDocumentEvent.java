/*
 * Immutable event carrying the single document node to download and open. The reference is stored
 * as given.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;

/**
 * MainActivity downloads and opens this single document.
 */
public class OpenSingleDocumentEvent {

    private final DocumentDataNode _document;

    public DocumentDataNode getDocument() {
        return _document;
    }

    public OpenSingleDocumentEvent(DocumentDataNode document) {
        _document = document;
    }
}
