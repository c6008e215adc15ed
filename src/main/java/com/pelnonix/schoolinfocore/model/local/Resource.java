/*
 * Holds the content type and node id of a parsed link. Both are fixed by the constructor and are
 * only read afterwards.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * A parsed appres:// link: the kind of content and the node id (the organization is not kept).
 */
public class Resource {
    private ResourceType resourceType;
    private int id;

    public ResourceType getResourceType() { return resourceType; }

    public int getId() { return id; }

    public Resource(int orgId, ResourceType resourceType, int id) {
        this.resourceType = resourceType;
        this.id = id;
    }
}
