/*
 * Lists the available languages and switches the app's translation language when one is tapped. A
 * tap locks further selection, disables the menu and hides the list. Picking the language already
 * saved simply opens the home screen; otherwise changeLanguage runs in the background, saves the
 * new code, clears the content cache and restarts startup for the current organization. If the
 * network check fails, it hides progress, unlocks selection, posts the end event and goes back.
 * onChangeLanguageDone finishes the activity and starts it again with the same intent.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LanguagesAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.LanguageSelectionEndedEvent;
import com.pelnonix.schoolinfocore.event.LanguageSelectionStartedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_generic_list)
public class LanguagesFragment extends ContentFragmentBase {

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected LanguagesAdapter languagesAdapter;

    @Bean
    protected ContentRepository contentRepository;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected StartupService startupService;

    @Bean
    protected Toaster toaster;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Set to false on a tap and set back to true only on the offline path of changeLanguage. It is
     * atomic because the UI thread and the background thread both touch it.
     */
    private AtomicBoolean canSelectLanguage = new AtomicBoolean(true);

    @AfterViews
    protected void afterViewsLanguagesFragment() {
        // Pull-to-refresh is switched off for this list.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);

        languagesAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                if(!canSelectLanguage.get()) {
                    return;
                }
                mainActivity.disableMenu();
                canSelectLanguage.set(false);
                recyclerView.setEnabled(false);
                recyclerView.setVisibility(View.INVISIBLE);

                LanguageModel languageModel = (LanguageModel) model;
                String gTranCode = preferencesManager.getSelectedLanguageGTranCode();
                // If no code has been saved yet, gTranCode is null, so every choice goes through
                // changeLanguage.
                if(gTranCode != null && gTranCode.equals(languageModel.getGTranAbbreviation())) {
                    openFragment(HomeFragment_.builder().title(getString(R.string.Home)).build());
                } else {
                    changeLanguage(languageModel.getGTranAbbreviation());
                }
            }
        });
        languagesAdapter.initAdapter(recyclerView);
        languagesAdapter.notifyDataSetChanged();

        // Gives the list a white background at 70% opacity, so the content behind it shows through
        // partly.
        recyclerView.setBackgroundColor(Utils.getColorWithAlpha(Color.WHITE, 0.7f));
    }

    @Background
    protected void changeLanguage(String newCode) {
        Bus.post(new LanguageSelectionStartedEvent());
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        // Runs on a background thread through the subclass, so the network check, preference
        // write, cache deletion and startup all stay off the UI thread.
        if(networkCheckerService.checkNetworkAndShowToast()) {
            preferencesManager.setSelectedLanguageGTranCode(newCode);
            contentRepository.deleteAllContentCache();
            startupService.start(mainActivity, organizationManager.getCurrentOrgId());
        } else {
            // The offline path undoes the tap's progress indicator and selection lock, so the user
            // can pick again after going back.
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            canSelectLanguage.set(true);
            Bus.post(new LanguageSelectionEndedEvent());
            goBack();
        }
    }

    @UiThread
    protected void goBack() {
        mainActivity.onBackPressed();
    }

    @UiThread
    protected void onChangeLanguageDone() {
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        // The intent is captured before finish so the new start uses the same intent that launched
        // the current activity.
        Intent startActivityIntent = mainActivity.getIntent();
        mainActivity.finish();
        startActivity(startActivityIntent);
    }
}
