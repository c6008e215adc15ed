/*
 * Lazily builds a single GlideRequests bound to the application context and hands it to every
 * caller. Its lifecycle starts each listener at once and never stops it. Its request tree has no
 * descendants. As a result, requests are never paused or cancelled along with an activity or
 * fragment. with is synchronized so that concurrent first calls create only one instance.
 */
package com.pelnonix.schoolinfocore.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Entry point of the Generated API. The app has no AppGlideModule, so Glide's own retriever would
 * hand out plain RequestManagers; this one application-wide GlideRequests serves every caller.
 */
public final class GlideApp {
  /**
   * Created on the first with call and never replaced afterwards.
   */
  private static GlideRequests requests;

  private GlideApp() {
  }

  /**
   * The requests follow the application's lifecycle, like Glide.with(applicationContext).
   */
  @NonNull
  public static synchronized GlideRequests with(@NonNull Context context) {
    if (requests == null) {
      // Uses the application context so the shared instance never holds the caller's activity.
      Context applicationContext = context.getApplicationContext();
      requests = new GlideRequests(Glide.get(applicationContext), new Lifecycle() {
        @Override
        public void addListener(@NonNull LifecycleListener listener) {
          // The application is always started.
          listener.onStart();
        }

        // Listeners are never stopped, so there is nothing to undo on removal.
        @Override
        public void removeListener(@NonNull LifecycleListener listener) {
        }
      }, new RequestManagerTreeNode() {
        @NonNull
        @Override
        public Set<RequestManager> getDescendants() {
          // Nothing hangs below this manager, so a recursive pause or resume reaches only its own
          // requests.
          return Collections.emptySet();
        }
      }, applicationContext);
    }
    return requests;
  }
}
