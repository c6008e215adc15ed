/*
 * Wires ChangePasswordFragment into the fragment lifecycle. onCreate injects the service beans and
 * onCreateView inflates the layout. onViewCreated raises a view-changed notice, and its handler
 * binds the four views, attaches the button click and runs the after-views theming. changePassword
 * is overridden to run the parent's logic on a background executor, onDestroyView drops the view
 * references, and instances are made through builder().
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePasswordFragment_
    extends ChangePasswordFragment
    implements HasViews, OnViewChangedListener
{


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in so that init_ registers this object with it,
        // then the previous notifier is restored once creation ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the layout is inflated or after the view is destroyed, so lookups at
        // those times yield null fields.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it supplies one; otherwise the annotated layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_change_password, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References to the destroyed views are cleared so the fragment does not keep them alive
        // after its view is gone.
        contentView_ = null;
        info = null;
        password = null;
        confirmPassword = null;
        changePasswordButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service bean is obtained with the hosting activity as its context.
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, after the base class has
        // handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChangePasswordFragment_.FragmentBuilder_ builder() {
        return new ChangePasswordFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        info = ((TextView) hasViews.internalFindViewById(R.id.changePasswordInfo));
        password = ((AppCompatEditText) hasViews.internalFindViewById(R.id.changePasswordPassword));
        confirmPassword = ((AppCompatEditText) hasViews.internalFindViewById(R.id.changePasswordConfirmPassword));
        changePasswordButton = ((Button) hasViews.internalFindViewById(R.id.changePasswordButton));
        View view_changePasswordButton = hasViews.internalFindViewById(R.id.changePasswordButton);
        // The click listener is attached only when the button exists in the inflated layout.
        if (view_changePasswordButton!= null) {
            view_changePasswordButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    changePasswordClick();
                }

            }
            );
        }
        // Theming runs last, once every view field is bound.
        changePasswordFragmentAfterViews();
    }

    @Override
    protected void changePassword() {
        // The parent method runs off the main thread, and any Throwable it raises is passed to the
        // default uncaught exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ChangePasswordFragment_.super.changePassword();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChangePasswordFragment_.FragmentBuilder_, ChangePasswordFragment>
    {


        @Override
        public ChangePasswordFragment build() {
            // Builds the subclass rather than the base class so that injection and view binding
            // take place, and passes on the arguments gathered by the builder.
            ChangePasswordFragment_ fragment_ = new ChangePasswordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
