/*
 * Extends LocationAdapter, filling the content manager, organization manager and context from a
 * Context through init_, which runs at construction and on rebind. The list and view callbacks are
 * queued on the main thread before calling the superclass version. checkForNewContent instead runs
 * the inherited check on a background executor. Because the superclass constructor registers on
 * the bus before init_ runs, the managers are set only after that registration.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class LocationAdapter_
    extends LocationAdapter {

  /**
   * Context kept for init_; rebind swaps it and repeats the manager lookups.
   */
  private Context context_;

  private LocationAdapter_(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Returns a fresh adapter each time; instances are not reused here.
   */
  public static LocationAdapter_ getInstance_(Context context) {
    return new LocationAdapter_(context);
  }

  private void init_() {
    contentManager = ContentManager_.getInstance_(context_);
    organizationManager = OrganizationManager_.getInstance_(context_);
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  public void refreshItems(final List<LocationDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode) {
    // Queued on the main thread, so this method returns before the inherited refresh happens.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LocationAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode);
      }
    }, 0L);
  }

  protected void itemsAddedToEmptyList(final List<LocationDataNode> newItems) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LocationAdapter_.super.itemsAddedToEmptyList(newItems);
      }
    }, 0L);
  }

  protected void onAdapterReady() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LocationAdapter_.super.onAdapterReady();
      }
    }, 0L);
  }

  protected void showList() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LocationAdapter_.super.showList();
      }
    }, 0L);
  }

  protected void showEmptyView() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LocationAdapter_.super.showEmptyView();
      }
    }, 0L);
  }

  protected void removeLoadingIndicator() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LocationAdapter_.super.removeLoadingIndicator();
      }
    }, 0L);
  }

  public void loadCompleted(final List<LocationDataNode> newItems) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LocationAdapter_.super.loadCompleted(newItems);
      }
    }, 0L);
  }

  public void checkForNewContent() {
    // Background run of the inherited check; errors go to the default uncaught handler rather than
    // vanishing in the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          LocationAdapter_.super.checkForNewContent();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
