/*
 * Holds one image path, read through getImgpath.
 */
package com.pelnonix.schoolinfocore.model.dto.reachmedia;

public class RMImage {
    private String imgpath;

    public String getImgpath() { return imgpath; }
}
