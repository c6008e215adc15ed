/*
 * Bundles a parsed Resource with the title of the screen it opens under. Both are fixed by the
 * constructor and are only read afterwards.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * A resource link waiting to be opened, with the title its screen gets.
 */
public class OpenResourceRequest {
    private Resource resource;
    private String title;

    public Resource getResource() { return resource; }

    public String getTitle() { return title; }

    public OpenResourceRequest(Resource resource, String title) {
        this.resource = resource;
        this.title = title;
    }
}
