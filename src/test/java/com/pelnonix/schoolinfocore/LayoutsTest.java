/*
 * Inflates every layout XML in src/main/res/layout inside one themed AppCompatActivity, collecting
 * each failure instead of stopping at the first. The test fails once at the end with every broken
 * layout listed. The activity is set up before the loop and reused for every inflation. Layouts
 * are matched to their files by field name.
 */
package com.pelnonix.schoolinfocore;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app (src/main/res/layout) inflates with the app theme, so its view classes
 * and attributes resolve. activity_main is left to StarterActivityTest, which opens MainActivity:
 * its drawer fragment takes MainActivity as its host.
 */
public class LayoutsTest extends AppTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the not-yet-created activity so that setup() builds it with
        // AppTheme, and every inflated attribute resolves against that theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            File file = new File("src/main/res/layout/" + field.getName() + ".xml");
            // Fields with no XML file of that name in this module are skipped.
            if (!file.exists() || field.getName().equals("activity_main")) {
                continue;
            }
            // A layout whose root is <merge> can only be inflated into a parent with attachToRoot
            // true, so the file text decides that flag.
            boolean merge = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<merge");
            try {
                // A fresh FrameLayout parent each time lets layout params resolve, and attached
                // <merge> children never pile up across layouts.
                activity.getLayoutInflater().inflate(field.getInt(null), new FrameLayout(activity), merge);
                inflated++;
            } catch (Exception | Error e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // Reports the outer throwable and its deepest cause.
                failures.add(field.getName() + ": " + e + " <- " + cause);
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
        System.out.println(inflated + " layouts inflated");
    }
}
