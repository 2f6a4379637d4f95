/*
 * Drives the main menu's settings popup by touch: the sound and music toggles, the version label,
 * the customer service dialog, the language view's flags, and a language change that asks for a
 * restart. A tap at (122, 294) opens the popup, and nodes are found by image name or label text. A
 * locale is chosen by writing currentLocaleKey to the system store and releasing the Localization
 * manager, so that the next shareManager call reads the key again. The @After hook undoes both, so
 * each test starts from the default locale.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.sound.SoundEngine;

import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4 and the restart dialog of job 15: sound and music, version, customer service, language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PlayerSession
{
    /** The flag of each locale of the game's list, in its order (an English device in the US shows the US flag). */
    private static final String[][] FLAGS = {{"en", "us"}, {"fr", "fr"}, {"zh", "zh-t"}, {"zh_CN", "zh-s"}, {"de", "de"},
        {"ko", "ko"}, {"ja", "ja"}, {"pt", "pt"}, {"es", "es"}, {"it", "it"}, {"pt_BR", "bz"}};

    /**
     * Without this, the French locale saved by the restart test would stay in force for the next
     * test in this JVM.
     */
    @After
    public void english()
    {
        system().setObject(null, "currentLocaleKey");
        Localization.releaseManager();
    }

    /**
     * Every flag and the tick ("Click") are images in the same folder, so one path builder finds
     * them all.
     */
    private static String flag(String name)
    {
        return "hk_language/" + name + ".png";
    }

    /** The tick sits beside the flag of the current locale, the only flag switched off. */
    private static void tickOn(String image)
    {
        // The tick must sit 20 points to the right of the current flag, within 0.01. Only the
        // current flag's button is disabled: for "fr", every other flag, us included, must be
        // enabled. The flag code is the assert message, so a failure names the flag.
        CCNode flag = find(flag(image));
        assertEquals(flag.getPosition().x + 20, find(flag("Click")).getPosition().x, 0.01f);
        for (String[] f : FLAGS) assertEquals(f[1], f[1].equals(image), !((CCButton) find(flag(f[1]))).getButtonEnable());
    }

    @Test
    public void soundMusicVersionAndCustomerService() throws Exception
    {
        menu();
        // Sound and music start on, and tapping each one turns off both the engine flag and its
        // label.
        tap(122, 294);
        PackageInfo pi = host.current().getPackageManager().getPackageInfo(host.current().getPackageName(), 0);
        assertNotNull(find("v" + pi.versionName + "(" + pi.versionCode + ")"));
        tap("btn_sound_On.png");
        assertFalse(SoundEngine.sharedManager().isSoundEffectEnabled());
        assertNotNull(find("SOUND OFF"));
        tap("btn_music_On.png");
        assertFalse(SoundEngine.sharedManager().isMusicTrackEnabled());
        assertNotNull(find("MUSIC OFF"));

        // Closing and reopening the popup shows the kept state: sound is still off, and tapping
        // music off turns it back on.
        tap("Btn_X.png");
        assertNull(find("btn_setting_base.png"));
        tap(122, 294);
        assertNotNull(find("btn_sound_Off.png"));
        tap("btn_music_Off.png");
        assertTrue(SoundEngine.sharedManager().isMusicTrackEnabled());
        assertNotNull(find("MUSIC ON"));

        // Info opens an Android Dialog that may appear some frames later, hence until. The back
        // key dismisses it but leaves the settings popup open.
        tap("Btn_Info.png");
        assertTrue(until(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog page = ShadowDialog.getLatestDialog();
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(500);
        assertFalse(page.isShowing());
        assertNotNull(find("btn_setting_base.png"));
    }

    @Test
    public void languageViewTicksTheFlagOfEachLocale() throws Exception
    {
        menu();
        tap(122, 294);
        // For each locale, the key is set and the manager released before the language view opens,
        // so the view reads the new locale. Closing with X must remove the tick node.
        for (String[] f : FLAGS) {
            system().setObject(f[0], "currentLocaleKey");
            Localization.releaseManager();
            tap("btn_language_on.png");
            assertEquals(f[0], Localization.shareManager().getCurrentLocale());
            tickOn(f[1]);
            tap("Btn_X.png");
            assertNull(find(flag("Click")));
        }
    }

    @Test
    public void changingLanguageAsksToRestartAndAppliesAfterIt() throws Exception
    {
        menu();
        Activity root = host.current();
        tap(122, 294);
        tap("btn_language_on.png");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(flag("us"));
        assertSame(before, ShadowDialog.getLatestDialog());
        tap(flag("fr"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != before && ask.isShowing());
        assertEquals(Localization.localizingLabel("SETTING_RESTART_DIALOG"), ((TextView) ask.findViewById(R.id.ui_content_label)).getText().toString());
        // The lower button cancels: no locale is saved and the activity keeps running.
        host.click("ui_lower_button");
        assertFalse(ask.isShowing());
        assertNull(system().objectForKey("currentLocaleKey"));
        assertFalse(root.isFinishing());

        tap(flag("fr"));
        // The upper button saves fr and finishes the root activity, and holdExit lets it go. The
        // next menu() reaches the menu in French, where PLAY reads JOUER, and the tick is on fr.
        host.click("ui_upper_button");
        holdExit();
        assertEquals("fr", system().objectForKey("currentLocaleKey"));
        assertTrue(root.isFinishing());
        host.run(300);

        menu();
        assertEquals("fr", Localization.shareManager().getCurrentLocale());
        assertNotNull(find("JOUER"));
        tap(122, 294);
        tap("btn_language_on.png");
        tickOn("fr");
    }
}
