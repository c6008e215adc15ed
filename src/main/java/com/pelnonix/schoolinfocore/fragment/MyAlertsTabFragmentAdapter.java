/*
 * Pager adapter for the My Alerts screen. Page 0 is the alerts settings fragment, and page 1 is
 * the contact alerts fragment, which exists only while showContactsTab is true.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyAlertsTabFragmentAdapter extends FragmentPagerAdapter {
    private boolean showContactsTab;

    public void setShowContactsTab(boolean showContactsTab) {
        this.showContactsTab = showContactsTab;
    }

    public MyAlertsTabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0:
                return MyAlertsFragment_.builder().build();
            case 1:
                return MyContactAlertsFragment_.builder().build();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Example: false gives one page, so position 1 is never requested.
        return this.showContactsTab ? 2 : 1;
    }
}
