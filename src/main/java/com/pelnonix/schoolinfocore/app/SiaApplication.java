/*
 * Application class that sets up process-wide services. Once its beans are injected, init installs
 * a debug-only crash handler, builds the default EventBus with the generated subscriber index, and
 * resets the stored home grid page to 0. onCreate also registers a runtime connectivity receiver
 * on newer Android versions.
 */
package com.pelnonix.schoolinfocore.app;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.pelnonix.schoolinfocore.event.SiaEventBusIndex;
import com.pelnonix.schoolinfocore.infrastructure.NetworkStateReceiver;
import com.pelnonix.schoolinfocore.infrastructure.SiaUncaughtExceptionHandler;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.PreferencesManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.greenrobot.eventbus.EventBus;

@EApplication
public class SiaApplication extends MultiDexApplication {
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runtime registration happens only on API 24 (N) and later; from that version on, apps
        // targeting it no longer get CONNECTIVITY_ACTION through receivers declared in the
        // manifest.
        registerNetworkStateReceiver();
    }

    @AfterInject
    protected void init() {
        initExceptionHandler();
        initDefaultEventBus();
        initWebView();

        resetGridMenuPosition();
    }

    private void initExceptionHandler() {
        // The deployment configuration must be set up first, because isDebugMode is read right
        // after it; only in debug mode is the default crash handler replaced.
        deploymentConfiguration.setupDeploymentConfiguration(this, false);
        if (deploymentConfiguration.isDebugMode()) {
            java.lang.Thread.setDefaultUncaughtExceptionHandler( new SiaUncaughtExceptionHandler( getApplicationContext() ));
        }
    }

    private void registerNetworkStateReceiver() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void initWebView() {
    }

    // initialize an instance of the event bus with shared configuration accessible as a
    // static accessor and reference anywhere using EventBus.getDefault()
    private void initDefaultEventBus() {
        // This has to run before anything calls EventBus.getDefault(), because
        // installDefaultEventBus fails once the default bus exists. With throwSubscriberException
        // off, exceptions thrown by subscribers are not rethrown to the poster.
        EventBus.builder()
                .throwSubscriberException(false)
                .addIndex(new SiaEventBusIndex())
                .installDefaultEventBus();
    }


    // Starts the home grid menu at its first page.
    private void resetGridMenuPosition(){
        preferencesManager.setCurrentHomeGridPage(0);
    }
}
