/*
 * Provides the single shared ResourceCacheService, wired to the application context and the
 * ContentManager singleton, with overrides that move each call onto the thread its parent expects.
 * cacheResources and cacheResourcesFromContentCache run their parent methods as background tasks.
 * cacheResource, called from those tasks, posts its parent body to the main thread, where the
 * Glide request is started.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.bumptech.glide.Priority;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResourceCacheService_
  extends ResourceCacheService
{
  private static ResourceCacheService_ instance_;
  private Context context_;
  
  private ResourceCacheService_(Context context)
  {
    context_ = context;
  }
  
  public static ResourceCacheService_ getInstance_(Context context)
  {
    if (instance_ == null)
    {
      OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ResourceCacheService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
    }
    return instance_;
  }
  
  private void init_()
  {
    contentManager = ContentManager_.getInstance_(context_);
    context = context_;
  }
  
  protected void cacheResource(String resource, Priority priority, Integer width)
  {
    // A delay of 0 posts the task at once, and the caller returns before the request is made.
    UiThreadExecutor.runTask("", new Runnable() {public void run() { ResourceCacheService_.super.cacheResource(resource, priority, width); } }, 0L);
  }
  
  public void cacheResources(List<String> resources, Priority priority, Integer width)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          ResourceCacheService_.super.cacheResources(resources, priority, width);
        }
        catch (Throwable localThrowable)
        {
          // Any throwable from the parent method goes to the default uncaught-exception handler,
          // so a background failure surfaces as an uncaught crash does.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }
  
  public void cacheResourcesFromContentCache(int orgId)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          ResourceCacheService_.super.cacheResourcesFromContentCache(orgId);
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }
}
