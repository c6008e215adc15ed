package com.pelnonix.schoolinfocore.activity;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.fragment.HomeFragment;

import org.junit.Test;

/**
 * J01: the launcher hands on to the screen each deployment configuration starts with.
 */
public class StarterActivityTest extends AppTest {

    @Test
    public void standaloneSchoolOpensItsHomeScreen() {
        launchTo(MainActivity_.class);
        waitForFragment(HomeFragment.class);
        find("Today is an A day");
    }

    @Test
    public void portalWithoutSavedSchoolOpensTheSchoolFinder() throws Exception {
        metaData("AppType", "portal");
        launchTo(PortalAppActivity_.class);
    }

    @Test
    public void requiredLoginWithoutSignInOpensLogin() throws Exception {
        metaData("LoginType", "required");
        launchTo(LoginActivity_.class);
    }

    @Test
    public void districtFirstLaunchOpensQuickSetup() throws Exception {
        metaData("AppType", "multi-site");
        metaData("OrgId", 0);
        launchTo(DistrictSetupActivity_.class);
    }

    @Test
    public void districtWithoutQuickSetupOpensItsSchoolList() throws Exception {
        JsonObject setup = server.api().data().getAsJsonArray("districts").get(0).getAsJsonObject().getAsJsonObject("setup");
        setup.addProperty("enableQuickSetup", false);
        try {
            metaData("AppType", "multi-site");
            metaData("OrgId", 0);
            launchTo(DistrictOrganizationsActivity_.class);
            find("Middle schools");
        } finally {
            setup.addProperty("enableQuickSetup", true);
        }
    }

    @Test
    public void videoTourComesFirst() throws Exception {
        metaData("VideoTourEnabled", true);
        launchTo(VideoTourActivity_.class);
    }
}
