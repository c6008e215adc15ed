/*
 * Drives the hall pass screen. The tests link a student card, fill in the form through dialogs and
 * enter the teacher's PIN, then check the countdown and the passes the server records. Dialogs
 * draw in their own windows, so inTopWindow and search look for fields and rows in the most recent
 * window instead of the activity's views. The PIN rule for issuing is a server setting that every
 * test resets afterwards.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Hall passes for the student linked on this device (or picked by a teacher), with the
 * teacher's PIN where the school asks for it.
 */
public class HallPassTest extends AppTest {

    /**
     * Runs after each test, even a failed one, so a test that turned the PIN rule on does not
     * leave it on for the next.
     */
    @After
    public void noPinForIssuing() {
        pinForIssuing(false);
    }

    private void pinForIssuing(boolean required) {
        // The flag is spliced into lenient JSON as the text "true" or "false" and sent as the app
        // settings to change.
        server.api().changeAppSettings(1, new JsonParser().parse("{hallPassSettings: {issueRequiresPin: " + required + "}}").getAsJsonObject());
    }

    /** Links this device to Emma Johnson's card on the Student ID screen (see StudentIdTest). */
    private void linkCard() {
        // Waiting for the barcode ensures the card is linked before the caller opens other
        // screens.
        openMenu("Student ID");
        find("Get My ID");
        type(R.id.studentIdStudentId, "100234");
        type(R.id.studentIdLastName, "Johnson");
        click("Get My ID");
        ImageView barcode = activity().findViewById(R.id.studentIdCardBarcode);
        waitUntil("the card's barcode", () -> barcode.getDrawable() != null);
    }

    /** Types into the text field of the dialog on top (the teacher's PIN) and confirms. */
    private void enterPin(String pin) {
        find("Teacher PIN");
        ((EditText) inTopWindow(null)).setText(pin);
        click("OK");
    }

    /** Picks a row of the list in the dialog on top (its filter field may show the same text). */
    private void pick(String row) {
        find(row);
        // A non-null text skips EditTexts, so the click lands on the list row and not on a filter
        // field that shows the same text.
        click(inTopWindow(row));
    }

    /** The first text field (text null) or list text showing this text in the top window. */
    private View inTopWindow(String text) {
        // The last window in the list is taken as the top one, which is the dialog opened most
        // recently.
        List<View> windows = windows();
        return search(windows.get(windows.size() - 1), text);
    }

    private static View search(View view, String text) {
        // A view matches when being an EditText equals asking with null. With null, any text field
        // matches. With a text, only a non-editable TextView whose text equals it exactly matches.
        if (view instanceof TextView && (view instanceof EditText) == (text == null)
                && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        // Searches depth first in child order and returns the first match, or null when no view in
        // the tree matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = search(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void fillIn(String teacher, String reason, String minutes) {
        View teachers = activity().findViewById(R.id.hallPassSelectTeacher);
        // The teacher picker is enabled only once the teachers have loaded.
        waitUntil("the teachers", teachers::isEnabled);
        click(teachers);
        pick(teacher);
        if (reason != null) {
            HallPassFragment form = (HallPassFragment) fragment();
            // The reasons load asynchronously. A null reason skips the reason dialog, which keeps
            // any reason typed into the other-reason field.
            waitUntil("the reasons", () -> form.reasons != null);
            click("Select Reason");
            pick(reason);
        }
        type(R.id.hallPassDuration, minutes);
        click("Issue Hall Pass");
    }

    /** Waits until the active pass counts down in this form. */
    private void waitForCountdown(String pattern) {
        // The countdown must both match the HH:MM:SS pattern and be visible, since the field may
        // hold text before it is shown.
        waitUntil("the countdown", () -> text(R.id.hallPassCountdown).matches(pattern) && shows(text(R.id.hallPassCountdown)));
    }

    private String text(int id) {
        return ((TextView) activity().findViewById(id)).getText().toString();
    }

    private JsonObject lastPass() {
        // The passes are listed in the order issued, so the last entry is the most recent pass.
        List<JsonObject> passes = server.api().hallPasses();
        return passes.get(passes.size() - 1);
    }

    @Test
    public void linkedStudentIssuesAPassThatCountsDownUntilCheckIn() {
        launchHome();
        linkCard();
        openMenu("Hall pass");
        waitForFragment(HallPassFragment.class);
        find("You have 3 hall passes remaining.");
        scrollTo(R.id.pendingHallPassesContainer);
        find("1:30 PM - Grace Okafor");
        scrollTo(R.id.hallPassSelectTeacher);

        fillIn("David Chen", "Restroom", "5");
        // A 5-minute pass shows 00:05:ss at the moment of issue and 00:04:ss once a second has
        // passed, hence the character class [45].
        waitForCountdown("00:0[45]:\\d\\d");
        assertEquals("Restroom", text(R.id.hallPassReasonForHallPass));
        JsonObject pass = lastPass();
        assertEquals("100234", pass.get("studentId").getAsString());
        assertEquals("David Chen", pass.get("issuedByName").getAsString());
        assertEquals(5, pass.get("expiration").getAsInt());
        click("Pending Hall Passes");
        waitForFragment(PendingHallPassesFragment.class);
        find("Library");
        back();

        waitForFragment(HallPassFragment.class);
        click("Check In");
        // Checking in asks for the teacher and then the PIN. The remaining count drops from 3 to 2
        // after the check-in.
        pick("David Chen");
        enterPin("4321");
        find("You have checked in successfully.");
        assertTrue(lastPass().get("checkedIn").getAsBoolean());
        click("OK");
        find("You have 2 hall passes remaining.");
    }

    @Test
    public void teacherPinGuardsIssuingForAStudentPickedFromTheList() {
        pinForIssuing(true);
        launchHome();
        openMenu("Hall pass");
        waitForFragment(HallPassFragment.class);
        type(R.id.hallPassOtherReason, "Counselor");
        fillIn("David Chen", null, "10");
        // A wrong PIN is rejected with a message, and the pass count is taken only after that. The
        // next assertion therefore shows that the accepted attempt adds exactly one pass.
        enterPin("1111");
        find("The PIN is incorrect.");
        click("OK");
        int issued = server.api().hallPasses().size();

        click("Issue Hall Pass");
        enterPin("4321");
        // With no card linked, the accepted PIN leads to a list where the teacher picks the
        // student.
        pick("Ava Patel");
        // A 10-minute pass shows 00:10 at first and 00:09 after one second.
        waitForCountdown("00:(09|10):\\d\\d");
        assertEquals("Ava Patel", text(R.id.hallPassStudentName));
        assertEquals(issued + 1, server.api().hallPasses().size());
        assertEquals("100890", lastPass().get("studentId").getAsString());
        assertEquals("Counselor", lastPass().get("reasonString").getAsString());
    }

    @Test
    public void withoutAPinRuleAStudentIdIsNeeded() {
        launchHome();
        openMenu("Hall pass");
        // Without a linked card and with no PIN rule, opening the screen only shows a toast, and
        // the home screen stays in place.
        assertEquals("Please register your student ID first.", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment() instanceof HomeFragment);
    }
}
