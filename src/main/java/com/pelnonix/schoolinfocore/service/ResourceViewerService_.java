/*
 * Supplies the single shared ResourceViewerService, bound to the application context, with its
 * content manager, network checker and toaster filled from their singletons on first request.
 * openResource is redirected onto a background task, so callers return at once and the parent's
 * logic runs off the calling thread. Throwables from it go to the default uncaught-exception
 * handler.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResourceViewerService_
  extends ResourceViewerService
{
  private static ResourceViewerService_ instance_;
  private Context context_;
  
  private ResourceViewerService_(Context context)
  {
    context_ = context;
  }
  
  public static ResourceViewerService_ getInstance_(Context context)
  {
    if (instance_ == null)
    {
      // The shared notifier is cleared while the instance is built and restored afterwards, so
      // init_ runs with none installed.
      OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ResourceViewerService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
    }
    return instance_;
  }
  
  private void init_()
  {
    contentManager = ContentManager_.getInstance_(context_);
    networkCheckerService = NetworkCheckerService_.getInstance_(context_);
    toaster = Toaster_.getInstance_(context_);
    context = context_;
  }
  
  public void openResource(String resourceUrl, String title)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          ResourceViewerService_.super.openResource(resourceUrl, title);
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }
}
