/*
 * Extends InfoPageAdapter so that its collaborators come from a Context and its list and view
 * callbacks run on the main thread. The constructor and rebind both call init_, which looks up the
 * content and organization managers and copies the context into the inherited field. Each callback
 * override queues the superclass version on the main thread, and checkForNewContent runs on a
 * background executor, so callers return before the inherited work has run.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class InfoPageAdapter_
    extends InfoPageAdapter {

  /**
   * Context that init_ uses to look up the managers; rebind replaces it and then wires everything
   * again.
   */
  private Context context_;

  private InfoPageAdapter_(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Builds a new adapter on every call; nothing is cached here, so two callers never share one
   * instance.
   */
  public static InfoPageAdapter_ getInstance_(Context context) {
    return new InfoPageAdapter_(context);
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

  public void refreshItems(final List<InfoPageDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode) {
    // The super call is queued, not run directly, so the arguments are captured as finals and read
    // later on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPageAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode);
      }
    }, 0L);
  }

  protected void itemsAddedToEmptyList(final List<InfoPageDataNode> newItems) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPageAdapter_.super.itemsAddedToEmptyList(newItems);
      }
    }, 0L);
  }

  protected void onAdapterReady() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPageAdapter_.super.onAdapterReady();
      }
    }, 0L);
  }

  protected void showList() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPageAdapter_.super.showList();
      }
    }, 0L);
  }

  protected void showEmptyView() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPageAdapter_.super.showEmptyView();
      }
    }, 0L);
  }

  protected void removeLoadingIndicator() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPageAdapter_.super.removeLoadingIndicator();
      }
    }, 0L);
  }

  public void loadCompleted(final List<InfoPageDataNode> newItems) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPageAdapter_.super.loadCompleted(newItems);
      }
    }, 0L);
  }

  public void checkForNewContent() {
    // Runs the inherited check off the main thread; any Throwable is passed to the default
    // uncaught handler instead of being dropped inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          InfoPageAdapter_.super.checkForNewContent();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
