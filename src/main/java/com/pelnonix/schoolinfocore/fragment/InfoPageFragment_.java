/*
 * Wires InfoPageFragment into the fragment lifecycle. onCreate reads the title and infoPageId
 * arguments and takes the service instances from the activity, and onViewCreated binds the web
 * view, then runs the base after-views hook before the info page one. createHtml is rerouted to a
 * background executor and loadInfoPageToWebView to the UI thread, so the wrap-then-load chain
 * moves off the UI thread and back again. FragmentBuilder_ packs the arguments into the Bundle
 * that onCreate reads.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.web.WebService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoPageFragment_
    extends InfoPageFragment
    implements HasViews, OnViewChangedListener
{

    public final static String INFO_PAGE_ID_ARG = "infoPageId";
    public final static String TITLE_ARG = "title";
    private View contentView_;
    /**
     * This notifier is installed as the current one only during onCreate, so the registration in
     * init_ lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in before init_ and restored after super.onCreate, so fragments created later
        // register with their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, and lookups then
        // return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching, because the fragment manager adds the view to the
            // container.
            contentView_ = inflater.inflate(R.layout.fragment_info_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The web view reference is dropped along with the view, so the fragment does not keep it
        // alive.
        infoPageWebView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The services are obtained through getActivity(), which requires the fragment to be
        // attached; during onCreate it is.
        injectFragmentArguments_();
        contentManager = ContentManager_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        webService = WebService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        infoPageWebView = ((WebView) hasViews.internalFindViewById(R.id.infoPageWebView));
        // Base setup runs first, then the info page hook, which calls setInfoPage.
        afterViewsContentFragmentBase();
        infoPageFragmentAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("infoPageId")) {
                // The builder stores the id with putInt; if the key is absent, infoPageId keeps
                // its default of 0.
                infoPageId = args.getInt("infoPageId");
            }
        }
    }

    /**
     * Posts the inherited load to the UI thread; the inherited body checks paused only when it
     * actually runs.
     */
    @Override
    protected void loadInfoPageToWebView(final String wrappedHtmlContent) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InfoPageFragment_.super.loadInfoPageToWebView(wrappedHtmlContent);
            }
        }, 0L);
    }

    /**
     * Runs the wrapping off the UI thread, and any Throwable goes to the default
     * uncaught-exception handler.
     */
    @Override
    protected void createHtml(final String htmlContent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    InfoPageFragment_.super.createHtml(htmlContent);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Builds an InfoPageFragment_ so the wiring above runs; for example,
     * builder().infoPageId(7).build() stores 7 under "infoPageId", and onCreate reads it back into
     * infoPageId.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, InfoPageFragment>
    {


        @Override
        public InfoPageFragment build() {
            InfoPageFragment_ fragment_ = new InfoPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

        public FragmentBuilder_ infoPageId(int infoPageId) {
            args.putInt("infoPageId", infoPageId);
            return this;
        }

    }

}
