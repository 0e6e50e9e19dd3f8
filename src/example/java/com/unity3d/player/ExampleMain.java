package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/**
 * Plays Unity's part: starts the server stand-in and the Activity, calls SdkUtil.setProxy and
 * SdkUtil.initSDK, then runs the commands of the file named by -Dcommands (one a line,
 * "cmd<TAB>info", a leading "sync " for visitCmdSync). Every UnitySendMessage is printed by the
 * engine stand-in; every sync return is printed here.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SdkUtil.setProxy(new SDKProxy() {
            @Override
            public String OnCrashRetInfo() {
                return "example";
            }
        });
        SdkUtil.initSDK();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands", "src/example/commands.txt")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            boolean sync = line.startsWith("sync ");
            String[] parts = (sync ? line.substring(5) : line).split("\t", 2);
            String info = parts.length > 1 ? parts[1] : "";
            System.out.println("> " + line);
            if (sync) {
                System.out.println("sync " + SdkUtil.visitCmdSync(parts[0], info));
            } else {
                SdkUtil.visitCmd(parts[0], info);
            }
            settle();
        }
        StandInServer.stop();
    }

    /** Runs the main looper until no reply has come for half a second (HTTP replies arrive from other threads). */
    private static void settle() throws InterruptedException {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 500) {
            shadowOf(Looper.getMainLooper()).idle();
            if (UnityPlayer.messages.size() != seen) {
                seen = UnityPlayer.messages.size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
