/*
 * Extends the PDF viewer with its lifecycle wiring. onCreate registers for view-change callbacks,
 * reads the pdfUrl and title arguments and fetches the Toaster singleton. When the view exists,
 * onViewChanged binds pdfView and runs the after-views hook, which starts the download. The
 * overrides of downloadPdf, loadPdf and handleError run the base bodies on a background thread or
 * the UI thread, so the base class's direct calls between these methods switch threads. The nested
 * builder writes both arguments into the bundle that injection reads back.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PDFViewerFragment_ extends PDFViewerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must match between the builder setters and injectFragmentArguments_, or the
     * arguments are silently dropped.
     */
    public final static String PDF_URL_ARG = "pdfUrl";
    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to this fragment's notifier only while it is swapped in; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null once the view is gone, so a late lookup returns null instead of a stale view.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_pdf_viewer is inflated only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing pdfView here means any code that runs after the view is destroyed sees null
        // instead of a dead view.
        super.onDestroyView();
        contentView_ = null;
        pdfView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before the superclass onCreate runs, so pdfUrl and title are
        // already set when the views are bound.
        injectFragmentArguments_();
        toaster = Toaster_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PDFViewerFragment_ .FragmentBuilder_ builder() {
        return new PDFViewerFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // pdfView must be bound first because the hook can go on to loadPdf, which uses it.
        pdfView = hasViews.internalFindViewById(R.id.pdfView);
        afterViewsPDFViewerFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Each key is read only if present; an absent pdfUrl stays null, and the base class
            // then takes its error path.
            if (args.containsKey(PDF_URL_ARG)) {
                pdfUrl = args.getString(PDF_URL_ARG);
            }
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void loadPdf(final byte[] bytes) {
        // loadPdf is reached from the background download, so it is posted to the UI thread before
        // touching pdfView.
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                PDFViewerFragment_ .super.loadPdf(bytes);
            }

        }
        , 0L);
    }

    @Override
    protected void handleError(final Throwable t) {
        // handleError is called from the background download, from the PDF error listener and from
        // the after-views hook; posting makes the toast and back navigation run later on the UI
        // thread in every case.
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                PDFViewerFragment_ .super.handleError(t);
            }

        }
        , 0L);
    }

    @Override
    protected void downloadPdf() {
        // Runs the blocking network fetch off the UI thread, so this call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){

            @Override
            public void execute() {
                try {
                    PDFViewerFragment_ .super.downloadPdf();
                } catch (Throwable e) {
                    // Exceptions not caught inside downloadPdf, such as a failure while reading
                    // the body, reach the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PDFViewerFragment_ .FragmentBuilder_, PDFViewerFragment>
    {


        @Override
        public PDFViewerFragment build() {
            // build always returns the wiring subclass so that binding, injection and threading
            // take effect.
            PDFViewerFragment_ fragment_ = new PDFViewerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return the builder, so calls chain, for example
         * builder().pdfUrl(url).title(name).build().
         */
        public PDFViewerFragment_ .FragmentBuilder_ pdfUrl(String pdfUrl) {
            args.putString(PDF_URL_ARG, pdfUrl);
            return this;
        }

        public PDFViewerFragment_ .FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
