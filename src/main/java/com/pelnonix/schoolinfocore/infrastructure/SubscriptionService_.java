/*
 * Subclass that fills the service's beans and root context from a Context and runs each public
 * method on the BackgroundExecutor. Every wrapper queues a task with no delay and returns at once;
 * the task calls the base method and hands any Throwable to the thread's default uncaught
 * exception handler. Callers therefore get no result or exception back, and the base methods run
 * on a worker thread, where their blocking REST and Firebase calls happen.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;

public final class SubscriptionService_
    extends SubscriptionService
{

    private Context context_;

    private SubscriptionService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on each call, each with its own bean instances.
     */
    public static SubscriptionService_ getInstance_(Context context) {
        return new SubscriptionService_(context);
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
        // Fills the root context field that sendSubscription passes to deployment setup.
        context = context_;
    }

    /**
     * Replaces the context and resolves all three beans again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void subscribeForOrganization(final int id) {
        // Queued with zero delay; the caller returns before any network work starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    SubscriptionService_ .super.subscribeForOrganization(id);
                } catch (Throwable e) {
                    // The base method catches its REST and Firebase errors itself; anything else
                    // thrown reaches the default uncaught exception handler of the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public void updateAllSubscriptions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    SubscriptionService_ .super.updateAllSubscriptions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public void checkSubscriptionStatus(final int orgId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    SubscriptionService_ .super.checkSubscriptionStatus(orgId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
