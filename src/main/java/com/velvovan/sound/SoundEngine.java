/*
 * One shared instance plays sound effects through a single SoundPool and one music track through a
 * MediaPlayer, both using the context from init or from GameSetting. An effect is loaded into the
 * pool on first use and played at once if it is ready, or queued to play when its load completes.
 * Each new track replaces the old one. The musicPaused flag records a pause made by the game, kept
 * separate from the music switch and from a background suspend. A volume fade runs as 50 ms steps
 * on the main-thread handler, and stopping the track or setting the volume directly cancels it.
 * unregisterContext releases both players and drops the context.
 */
package com.velvovan.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velvovan.dcgt.GameSetting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Effects (SoundPool) and one music track (MediaPlayer) from assets/sound/<name>. The sound and music
 * switches are kept in the SharedPreferences "SoundEngine". A file that is missing or cannot be played
 * is logged and skipped.
 */
public class SoundEngine
{
    private static SoundEngine shared;
    private Context context;
    private SoundPool pool;
    /**
     * effects maps a file name to its pool sample id, loaded holds the ids whose load has
     * finished, and playOnLoad holds the ids that were asked to play before that.
     */
    private final Map<String, Integer> effects = new HashMap<String, Integer>();
    private final Set<Integer> loaded = new HashSet<Integer>();
    private final Set<Integer> playOnLoad = new HashSet<Integer>();
    private MediaPlayer music;
    /**
     * loop and volume carry over to each later track, and musicPaused is set only by
     * pauseMusicTrack.
     */
    private boolean loop, musicPaused;
    private float volume = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable fade;

    public static synchronized void init(Context c)
    {
        // Replaces whatever context the instance has with the application context, creating the
        // instance first if needed.
        sharedManager().context = c.getApplicationContext();
    }

    public static synchronized SoundEngine sharedManager()
    {
        if (shared == null)
        {
            shared = new SoundEngine();
            Context c = GameSetting.getContext();
            if (c != null) shared.context = c.getApplicationContext();
        }
        return shared;
    }

    private SharedPreferences prefs()
    {
        return context.getSharedPreferences("SoundEngine", Context.MODE_PRIVATE);
    }

    public boolean isSoundEffectEnabled()
    {
        // With no context both switches read as on, and the setters store nothing.
        return context == null || prefs().getBoolean("sound", true);
    }

    public void setSoundEffectEnabled(boolean enabled)
    {
        if (context != null) prefs().edit().putBoolean("sound", enabled).apply();
    }

    public boolean isMusicTrackEnabled()
    {
        return context == null || prefs().getBoolean("music", true);
    }

    /** Off silences the track at once; on resumes the current track unless the game paused it. */
    public void setMusicTrackEnabled(boolean enabled)
    {
        if (context != null) prefs().edit().putBoolean("music", enabled).apply();
        if (!enabled && music != null && music.isPlaying()) music.pause();
        if (enabled && !musicPaused) resumeMusicTrack();
    }

    private AssetFileDescriptor open(String file) throws Exception
    {
        if (context == null) throw new IllegalStateException("SoundEngine has no context");
        // The asset is read from the sound/ folder, and openFd needs the asset to be stored
        // uncompressed.
        return context.getAssets().openFd("sound/" + file);
    }

    private Integer load(String file)
    {
        // Each file is loaded once per pool, and a failed load is not cached, so it is tried again
        // on the next call.
        Integer id = effects.get(file);
        if (id != null) return id;
        if (pool == null)
        {
            // The pool is created on first use and plays at most 8 streams at once.
            pool = new SoundPool.Builder().setMaxStreams(8)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
            {
                @Override
                public void onLoadComplete(SoundPool p, int sampleId, int status)
                {
                    // A status of 0 means success, so any other status leaves the sample out of
                    // loaded.
                    if (status != 0) return;
                    loaded.add(sampleId);
                    // remove returns true only when a play was pending, so a queued effect plays
                    // once when its load finishes.
                    if (playOnLoad.remove(sampleId)) p.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
        }
        try
        {
            AssetFileDescriptor fd = open(file);
            // load returns the id at once while the sample keeps loading in the background, which
            // is why loaded and playOnLoad exist.
            id = pool.load(fd, 1);
            fd.close();
            effects.put(file, id);
            return id;
        }
        catch (Exception e)
        {
            Log.w("SoundEngine", "cannot load sound " + file + ": " + e);
            return null;
        }
    }

    public void preloadSoundEffect(String file)
    {
        load(file);
    }

    public void playSoundEffect(String file)
    {
        if (!isSoundEffectEnabled()) return;
        Integer id = load(file);
        if (id == null) return;
        // The arguments are left and right volume 1, priority 0, no loop and rate 1.
        if (loaded.contains(id)) pool.play(id, 1, 1, 0, 0, 1);
        else playOnLoad.add(id);
    }

    public void releaseSoundEffectPool()
    {
        // The cached ids belong to the released pool, so all three sets are cleared with it.
        if (pool != null) pool.release();
        pool = null;
        effects.clear();
        loaded.clear();
        playOnLoad.clear();
    }

    /** Replaces the current track; it starts at once unless music is switched off. */
    public void playMusicTrack(String file)
    {
        // Stopping first also cancels any running fade, and if the new file fails to play, no
        // track remains.
        stopMusicTrack();
        try
        {
            AssetFileDescriptor fd = open(file);
            MediaPlayer m = new MediaPlayer();
            // The offset and length select the asset's bytes inside the package file.
            m.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            m.setLooping(loop);
            m.setVolume(volume, volume);
            m.prepare();
            music = m;
            musicPaused = false;
            // When music is off the track is prepared but not started, and switching music back on
            // starts it through resumeMusicTrack.
            if (isMusicTrackEnabled()) m.start();
        }
        catch (Exception e)
        {
            Log.w("SoundEngine", "cannot play music " + file + ": " + e);
        }
    }

    public void setMusicTrackLoop(boolean loop)
    {
        this.loop = loop;
        if (music != null) music.setLooping(loop);
    }

    public void pauseMusicTrack()
    {
        musicPaused = true;
        if (music != null && music.isPlaying()) music.pause();
    }

    /** The app went to the background: the track stops where it is until resumeMusicTrack. */
    public void suspendMusicTrack()
    {
        // Unlike pauseMusicTrack this leaves musicPaused alone, so the game's own pause survives a
        // trip to the background.
        if (music != null && music.isPlaying()) music.pause();
    }

    public void resumeMusicTrack()
    {
        musicPaused = false;
        // musicPaused is cleared even when there is no track or music is off.
        if (music != null && !music.isPlaying() && isMusicTrackEnabled()) music.start();
    }

    public void stopMusicTrack()
    {
        // The fade is cancelled first so that a pending step cannot change the volume of the next
        // track.
        cancelFade();
        if (music == null) return;
        music.release();
        music = null;
    }

    public void setVolumeMusicTrack(float v)
    {
        cancelFade();
        setVolume(v);
    }

    private void setVolume(float v)
    {
        // The volume is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        volume = Math.max(0, Math.min(1, v));
        if (music != null) music.setVolume(volume, volume);
    }

    /** Moves the music volume to target over the given seconds, in 50 ms steps. */
    public void fadeToVolumeMusicTrack(final float target, float seconds)
    {
        cancelFade();
        // There are 20 steps per second, so 2 s gives 40 steps, and 0 s still gives one step.
        final int steps = Math.max(1, Math.round(seconds * 20));
        final float from = volume;
        fade = new Runnable()
        {
            int step;

            @Override
            public void run()
            {
                step++;
                // This is linear: fading from 1 to 0.2 over 40 steps gives 1 + (-0.8)*10/40 = 0.8
                // at step 10, and exactly the target at the last step.
                setVolume(from + (target - from) * step / steps);
                if (step < steps) handler.postDelayed(this, 50);
                else fade = null;
            }
        };
        // The first step comes after 50 ms, not at once.
        handler.postDelayed(fade, 50);
    }

    private void cancelFade()
    {
        if (fade != null) handler.removeCallbacks(fade);
        fade = null;
    }

    public void unregisterContext(Context c)
    {
        releaseSoundEffectPool();
        stopMusicTrack();
        // Without a context, later loads and plays fail and are logged, and the switches read as
        // on until init is called again.
        context = null;
    }
}
