/*
 * Subclass that fills NewsItemAdapter's collaborators from a Context and sends its methods to the
 * right thread. Each overridden UI-side method is passed to UiThreadExecutor with no delay, and
 * each background-side method is queued on BackgroundExecutor; both then run the superclass body.
 * Because the superclass calls these same methods on this object, a background step such as
 * downloadLatestAlertSettings returns to the main thread when it calls
 * downloadLatestAlertSettingsFinished. getInstance_ builds the object, and rebind swaps in a new
 * Context and repeats the wiring.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class NewsItemAdapter_
    extends NewsItemAdapter
{

    private Context context_;

    private NewsItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NewsItemAdapter_ getInstance_(Context context) {
        return new NewsItemAdapter_(context);
    }

    /**
     * Each collaborator comes from its own getInstance_ with the same Context. These fields must
     * be set before loadItems or filterItems run, because both read organizationManager and
     * preferencesManager.
     */
    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the Context and rebuilds every collaborator from it, so earlier instances are no
     * longer referenced by this object.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void refreshItems(final List<NewsDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode) {
        // Runs the three-argument refresh on the main thread. The empty id and 0L delay mean the
        // task is neither grouped nor delayed.
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call runs the inherited body, not this override, which
                    // would hand the call to the main thread again without end.
                    NewsItemAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode);
                }
            }
        , 0L);
    }

    protected void itemsAddedToEmptyList(final List<NewsDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NewsItemAdapter_.super.itemsAddedToEmptyList(newItems);
                }
            }
        , 0L);
    }

    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NewsItemAdapter_.super.onAdapterReady();
                }
            }
        , 0L);
    }

    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NewsItemAdapter_.super.showList();
                }
            }
        , 0L);
    }

    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NewsItemAdapter_.super.showEmptyView();
                }
            }
        , 0L);
    }

    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NewsItemAdapter_.super.removeLoadingIndicator();
                }
            }
        , 0L);
    }

    public void loadCompleted(final List<NewsDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NewsItemAdapter_.super.loadCompleted(newItems);
                }
            }
        , 0L);
    }

    /**
     * refreshFirstPage filters and may build the placeholder, and it reaches the main thread
     * through this override whether it is called from loadItems or from the background download.
     */
    public void refreshFirstPage(final List<NewsDataNode> items) {
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NewsItemAdapter_.super.refreshFirstPage(items);
                }
            }
        , 0L);
    }

    /**
     * Called at the end of the background download, this override is what brings the follow-up
     * refresh onto the main thread.
     */
    protected void downloadLatestAlertSettingsFinished() {
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NewsItemAdapter_.super.downloadLatestAlertSettingsFinished();
                }
            }
        , 0L);
    }

    public void checkForNewContent() {
        // The outer task only queues a second task, and the inner task does the work, so the
        // online check starts after two trips through the executor queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


                     @Override
                     public void execute() {
                        try {
                            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


                                                           @Override
                                                           public void execute() {
                                                              try {
                                                                  NewsItemAdapter_.super.checkForNewContent();
                                                              } catch (Throwable e) {
                                                                  // A Throwable from the online check is passed to the
                                                                  // default uncaught-exception handler as if thrown on
                                                                  // this worker thread, rather than being lost inside
                                                                  // the executor.
                                                                  Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                                              }
                                                           }

                                                       }
                            );
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                     }

                 }
        );
    }

    /**
     * The superclass body catches Exception itself, so only other Throwables, such as Errors,
     * reach the handler here.
     */
    protected void downloadLatestAlertSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


                     @Override
                     public void execute() {
                        try {
                            NewsItemAdapter_.super.downloadLatestAlertSettings();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                     }

                 }
        );
    }

}
