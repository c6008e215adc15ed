/*
 * Shows a PDF fetched from the pdfUrl argument. After the views are bound it sets the activity
 * title when one is given and starts downloadPdf. downloadPdf shows the shared progress indicator,
 * fetches the file with OkHttp and hands the bytes to loadPdf, whose load-complete callback hides
 * the indicator. A missing URL, an unsuccessful response, a request exception or a PDF load error
 * all go to handleError, which shows a toast, hides the progress and navigates back. mainActivity
 * is set in onAttach and is used by the after-views hook.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pdf_viewer)
public class PDFViewerFragment extends Fragment {
    @ViewById(R.id.pdfView)
    protected PDFView pdfView;
    @FragmentArg
    protected String pdfUrl;
    @FragmentArg
    protected String title;
    @Bean
    protected Toaster toaster;

    private MainActivity mainActivity;
    /**
     * One client per fragment instance, built with default settings.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

    @AfterViews
    protected void afterViewsPDFViewerFragment() {
        // With no URL there is nothing to fetch, so the error path shows its toast and navigates
        // back at once.
        if (StringUtils.isNullOrEmpty(pdfUrl)) {
            handleError(null);
            return;
        }

        // Dereferences mainActivity, so it relies on onAttach having run before the views are
        // bound.
        if (!StringUtils.isNullOrEmpty(title))
            mainActivity.setTitle(title);

        downloadPdf();
    }

    @Background
    protected void downloadPdf() {
        // Shown before the request starts; it is hidden either by the load callback in loadPdf or
        // by handleError.
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        Response response;
        try {
            Request request = new Request.Builder().url(pdfUrl).build();
            // execute() blocks until the response arrives, which is why this method is marked
            // @Background.
            response = okHttpClient.newCall(request).execute();
            // A non-success status such as 404 skips loading and calls handleError with no
            // throwable; on success the whole body is read into memory as one byte array.
            if (response != null && response.isSuccessful()) {
                loadPdf(response.body().bytes());
            } else
                handleError(null);

        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            handleError(e);
        }
    }

    @UiThread
    protected void loadPdf(byte[] bytes) {
        // Opens at the first page with vertical swiping and double-tap zoom; the load-complete
        // listener is the only place the progress is hidden on success.
        pdfView.fromBytes(bytes)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        handleError(t);
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
                    }
                })
                .load();
    }

    @UiThread
    protected void handleError(Throwable t) {
        // t is null for the missing-URL and bad-response cases, so a stack trace is printed only
        // for real exceptions.
        if (t != null) {
            t.printStackTrace();
        }
        toaster.showToast(R.string.something_went_wrong_try_again);
        // If the fragment is not attached, only the toast appears and no navigation happens.
        if (mainActivity != null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            mainActivity.onBackPressed();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        mainActivity = (MainActivity) activity;
    }
}
