/*
 * Lists the hall passes handed in through setHallPasses in a RecyclerView backed by
 * HallPassAdapter, with a theme-coloured back button that navigates back through the activity. The
 * list is pushed to the adapter only once, in the after-views hook, so it must be set before the
 * view is created.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.HallPassAdapter;
import com.pelnonix.schoolinfocore.model.dto.HallPass;
import com.pelnonix.schoolinfocore.service.AppThemeService;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pending_hall_passes)
public class PendingHallPassesFragment extends ContentFragmentBase {
    @Bean
    protected HallPassAdapter hallPassAdapter;

    @Bean
    protected AppThemeService appThemeService;

    @ViewById(R.id.dialogPendingHallPassesListView)
    protected RecyclerView hallPassListView;

    @ViewById(R.id.dialogPendingHallPassesBackButton)
    protected Button backButton;

    private List<HallPass> hallPasses;

    /**
     * Calling this after the views are bound has no effect on what is shown, because only the
     * after-views hook passes the list to the adapter.
     */
    public void setHallPasses(List<HallPass> hallPasses) {
        this.hallPasses = hallPasses;
    }

    @Click(R.id.dialogPendingHallPassesBackButton)
    protected void onBackClick() {
        mainActivity.onBackPressed();
    }

    @AfterViews
    protected void afterViewsPendingHallPassesFragment() {
        appThemeService.setTextColor(backButton);

        hallPassAdapter.initAdapter(hallPassListView);
        // A null list leaves the adapter initialised but empty.
        if (hallPasses != null)
            hallPassAdapter.setItems(hallPasses);
    }
}
