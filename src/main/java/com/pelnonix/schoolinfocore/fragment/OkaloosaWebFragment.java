/*
 * Web page fragment for a student's portal page that adds its own toolbar menu, with icons set by
 * AppThemeService.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.view.Menu;
import android.view.MenuInflater;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;

@EFragment(value = R.layout.fragment_web)
public class OkaloosaWebFragment extends WebFragment {

    @Bean
    protected AppThemeService appThemeService;

    /**
     * The students action goes back through the activity's back handling, returning to the screen
     * shown before this page, such as the student list.
     */
    @OptionsItem(value = R.id.actionStudens)
    protected void actionStudentsSelected() {
        mainActivity.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.okaloosa_my_grades_web, menu);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

}
