/*
 * Runs the play test under JUnit so the game starts inside Robolectric, then reads console
 * commands line by line. Each command is echoed, passed to GameHost, and followed by 100 ms of app
 * time before the next line is read. The exit code reports whether the run failed.
 */
package com.sd.google.helloKittyCafe;

import android.view.KeyEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the game the way Android does, inside Robolectric (through GameHost), and
 * reads a person's commands from standard input, one a line (see README). The app's saved files
 * are kept in saves/ (in the folder it is started from) between starts.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole
{
    public static void main(String[] args)
    {
        // The property is set before the runner starts, so Robolectric sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        int failures = 0;
        for (Failure f : JUnitCore.runClasses(GameConsole.class).getFailures()) {
            System.out.println(f.getTrace());
            failures++;
        }
        // The process exits with 0 only when nothing failed, and System.exit also ends any threads
        // the app left running.
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void play() throws Exception
    {
        // The app's log output goes to the console.
        ShadowLog.stream = System.out;
        GameHost host = new GameHost().keepSaves(Paths.get("saves")).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // w[0] is the command, and a blank line gives "".
            String[] w = line.trim().split("\\s+");
            System.out.println("> " + line.trim());
            switch (w[0]) {
                // Seconds become milliseconds, so "wait 1.5" runs 1500 ms.
                case "wait": host.run((long) (Float.parseFloat(w[1]) * 1000)); break;
                case "scene": host.printNode(CCDirector.sharedDirector().getRunningScene(), ""); break;
                case "views": for (View root : host.roots()) host.printView(root, ""); break;
                // A tap is a touch that starts and ends at the same point, so no move is sent.
                case "tap": host.touch(f(w[1]), f(w[2]), f(w[1]), f(w[2])); break;
                case "drag": host.touch(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
                // substring(6) drops "click ", so "click OK" clicks "OK".
                case "click": host.click(line.trim().substring(6)); break;
                case "type": host.type(line.trim().substring(4).trim()); break;
                case "back": host.key(KeyEvent.KEYCODE_BACK); break;
                case "menu": host.key(KeyEvent.KEYCODE_MENU); break;
                case "home": host.home((long) (Float.parseFloat(w[1]) * 1000)); break;
                // Returning ends the test, and main then exits.
                case "quit": return;
                case "": break;
                default: System.out.println("commands: wait S | scene | views | tap X Y | drag X1 Y1 X2 Y2 | click NAME | type TEXT | back | menu | home S | quit");
            }
            // The extra 100 ms lets each command's effect show before the next line is read.
            host.run(100);
        }
    }

    private static float f(String s)
    {
        // A missing or non-numeric argument throws, which ends the session as a test failure.
        return Float.parseFloat(s);
    }
}
