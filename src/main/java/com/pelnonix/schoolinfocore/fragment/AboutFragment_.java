/*
 * Wires AboutFragment into the AndroidAnnotations runtime. During onCreate it injects the services
 * and the title argument while its own OnViewChangedNotifier is installed, which registers the
 * fragment as a view listener. onCreateView supplies the layout, onViewCreated fires that
 * notifier, and onViewChanged then looks up every injected view, binds the four button click
 * listeners and runs the base and about after-views methods in that order. onDestroyView clears
 * the view references, and menu dispatch maps the share item to actionShareEmailSelected.
 * Instances come from builder(), which stores the optional title in the arguments.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({
    "unused",
    "ConstantConditions"
})
public final class AboutFragment_
    extends AboutFragment
    implements HasViews, OnViewChangedListener
{

    // Argument key under which the builder stores the title and from which
    // injectFragmentArguments_ reads it back.
    public static final String TITLE_ARG = "title";
    // Root view from onCreateView; it is null before creation and after onDestroyView, and
    // internalFindViewById returns null in those states.
    private View contentView_;
    // Per-fragment notifier; registering with it during onCreate is what later makes onViewCreated
    // reach onViewChanged.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Installs this fragment's notifier while beans and arguments are
     * injected, then restores the previous one.
     * 
     * @param savedInstanceState
     *     If the Fragment is been restarted from a previous state, it will
     *     contain this state into this Bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only around init_ and super.onCreate, so the registration
        // in init_ lands on this fragment's notifier, and the previous notifier is restored
        // afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the services and the title are set when the base
        // class's creation logic runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, which is why each click-binding block in
        // onViewChanged checks for null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    /**
     * Uses the view created by the superclass if there is one, otherwise
     * inflates the fragment layout.
     * 
     * @param inflater
     *     the layout inflater which creates the view hierarchy
     * @param container
     *     the container
     * @param savedInstanceState
     *     the serialized activity state
     * @return the root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflate the layout for this fragment if it has not been created yet.
            contentView_ = inflater.inflate(R.layout.fragment_about, container, false);
        }
        return contentView_;
    }

    /**
     * Drops the references to the destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        aboutFragmentContainer = null;
        aboutBottomBar = null;
        aboutButtonEmail = null;
        aboutButtonFacebook = null;
        aboutButtonTwitter = null;
        aboutButtonPhone = null;
        aboutWebView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to this
        // fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each service is fetched through its getInstance_ with the host activity, which is
        // attached by the time onCreate runs.
        restService = RestService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        // Without this the fragment would not receive onCreateOptionsMenu or menu selections.
        setHasOptionsMenu(true);
    }

    /**
     * Notifies the listeners once the view hierarchy exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the registered listener, this fragment, now that the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    // For example, builder().title(t).build() returns an AboutFragment_ whose title field is
    // filled from the arguments during onCreate.
    public static AboutFragment_.FragmentBuilder_ builder() {
        return new AboutFragment_.FragmentBuilder_();
    }

    /**
     * Binds the injected views and click listeners, then runs the
     * {@link org.androidannotations.annotations.AfterViews} methods.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        aboutFragmentContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.aboutFragmentContainer));
        aboutBottomBar = ((LinearLayout) hasViews.internalFindViewById(R.id.aboutBottomBar));
        aboutButtonEmail = ((ImageButton) hasViews.internalFindViewById(R.id.aboutButtonEmail));
        aboutButtonFacebook = ((ImageButton) hasViews.internalFindViewById(R.id.aboutButtonFacebook));
        aboutButtonTwitter = ((ImageButton) hasViews.internalFindViewById(R.id.aboutButtonTwitter));
        aboutButtonPhone = ((ImageButton) hasViews.internalFindViewById(R.id.aboutButtonPhone));
        aboutWebView = ((WebView) hasViews.internalFindViewById(R.id.aboutWebView));
        {
            // A click listener is attached only when the button exists in the layout, and each
            // listener forwards to the matching @Click method.
            View view = hasViews.internalFindViewById(R.id.aboutButtonPhone);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        aboutButtonPhoneClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.aboutButtonEmail);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        aboutButtonEmailClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.aboutButtonFacebook);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        aboutButtonFacebookClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.aboutButtonTwitter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        aboutButtonTwitterClick();
                    }

                }
                );
            }
        }
        // The base class's after-views step runs before the about setup.
        afterViewsContentFragmentBase();
        afterViewsAboutFragment();
    }

    @SuppressWarnings("static-access")
    private void injectFragmentArguments_() {
        // With no arguments, or no title key, the title field keeps its existing value.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Looked up before AboutFragment.onCreateOptionsMenu inflates the menu, so the handle that
        // remains is the one set there after inflation.
        actionShareEmail = menu.findItem(R.id.actionShareEmail);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Only the share item is handled here; every other item goes to the superclass.
        if (itemId_ == R.id.actionShareEmail) {
            actionShareEmailSelected();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AboutFragment>
    {


        @Override
        public AboutFragment build() {
            // The builder's arguments are attached before the fragment is returned, so they are in
            // place when onCreate injects them.
            AboutFragment_ fragment_ = new AboutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
