package com.sd.google.helloKittyCafe;

import static org.junit.Assert.assertTrue;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the player-side tests: a test launches the game and leaves it at the end, so the next
 * test of the class launches it again in the same process (as after a quit).
 */
abstract class PlayerSession
{
    protected GameHost host;

    /** Finishes the activities still up; the root's finish would end the process, which holdExit keeps off. */
    @After
    public void leave() throws InterruptedException
    {
        try {
            for (int i = 0; host != null && i < 5; i++) {
                host.current().finish();
                holdExit();
                host.run(300);
            }
        } catch (NullPointerException none) {
        }
    }

    static void holdExit()
    {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.velvovan.dcgt.RootActivity$")) t.interrupt();
        }
    }

    /** Launches the game and taps the title away. */
    void menu() throws InterruptedException
    {
        host = new GameHost().start();
        assertTrue(until(10000, () -> find("taptostart.png") != null));
        host.touch(240, 266, 240, 266);
        assertTrue(until(3000, () -> find("taptostart.png") == null));
        host.run(500);
    }

    /** The system profile as the game keeps it (its manager pointed at this test's app first). */
    static NSMutableDictionary system()
    {
        DCProfileManager.setContext(RuntimeEnvironment.getApplication());
        return DCProfileManager.sharedManager().getSystemProfile().dict();
    }

    /** The visible sprites whose image, or labels whose text, matches regex, in drawing order. */
    static List<CCNode> matching(String regex)
    {
        List<CCNode> found = new ArrayList<>();
        collect(CCDirector.sharedDirector().getRunningScene(), Pattern.compile(regex), found);
        return found;
    }

    private static void collect(CCNode n, Pattern p, List<CCNode> found)
    {
        if (n == null || !n.getVisible()) return;
        List<CCNode> kids = new ArrayList<>(n.getChildren());
        kids.sort((a, b) -> Integer.compare(a.getZOrder(), b.getZOrder()));
        int i = 0;
        for (; i < kids.size() && kids.get(i).getZOrder() < 0; i++) collect(kids.get(i), p, found);
        String s = n instanceof DCSprite ? ((DCSprite) n).imageName() : n instanceof CCLabel ? ((CCLabel) n).getString() : null;
        if (s != null && p.matcher(s).matches()) found.add(n);
        for (; i < kids.size(); i++) collect(kids.get(i), p, found);
    }

    static List<CCNode> all(String shown)
    {
        return matching(Pattern.quote(shown));
    }

    /** The topmost visible sprite or label showing shown; null if none. */
    static CCNode find(String shown)
    {
        List<CCNode> all = all(shown);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Taps a screen point (top-left origin) and waits out a button's press effect (it takes no touch meanwhile). */
    void tap(float x, float y) throws InterruptedException
    {
        host.touch(x, y, x, y);
        host.run(500);
    }

    void tap(CCNode n) throws InterruptedException
    {
        CGPoint p = n.convertToWorldSpace(CGPoint.make(n.getContentSize().width / 2, n.getContentSize().height / 2));
        tap(p.x, 320 - p.y);
    }

    void tap(String shown) throws InterruptedException
    {
        tap(find(shown));
    }

    /** Runs the app until c holds, at most ms of its clock; returns whether it held. */
    boolean until(long ms, BooleanSupplier c) throws InterruptedException
    {
        for (long t = 0; t < ms && !c.getAsBoolean(); t += 100) host.run(100);
        return c.getAsBoolean();
    }
}
