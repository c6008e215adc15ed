/*
 * Immutable event carrying the loaded MyAlerts settings object. The reference is stored as given.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.MyAlerts;

/**
 * The user's alert settings were loaded by MyAlertsTabsFragment.
 */
public class MyAlertSettingsLoadedEvent {

    private final MyAlerts _alertSettings;

    public MyAlerts getAlertSettings() {
        return _alertSettings;
    }

    public MyAlertSettingsLoadedEvent(MyAlerts alertSettings) {
        _alertSettings = alertSettings;
    }
}
