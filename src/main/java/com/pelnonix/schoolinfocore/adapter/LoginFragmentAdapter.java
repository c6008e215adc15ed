/*
 * Pager adapter for the four login screens: main login, registration, password change and Clever
 * login. Each page fragment is built once, when the adapter is created, and the same instance is
 * returned for its position every time. The PAGE_ constants give the positions that callers use to
 * switch pages.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnonix.schoolinfocore.fragment.login.ChangePasswordFragment;
import com.pelnonix.schoolinfocore.fragment.login.ChangePasswordFragment_;
import com.pelnonix.schoolinfocore.fragment.login.CleverLoginFragment;
import com.pelnonix.schoolinfocore.fragment.login.CleverLoginFragment_;
import com.pelnonix.schoolinfocore.fragment.login.LoginMainFragment;
import com.pelnonix.schoolinfocore.fragment.login.LoginMainFragment_;
import com.pelnonix.schoolinfocore.fragment.login.RegisterFragment;
import com.pelnonix.schoolinfocore.fragment.login.RegisterFragment_;

public class LoginFragmentAdapter extends FragmentPagerAdapter {
    public LoginFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Field initializers run after the super(fragmentManager) call, so all four fragments exist
     * before getItem can be asked for one.
     */
    private LoginMainFragment loginMainFragment = LoginMainFragment_.builder().build();
    private RegisterFragment registerFragment = RegisterFragment_.builder().build();
    private ChangePasswordFragment changePasswordFragment = ChangePasswordFragment_.builder().build();
    private CleverLoginFragment cleverLoginFragment = CleverLoginFragment_.builder().build();

    /**
     * Must equal the number of positions getItem handles, 0 to 3 here.
     */
    public static final int PAGE_COUNT = 4;
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_REGISTER = 1;
    public static final int PAGE_CHANGE_PASSWORD = 2;
    public static final int PAGE_CLEVER_LOGIN = 3;

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case PAGE_MAIN:
                return loginMainFragment;
            case PAGE_REGISTER:
                return registerFragment;
			case PAGE_CHANGE_PASSWORD:
				return changePasswordFragment;
			case PAGE_CLEVER_LOGIN:
				return cleverLoginFragment;
        }
        // Reached only for a position outside 0 to 3.
        return null;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
