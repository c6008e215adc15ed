/*
 * Immutable event carrying the single app store link node to open. The reference is stored as
 * given.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;

/**
 * MainActivity opens this single app link.
 */
public class OpenSingleAppEvent {

    private final AppStoreLinkDataNode _appStoreLink;

    public AppStoreLinkDataNode getAppStoreLink() {
        return _appStoreLink;
    }

    public OpenSingleAppEvent(AppStoreLinkDataNode appStoreLink) {
        _appStoreLink = appStoreLink;
    }
}
