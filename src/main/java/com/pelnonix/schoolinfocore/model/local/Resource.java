package com.pelnonix.schoolinfocore.model.local;

/**
 * A parsed appres:// link: the organization, the kind of content and the node id.
 */
public class Resource {
    private int orgId;
    private ResourceType resourceType;
    private int id;

    public ResourceType getResourceType() { return resourceType; }

    public int getId() { return id; }

    public Resource(int orgId, ResourceType resourceType, int id) {
        this.orgId = orgId;
        this.resourceType = resourceType;
        this.id = id;
    }
}
