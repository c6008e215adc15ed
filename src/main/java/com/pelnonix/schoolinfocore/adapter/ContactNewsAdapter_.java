/*
 * Subclass of ContactNewsAdapter that supplies its service dependencies and moves selected calls
 * onto the right thread. A Context given to getInstance_ or rebind is stored, and init_ fills the
 * inherited content, organization, network-checker, REST and context fields from each service's
 * getInstance_. The list-refresh and view-state overrides hand the superclass call to the UI
 * thread. checkForNewContent and getCategoryNewsOnline run the superclass call as a background
 * task. Every override returns before the wrapped work runs, so callers cannot rely on its effect
 * being visible on return.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class ContactNewsAdapter_
        extends ContactNewsAdapter {
    /**
     * Context kept so init_ can be rerun against it; rebind replaces it.
     */
    private Context context_;

    private ContactNewsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on each call rather than a shared one, with all dependencies already
     * wired.
     */
    public static ContactNewsAdapter_ getInstance_(Context context) {
        return new ContactNewsAdapter_(context);
    }

    /**
     * Resolves each dependency from the current context_, so rerunning it replaces every injected
     * reference.
     */
    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps in a new Context and re-resolves every dependency against it; the adapter's other
     * state is left as it was.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Captures the arguments as finals and posts the superclass call to the UI thread with zero
     * delay, so the caller may be on any thread.
     */
    public void refreshItems(final List<NewsDataNode> newItems, final boolean autoPage, final boolean crossOrganization) {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        ContactNewsAdapter_.super.refreshItems(newItems, autoPage, crossOrganization);
                    }
                }
                , 0L);
    }

    /**
     * Uses the same UI-thread hand-off as refreshItems, and the list reference is passed through
     * as given.
     */
    protected void itemsAddedToEmptyList(final List<NewsDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        ContactNewsAdapter_.super.itemsAddedToEmptyList(newItems);
                    }
                }
                , 0L);
    }

    /**
     * This and the next three view-state methods only wrap the superclass call in a UI-thread
     * task, so background work can call them directly.
     */
    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        ContactNewsAdapter_.super.onAdapterReady();
                    }
                }
                , 0L);
    }

    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        ContactNewsAdapter_.super.showList();
                    }
                }
                , 0L);
    }

    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        ContactNewsAdapter_.super.showEmptyView();
                    }
                }
                , 0L);
    }

    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        ContactNewsAdapter_.super.removeLoadingIndicator();
                    }
                }
                , 0L);
    }

    /**
     * Posted to the UI thread, so a background loader can report its results here without
     * switching threads itself.
     */
    public void loadCompleted(final List<NewsDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        ContactNewsAdapter_.super.loadCompleted(newItems);
                    }
                }
                , 0L);
    }

    /**
     * Runs the superclass check as a background executor task. Any Throwable, checked or not, goes
     * to the default uncaught-exception handler together with the worker thread, so the failure is
     * not lost inside the task.
     */
    public void checkForNewContent() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ContactNewsAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Uses the same background wrapping as checkForNewContent, with the flag captured as a final
     * for the task.
     */
    protected void getCategoryNewsOnline(final boolean clearItemsAndShowList) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ContactNewsAdapter_.super.getCategoryNewsOnline(clearItemsAndShowList);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
