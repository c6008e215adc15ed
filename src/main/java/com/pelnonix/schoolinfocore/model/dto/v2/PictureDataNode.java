package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A picture, or an album when it has children. image is the picture's file id.
 */
public class PictureDataNode extends NamedDataNode<PictureDataNode> {
}
