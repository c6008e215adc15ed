/*
 * Holds one text of an announcement, read-only.
 */
package com.pelnonix.schoolinfocore.model.dto.reachmedia;

public class RMText {
    private String text;

    public String getText() { return text; }
}
