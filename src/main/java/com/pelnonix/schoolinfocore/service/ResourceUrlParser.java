package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.local.Resource;
import com.pelnonix.schoolinfocore.model.local.ResourceType;
import com.pelnonix.schoolinfocore.util.EnumUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

public class ResourceUrlParser {

    private static final String RESOURCE_URL_SCHEME = "appres://";

    public static Resource parseResourceUrl(String url) {
        if (StringUtils.isNullOrWhiteSpace(url))
            return null;

        if (!url.startsWith(RESOURCE_URL_SCHEME))
            return null;

        url = url.replace(RESOURCE_URL_SCHEME, "");
        String[] segments = url.split("/");

        // expecting 3 segments: orgId, resourceType, resourceId
        if (segments.length < 3)
            return null;

        int orgId;
        try {
            // Non-numeric or out-of-int-range text throws NumberFormatException, which becomes a
            // null result.
            orgId = Integer.parseInt(segments[0]);
        }
        catch (Exception e) {
            return null;
        }

        // A null here means the text matched no ResourceType constant.
        ResourceType resourceType = EnumUtils.getEnumFromString(ResourceType.class, segments[1]);
        if (resourceType == null) {
            return null;
        }

        int resourceId;
        try {
            resourceId = Integer.parseInt(segments[2]);
        }
        catch (Exception e) {
            return null;
        }

        return new Resource(orgId, resourceType, resourceId);
    }

    public static boolean isValidResourceUrl(String url) {
        return parseResourceUrl(url) != null;
    }
}
