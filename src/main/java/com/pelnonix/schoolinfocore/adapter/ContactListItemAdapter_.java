/*
 * Builds ContactListItemAdapter with its context, content manager and organization manager, and
 * reroutes calls by thread. UI-facing methods go to UiThreadExecutor, and checkForNewContent goes
 * to a single BackgroundExecutor task, each then calling the ContactListItemAdapter
 * implementation. The constructor is private, so getInstance_ is the way to create one.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class ContactListItemAdapter_
    extends ContactListItemAdapter
{

    /**
     * Kept so that rebind can rerun init_ with a new context.
     */
    private Context context_;

    private ContactListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactListItemAdapter_ getInstance_(Context context) {
        return new ContactListItemAdapter_(context);
    }

    /**
     * Sets the inherited manager and context fields from context_; the constructor and rebind are
     * its callers.
     */
    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps the context and fetches both managers again, leaving the Bus registration as it is.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Lets callers on any thread reach refreshItems. The arguments are captured, and the inherited
     * version runs through UiThreadExecutor with no delay.
     */
    public void refreshItems(final List<ContactDataNode> items, final boolean refreshAdapter, final boolean refreshUI) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactListItemAdapter_.super.refreshItems(items, refreshAdapter, refreshUI);
            }

        }
        , 0);
    }

    /**
     * The following UI-side hooks, down to loadCompleted, use the same capture-and-run pattern.
     */
    protected void itemsAddedToEmptyList(final List<ContactDataNode> items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactListItemAdapter_.super.itemsAddedToEmptyList(items);
            }

        }
        , 0);
    }

    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactListItemAdapter_.super.onAdapterReady();
            }

        }
        , 0);
    }

    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactListItemAdapter_.super.showList();
            }

        }
        , 0);
    }

    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactListItemAdapter_.super.showEmptyView();
            }

        }
        , 0);
    }

    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactListItemAdapter_.super.removeLoadingIndicator();
            }

        }
        , 0);
    }

    public void loadCompleted(final List<ContactDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactListItemAdapter_.super.loadCompleted(newItems);
            }

        }
        , 0);
    }

    /**
     * Runs ContactListItemAdapter.checkForNewContent on a BackgroundExecutor thread. Any Throwable
     * goes to the default uncaught-exception handler.
     */
    public void checkForNewContent() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactListItemAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
