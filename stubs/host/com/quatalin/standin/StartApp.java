// Start command, not a library stand-in: starts the stand-in cloud (CloudServer) with its sample data on this
// machine, puts the stand-in logger (BtLogger) in Bluetooth reach, launches CloudActivity under Robolectric as Android would, and leaves a screenshot of the screen in
// target/screenshot.png. Run with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// With -Dtag=nfcv or -Dtag=ndef it then opens the NFC screen and holds a sample logger's tag (LoggerTag) to it.
package com.quatalin.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quatalin.nemoviewrelease.CloudActivity;
import com.quatalin.nemoviewrelease.NVFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = new CloudServer(CloudServer.PORT);
        server.loadSample();
        server.start();
        new BtLogger("NEMo Salle 12", 860012, 6).register();
        try {
            CloudActivity activity = Robolectric.buildActivity(CloudActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            String tag = System.getProperty("tag");
            if (tag != null) {
                LoggerTag.enableNfc();
                activity.goToFragment(NVFragment.TAGREADER_FRAG);
                ShadowLooper.idleMainLooper();
                long now = System.currentTimeMillis() / 1000;
                LoggerTag logger = new LoggerTag("20190001", "Salle CM1", now - 86400, 1800, 48)
                        .variable(84, 4, 21.0, 2.5).variable(72, 3, 45.0, 8.0).variable(67, 11, 7000, 3000);
                LoggerTag.present(activity, tag.equals("ndef") ? logger.ndef() : logger.nfcV());
                Thread.sleep(500);
                ShadowLooper.idleMainLooper();
            }

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
