/*
 * Shows a web page inside the app, and decides for each URL whether to load it directly or through
 * an embedded document viewer. handleUrl runs on a background thread. It checks a per-URL cache
 * from PreferencesManager, or sends a HEAD request on a cache miss, and then hands the final
 * address to loadUrl, which loads it on the UI thread. The WebViewClient sends in-page links back
 * through handleUrl. Mail and phone links are turned into intents instead. File uploads use
 * FileUploadWebChromeClient, which gets activity and permission results forwarded from this
 * fragment. Zoom and title settings must be set before the views are bound, because
 * afterViewsWebFragment reads them once.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.infrastructure.FileUploadWebChromeClient;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.local.UrlCache;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.web.WebService_;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_web)
public class WebFragment extends ContentFragmentBase
{
   /**
    * Prefix to which an encoded document address is appended to show it in the embedded viewer;
    * handleUrl builds such URLs for PDFs, and navigations already starting with it are left to the
    * WebView.
    */
   public static final String  GOOGLE_DRIVE_URL = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
   /**
    * Read only in afterViewsWebFragment, so changing it after the views are bound has no effect on
    * wide viewport, zoom controls or zoom support.
    */
   private       boolean       zoomable         = true;
   private       String        url;
   @Bean
   protected     PreferencesManager preferencesManager;
   protected     String             title;
   @ViewById
   protected     WebView            webView;
   /**
    * When true, each visible page that finishes loading replaces the toolbar title with its own
    * non-empty document title.
    */
   private       boolean            dynamicTitle;
   /**
    * Counts resources per page: reset in onPageStarted, incremented in onLoadResource, and read in
    * onPageFinished to detect a viewer page that loaded almost nothing.
    */
   private       int                resourceCounter = 0;
   private       FileUploadWebChromeClient webChromeClient;
   /**
    * Used only for the HEAD probe in handleUrl; the two-second connect timeout bounds how long a
    * failing connection delays the fallback of loading the URL directly.
    */
   private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
         .connectTimeout(2, TimeUnit.SECONDS)
         .build();
   /**
    * Main-looper handler that posts the delayed viewer loads from the background thread in
    * handleUrl.
    */
   private final Handler      handler      = new Handler(Looper.getMainLooper());

   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public void setDynamicTitle(boolean dynamicTitle)
   {
      this.dynamicTitle = dynamicTitle;
   }

   public boolean isZoomable() {
      return zoomable;
   }

   public void setZoomable(boolean zoomable)
   {
      this.zoomable = zoomable;
   }

   public WebView getWebView()
   {
      return webView;
   }

   public static void openUrl(final MainActivity mainActivity, String title, final String urlToOpen)
   {
      openUrl(mainActivity, title, urlToOpen, true);
   }
   /**
    * Does nothing when the network check fails. If the organization's app settings send all links
    * to the browser, the user must confirm in a dialog before an ACTION_VIEW intent opens
    * urlToOpen; otherwise WebService opens it in the app with title and tryShowInApp passed
    * through.
    */
   public static void openUrl(final MainActivity mainActivity, String title, final String urlToOpen, boolean tryShowInApp)
   {
      // check network
      if (! NetworkCheckerService_.getInstance_(mainActivity).checkNetworkAndShowToast())
      {
         return;
      }

      boolean openAllInBrowser = OrganizationManager_.getInstance_(mainActivity).getAppSettings().isOpenAllLinksInBrowser();

      if (openAllInBrowser)
      {
         AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
         builder.setTitle(R.string.Leave_App);
         builder.setMessage(R.string.Opening_External_Browser);
         builder.setPositiveButton(R.string.Open, new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
               mainActivity.startActivity(intent);
            }
         });
         builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               dialog.cancel();
            }
         });
         builder.show();
      }
      else
      {
         // open web fragment
         WebService_.getInstance_(mainActivity).openUrlInApp(urlToOpen, title, tryShowInApp);
      }
   }

   public String getUrl()
   {
      return url;
   }

   public void setUrl(String value)
   {
      url = value;

      // add a scheme if the url has none
      if (url != null && (!url.startsWith("http://")) && !url.startsWith("https://"))
      {
         url = "http://" + url;
      }
   }

   /**
    * Locks the activity back to portrait, undoing the free rotation allowed in onResume.
    */
   @Override
   public void onPause()
   {
      webView.onPause();
      mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      super.onPause();
   }

   @Override
   public void onResume()
   {
      super.onResume();

      // allow rotation while the web view is shown
      mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

      webView.onResume();
   }

   /**
    * Skipped while paused. All settings and both clients are installed before handleUrl(url), so
    * the first page load already uses them.
    */
   @AfterViews
   protected void afterViewsWebFragment()
   {
      if (paused)
      {
         return;
      }

      // show title in toolbar
      setToolBarTitle(getTitle());

      // enable javascript
      webView.getSettings().setJavaScriptEnabled(true);

      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setUseWideViewPort(zoomable);
      webView.getSettings().setBuiltInZoomControls(zoomable);

      webView.getSettings().setDomStorageEnabled(true);

      // Enable zooming as needed
      webView.getSettings().setSupportZoom(zoomable);


      // Mixed-content mode exists only from API 21; compatibility mode lets a secure page load
      // some insecure content.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      }

      // Returning true from shouldOverrideUrlLoading cancels the WebView's own navigation, so this
      // code decides how the URL is handled.
      webView.setWebViewClient(new WebViewClient()
      {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url)
         {
            // Checks run in a fixed order: null, mailto, tel, invalid URL, viewer URL, then the
            // rest. Mail links become an email intent, and phone links a call with "tel:"
            // stripped. Invalid URLs are swallowed. Viewer URLs return false so the WebView loads
            // them itself. Every other URL goes through handleUrl, so the PDF check also applies
            // to links clicked in the page.
            if (url == null)
            {
               return true;
            }

            // Matches only URLs that use the mailto scheme.
            if (url != null && MailTo.isMailTo(url))
            {
               MailTo mt = MailTo.parse(url);

               Intent i = Utils.getEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());

               startActivity(i);
               return true;
            }

            if (url != null && url.contains("tel:"))
            {
               String telNumber = url.replace("tel:", "");

               Utils.callNumber(mainActivity, telNumber);

               return true;
            }
            if (! StringUtils.isValidURL(url))
            {
               return true;
            }

            if (url.startsWith(GOOGLE_DRIVE_URL))
               return false;

            handleUrl(url);

            return true;
         }

         // Same checks as the string variant, for API 24 and later, where the URL comes from the
         // request object.
         @TargetApi(Build.VERSION_CODES.N)
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
         {
            if (request == null)
            {
               return true;
            }

            String url = request.getUrl().toString();

            if (url == null)
            {
               return true;
            }

            if (url != null && MailTo.isMailTo(url))
            {
               MailTo mt = MailTo.parse(url);

               Intent i = Utils.getEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());

               startActivity(i);
               return true;
            }

            if (url != null && url.contains("tel:"))
            {
               String telNumber = url.replace("tel:", "");

               Utils.callNumber(mainActivity, telNumber);

               return true;
            }
            if (! StringUtils.isValidURL(url))
            {
               return true;
            }

            if (url.startsWith(GOOGLE_DRIVE_URL))
               return false;

            handleUrl(url);

            return true;
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon)
         {
            super.onPageStarted(view, url, favicon);
            // Starting from zero on each page lets onPageFinished judge only that page's resource
            // count.
            resourceCounter = 0;
            ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
         }

         @Override
         public void onPageFinished(WebView view, String url)
         {
            super.onPageFinished(view, url);
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);

            // reload the Google Drive viewer if it loaded hardly any resources
            if (resourceCounter <= 1 && url != null && url.startsWith(GOOGLE_DRIVE_URL))
            {
               loadUrl(url);
            }
            // Only a visible view updates the toolbar, and only with a non-empty title.
            if (dynamicTitle && view.isShown())
            {
               String title = view.getTitle();
               if (!StringUtils.isNullOrEmpty(title))
               {
                  setToolBarTitle(title);
               }
            }
         }

         @Override
         public void onLoadResource(WebView view, String url)
         {
            super.onLoadResource(view, url);
            resourceCounter++;
         }
      });

      // Kept in a field so onActivityResult and onRequestPermissionsResult can forward results to
      // it.
      webChromeClient = new FileUploadWebChromeClient(this);

      webView.setWebChromeClient(webChromeClient);


      // hide the on-screen zoom controls
      webView.getSettings().setDisplayZoomControls(false);

      // url may still be null or empty here, in which case handleUrl returns without loading
      // anything.
      handleUrl(url);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Only FILE_CHOOSER_RESULT_CODE is forwarded to the file-upload client.
      if (requestCode == FileUploadWebChromeClient.FILE_CHOOSER_RESULT_CODE)
      {
         // The client exists only after the views have been set up, so earlier results are
         // ignored.
         if (webChromeClient != null)
         {
            webChromeClient.handleFileSelection(resultCode, data);
         }
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
   {
      if (requestCode == FileUploadWebChromeClient.READ_EXTERNAL_STORAGE_REQUEST_CODE)
      {
         // Only the first entry of grantResults is checked; on grant the client's
         // openFileChooserCall is invoked, and on denial nothing happens here.
         if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
         {
            if (webChromeClient != null)
            {
               webChromeClient.openFileChooserCall();
            }
         }
      }
   }

   /**
    * Runs off the UI thread, so a blocking HEAD request is allowed. A cache hit decides at once.
    * Otherwise the Content-Type of the response decides, and the entry is cached so later visits
    * skip the request. Every path that loads anything ends in loadUrl.
    */
   @Background
   @SuppressWarnings("ConstantConditions")
   protected void handleUrl(final String url)
   {
      // handle url on background thread, to allow network operations

      if (StringUtils.isNullOrEmpty(url))
      {
         return;
      }

      // check cache
      final UrlCache urlCache = preferencesManager.getUrlCache(url);

      if (urlCache != null)
      {
         // known link
         if (urlCache.isPdf())
         {
            // Cached PDFs load the resolved URL, encoded as the viewer's url parameter, 100 ms
            // later on the main looper.
            handler.postDelayed(new Runnable()
            {
               @Override
               public void run()
               {
                  loadUrl(GOOGLE_DRIVE_URL + Uri.encode(urlCache.getResolvedUrl()));
               }
            }, 100);
         }
         else
         {
            loadUrl(urlCache.getResolvedUrl());
         }

         return;
      }

      // check headers
      final UrlCache newUrlCache = new UrlCache();
      // A new entry starts with the resolved URL equal to the original; only the content type is
      // filled in below.
      newUrlCache.setOriginalUrl(url);
      newUrlCache.setResolvedUrl(url);

      ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

      Request request = new Request.Builder()
            .url(url)
            .head()
            .build();

      Response response = null;
      // A network error leaves response null, which falls through to caching the entry and loading
      // the URL directly.
      try
      {
         response = okHttpClient.newCall(request).execute();
      }
      catch (IOException e)
      {
         e.printStackTrace();// network error
      }

      // check result
      if (response != null && response.isSuccessful())
      {
         String contentType = response.header("Content-Type");
         newUrlCache.setContentType(contentType);
         preferencesManager.addOrUpdateUrlCache(newUrlCache);

         // Example: Content-Type exactly "application/pdf" loads the viewer prefix plus the
         // encoded URL; a value with parameters such as "application/pdf; charset=binary" fails
         // equals and loads directly.
         if ("application/pdf".equals(contentType))
         {
            handler.postDelayed(new Runnable()
            {
               @Override
               public void run()
               {
                  loadUrl(GOOGLE_DRIVE_URL + Uri.encode(url));
               }
            }, 100);
            return;
         }
      }

      // store in cache and continue
      preferencesManager.addOrUpdateUrlCache(newUrlCache);

      // default
      loadUrl(url);
   }

   @UiThread
   protected void loadUrl(String url)
   {
      // Loads are dropped while paused. webView is cleared when the fragment's view is destroyed,
      // so a late load is ignored.
      if (paused)
      {
         return;
      }

      if (webView != null)
      {
         webView.loadUrl(url);
      }
   }
}
