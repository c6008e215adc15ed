/*
 * Launches the app, waits until start-up leaves StarterActivity, then lets the screen settle for a
 * fixed time while answering any permission prompts. It then records the activity class, the
 * screen texts and a screenshot of the decor view. Meta-data overrides must be applied before
 * launch. One StringBuilder collects the report, written to by the settle lambda and the later
 * steps, then saved and printed.
 */
package com.pelnonix.schoolinfocore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelnonix.schoolinfocore.activity.StarterActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's start command: launches the app against the stand-in server, lets start-up run to
 * its first screen, prints that screen's activity and texts (also to target/start-app.txt) and
 * saves it as target/start-app.png.
 * Meta-data overrides come as system properties, e.g. -Dapp.AppType=portal; -Dapp.png names
 * another file, -Dapp.permissions=grant grants what the app asks for (denied otherwise).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        metaDataFromSystemProperties();
        launch();
        // Start-up counts as finished once the current activity is anything but StarterActivity.
        waitUntil("the first screen", () -> !(activity() instanceof StarterActivity));
        // lets the screen load what it shows from the server
        boolean grant = "grant".equals(System.getProperty("app.permissions"));
        StringBuilder report = new StringBuilder();
        // The deadline is computed once; app.settleMillis overrides the 3000 ms default, so
        // -Dapp.settleMillis=5000 waits five seconds.
        long settle = System.currentTimeMillis() + Long.getLong("app.settleMillis", 3000);
        waitUntil("the screen to settle", () -> {
            // The condition lambda doubles as the loop body: every poll answers a pending
            // permission request, so prompts that appear while settling don't stall the screen.
            if (answerPermissions(grant)) {
                report.append("Permission request answered: ").append(grant ? "granted\n" : "denied\n");
            }
            return System.currentTimeMillis() > settle;
        });

        report.append("Activity: ").append(activity().getClass().getName()).append("\nScreen texts:\n");
        for (String text : texts()) {
            report.append("  ").append(text).append('\n');
        }
        View screen = activity().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With NATIVE graphics mode, drawing into
        // it yields real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("app.png", "target/start-app.png")).getAbsoluteFile();
        // Creates the output directory, which may not exist yet, before the stream opens.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        report.append("Screenshot: ").append(png).append('\n');
        // Surefire sends the test's output to its report file, so the text goes beside the PNG too.
        Files.write(new File(png.getPath().replaceAll("\\.png$", "") + ".txt").toPath(),
                report.toString().getBytes(StandardCharsets.UTF_8));
        // Printed last, so the console shows exactly the text saved beside the PNG.
        System.out.print(report);
    }
}
