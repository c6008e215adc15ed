/*
 * Checks the grades screen's student list against the district parent portal answered by the test
 * server. Students are added through the add dialog with an id and PIN, listed, and opened into a
 * web view whose last loaded URL carries both. A wrong PIN shows the portal's message and adds
 * nobody. With exactly one student, the menu entry opens that student's page straight away.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;

import org.junit.Test;

/**
 * My Grades, students signed in with their PINs at the district's parent portal
 * (https://portal.district.example, answered by the stand-in server).
 */
public class MyGradesTest extends AppTest {

    @Test
    public void studentsAreListedAndOpenTheirGradesPage() {
        openMyGrades();
        addStudent("654321", "4321");
        find("John Smith");
        addStudent("123456", "1234");
        find("Jane Doe");
        find("John Smith");

        click("John Smith");
        // Tapping a row loads that row's id and PIN, not those of the student added last.
        assertTrue(gradesPage().endsWith("&stdt=654321&pin=4321"));
        find("John Smith");
    }

    @Test
    public void wrongPinShowsTheMessageAndOneStudentOpensStraightAway() {
        openMyGrades();
        addStudent("123456", "9999");
        find("Invalid student ID or PIN.");
        click("OK");
        assertFalse(shows("Jane Doe"));

        addStudent("123456", "1234");
        find("Jane Doe");
        // With a single student the menu entry skips the list and loads the page at once.
        openMenu("My grades");
        assertTrue(gradesPage().endsWith("&stdt=123456&pin=1234"));
    }

    private void openMyGrades() {
        openFromMenu("My grades");
        waitForFragment(OkaloosaMyGradesFragment.class);
        // the portal answered its status check
        find("No students added yet.");
    }

    private void addStudent(String id, String pin) {
        shadowOf(activity()).clickMenuItem(R.id.actionStudentAdd);
        find("New Student");
        type(R.id.okaloosaStudentId, id);
        type(R.id.okaloosaPin, pin);
        click("Add");
    }

    /** The portal page the grades screen loads, once it is loaded. */
    private String gradesPage() {
        waitForFragment(OkaloosaWebFragment.class);
        WebView page = activity().findViewById(R.id.webView);
        // The shadow keeps the last URL given to the web view; it is null until the fragment loads
        // one.
        waitUntil("the grades page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the fixed start is checked here; the random key after it changes per load, so
        // callers check only the URL's end.
        assertTrue(url, url.startsWith("https://portal.district.example/parentportal/PP903.pgm?task=dspstdts&os=android&randKey="));
        return url;
    }
}
