/*
 * Subclass of ContentFragmentBase that reads the title argument in onCreate and calls
 * afterViewsContentFragmentBase once the view is created, so the toolbar shows that title; its
 * builder attaches the title to a new instance.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentFragmentBase_ extends ContentFragmentBase implements HasViews, OnViewChangedListener
{
    public static final String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so init_ registers with it, then restores the previous
        // notifier after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is set here, so the view is whatever the parent's onCreateView returns,
        // possibly null; internalFindViewById then returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read during onCreate, so title is already set by the time onViewChanged
        // uses it.
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContentFragmentBase_.FragmentBuilder_ builder() {
        return new ContentFragmentBase_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No widgets are bound here; only the title hook runs.
        afterViewsContentFragmentBase();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without a title key the field keeps its existing value, and
            // afterViewsContentFragmentBase skips the toolbar when that value is null or empty.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContentFragmentBase_.FragmentBuilder_, ContentFragmentBase>
    {


        @Override
        public ContentFragmentBase build() {
            ContentFragmentBase_ fragment_ = new ContentFragmentBase_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContentFragmentBase_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
