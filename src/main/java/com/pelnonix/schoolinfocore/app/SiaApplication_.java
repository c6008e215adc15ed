/*
 * Assigns the deployment configuration and preferences manager beans and then calls init(). All of
 * this happens before the base onCreate, so both init() and the base onCreate see the fields
 * already set.
 */
package com.pelnonix.schoolinfocore.app;

import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

/**
 * Generated application class named in the manifest: it injects the beans and runs init before the
 * base onCreate.
 */
public final class SiaApplication_ extends SiaApplication {

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        init();
    }
}
