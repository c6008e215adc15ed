/*
 * Opens the tip line from the side menu, waits for the disclaimer, then sends tips and reads them
 * back through server.api().tips(). The picture is supplied by answering the app's pick intent
 * with a PNG written to the cache directory. Tip counts are compared before and after sending, so
 * tips left by earlier tests do not matter.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The tip line shows the school's disclaimer and sends tips to the school's server.
 */
public class TipLineTest extends AppTest {

    private void openTipLine() {
        openFromMenu("Tip line");
        waitForFragment(TipLineFragment.class);
        TextView disclaimer = activity().findViewById(R.id.tipLineDisclaimerText);
        // The disclaimer text arrives after the screen opens, so the wait is for non-empty text
        // before scrolling to it.
        waitUntil("the disclaimer", () -> disclaimer.length() > 0);
        scrollTo(R.id.tipLineDisclaimerText);
        find("Tips are anonymous unless you give your name. In an emergency call 911.");
    }

    @Test
    public void tipWithNameAndPictureReachesTheSchool() throws Exception {
        openTipLine();
        type(R.id.tipLineTip, "Someone is selling vapes behind the gym.");
        type(R.id.tipLineName, "Sam");
        type(R.id.tipLinePhone, "555-0100");
        click("Attach a picture");
        // The last captured outside intent is the picker that "Attach a picture" just started.
        Intent pick = otherIntents.get(otherIntents.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 PNG gives the app a real image file to read and upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering the result to the activity stands for the user choosing the file in the
        // picker.
        shadowOf(activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click("Send");
        find("Your tip has been sent.");
        List<JsonObject> tips = server.api().tips();
        JsonObject tip = tips.get(tips.size() - 1);
        assertEquals("Someone is selling vapes behind the gym.", tip.get("body").getAsString());
        assertEquals("Sam", tip.get("name").getAsString());
        assertEquals("555-0100", tip.get("phone").getAsString());
        // A positive imageBytes count shows the picture went out with the tip.
        assertTrue(tip.get("imageBytes").getAsInt() > 0);
        // The tip field is cleared after a successful send.
        assertEquals("", ((EditText) activity().findViewById(R.id.tipLineTip)).getText().toString());
    }

    @Test
    public void emptyTipIsCaughtBeforeSending() {
        openTipLine();
        // The count before sending lets the test show that no tip was added.
        int sent = server.api().tips().size();
        click("Send");
        find("Please enter a tip.");
        assertEquals(sent, server.api().tips().size());
    }
}
