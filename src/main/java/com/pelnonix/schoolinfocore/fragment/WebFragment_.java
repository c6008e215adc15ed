/*
 * Subclass that does the wiring WebFragment's annotations ask for. It injects the title argument
 * and PreferencesManager in onCreate, and binds the WebView after the view is created. It then
 * runs the base class's after-views hook and WebFragment's own. It also overrides handleUrl to run
 * on a background executor and loadUrl to run on the UI thread. The nested builder creates
 * instances carrying a title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebFragment_ extends WebFragment
        implements HasViews, OnViewChangedListener
{

   private          View contentView_;
   private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
   public static final String TITLE_ARG = "title";


   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Swapping in this fragment's notifier makes the listener registration in init_ attach here;
      // the previous notifier is restored afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
      init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   @Override
   public <T extends View> T internalFindViewById(int id)
   {
      // Returns null before onCreateView and after onDestroyView, when no content view is held.
      return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Falls back to inflating fragment_web when the superclass supplies no view.
      contentView_ = super.onCreateView(inflater, container, savedInstanceState);
      if (contentView_ == null)
      {
         contentView_ = inflater.inflate(R.layout.fragment_web, container, false);
      }
      return contentView_;
   }

   @Override
   public void onDestroyView()
   {
      super.onDestroyView();
      contentView_ = null;
      // Clearing webView makes later loadUrl calls no-ops instead of touching a destroyed view.
      webView = null;
   }

   private void init_(Bundle savedInstanceState)
   {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      injectFragmentArguments_();
      preferencesManager = PreferencesManager_.getInstance_(getActivity());
   }

   @Override public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      onViewChangedNotifier_.notifyViewChanged(this);
   }

   public static FragmentBuilder_ builder()
   {
      return new FragmentBuilder_();
   }

   @Override
   public void onViewChanged(HasViews hasViews)
   {
      webView = (WebView) hasViews.internalFindViewById(R.id.webView);
      // The base class's after-views hook runs before WebFragment's, after webView is bound.
      afterViewsContentFragmentBase();
      afterViewsWebFragment();
   }

   private void injectFragmentArguments_()
   {
      Bundle args = getArguments();
      if (args != null)
      {
         if (args.containsKey(TITLE_ARG))
         {
            // The title is only set when the argument is present, so a title set earlier is
            // otherwise kept.
            title = args.getString(TITLE_ARG);
         }
      }
   }

   @Override
   protected void loadUrl(final String url)
   {
      // Posts the load to the UI thread with no delay, which lets handleUrl call it from its
      // background thread.
      UiThreadExecutor.runTask("", new Runnable()
      {
         @Override
         public void run()
         {
            WebFragment_.super.loadUrl(url);
         }
      }, 0L);
   }

   @Override
   protected void handleUrl(final String url)
   {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
      {
         @Override
         public void execute()
         {
            try
            {
               WebFragment_.super.handleUrl(url);
            }
            catch (Throwable e)
            {
               // Any failure in handleUrl is passed to the default uncaught-exception handler
               // instead of being lost on the executor thread.
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, WebFragment>
   {

      @Override
      public WebFragment build()
      {
         WebFragment_ fragment_ = new WebFragment_();
         // The title stored by title() travels in these arguments and is read back by
         // injectFragmentArguments_ during onCreate.
         fragment_.setArguments(args);
         return fragment_;
      }

      public FragmentBuilder_ title(String title)
      {
         args.putString(TITLE_ARG, title);
         return this;
      }
   }
}
