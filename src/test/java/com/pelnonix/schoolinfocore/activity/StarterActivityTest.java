/*
 * Checks where the launcher leads in two configurations. A standalone school must reach its home
 * text. A multi-site app with OrgId 0, whose first district has quick setup turned off, must open
 * that district's school list instead of the setup.
 */
package com.pelnonix.schoolinfocore.activity;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;

import org.junit.Test;

/**
 * The launcher hands on to the screen each deployment configuration starts with. The other
 * branches (portal finder, required sign-in, district quick setup, video tour) start the tests of
 * the screens they open: PortalTest, LoginTest, DistrictTest, VideoTourTest.
 */
public class StarterActivityTest extends AppTest {

    @Test
    public void standaloneSchoolOpensItsHomeScreen() {
        launchHome();
        find("Today is an A day");
    }

    @Test
    public void districtWithoutQuickSetupOpensItsSchoolList() throws Exception {
        // The setup object is changed inside the server's shared data, so the finally block turns
        // quick setup back on for other tests even when this one fails.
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
}
