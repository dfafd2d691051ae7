package com.cmcm.livelock.host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (see README): starts the server stand-in, lets Robolectric create the App from the
 * manifest, starts the launcher activity as the launcher does, runs the main looper, and writes a PNG of
 * the screen and the texts on it to target/start/. -Dstart.run=2 starts the app a second time after the
 * first run's screen is left with Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void start() throws Exception {
        Host host = new Host();
        int runs = Integer.getInteger("start.run", 1);
        host.launch();
        for (int run = 2; run <= runs; run++) {
            host.run(3000);
            while (host.top() != null) {
                host.back();
            }
            host.launch();
        }
        host.run(Long.getLong("start.millis", 5000));
        File dir = new File(System.getProperty("buildDir", "target"), "start");
        host.shot(new File(dir, "screen.png"));
        String texts = host.top().getClass().getName() + "\n" + String.join("\n", host.texts()) + "\n";
        Files.write(new File(dir, "screen.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        System.out.print(texts);
    }
}
