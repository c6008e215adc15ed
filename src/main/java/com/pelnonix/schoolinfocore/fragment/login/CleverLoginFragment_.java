/*
 * Wires CleverLoginFragment into the fragment lifecycle. onCreate injects the four service beans
 * and runs the after-inject step, and onCreateView inflates the layout. The view-changed notice
 * raised in onViewCreated binds the WebView and starts the after-views setup. goToCleverLogin is
 * posted to the main thread and login runs on a background executor, so the background login can
 * reload the page through the UI thread. onDestroyView clears the view references.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CleverLoginFragment_
    extends CleverLoginFragment
    implements HasViews, OnViewChangedListener
{


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier lets init_ register it as the listener, and the
        // previous notifier is restored once creation ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null when no content view exists, so a lookup before inflation or after destruction
        // returns null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_clever_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // After this, webView stays null until the view is recreated and onViewChanged binds it
        // again.
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        // Runs only after all four beans are set, which fixes redirectUrl before any view exists.
        afterInjectCleverLoginFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CleverLoginFragment_.FragmentBuilder_ builder() {
        return new CleverLoginFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.loginCleverWebView));
        // The WebView is bound before the after-views step, which configures it and loads the
        // login page.
        cleverLoginFragmentAfterViews();
    }

    @Override
    protected void goToCleverLogin() {
        // Posts the parent method to the main thread with no delay. WebView calls belong on the UI
        // thread, and the failure path of login calls this method from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CleverLoginFragment_.super.goToCleverLogin();
            }

        }
, 0);
    }

    @Override
    protected void login(final String cleverCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Exceptions from the parent's login go to the default uncaught exception
                    // handler rather than vanishing in the executor.
                    CleverLoginFragment_.super.login(cleverCode);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CleverLoginFragment_.FragmentBuilder_, CleverLoginFragment>
    {


        @Override
        public CleverLoginFragment build() {
            // Creates the subclass so that injection and binding happen, and passes along the
            // builder's arguments.
            CleverLoginFragment_ fragment_ = new CleverLoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
