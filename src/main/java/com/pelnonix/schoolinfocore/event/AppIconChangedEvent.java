package com.pelnonix.schoolinfocore.event;

/**
 * Posted sticky by AppIconService when the launcher icon alias changes; HomeFragment shows the icon dialog.
 */
public class AppIconChangedEvent {

    private final String _alias;

    public String getAlias() {
        return _alias;
    }

    public AppIconChangedEvent(String alias) {
        _alias = alias;
    }
}
