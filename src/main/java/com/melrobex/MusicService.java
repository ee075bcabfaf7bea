package com.melrobex;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays the game's looping music, from the start when music is on in the settings ("soundfx" in
 * the preferences "sounds"). GameActivity binds it to pause and resume it.
 */
public class MusicService extends Service {

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final IBinder musicBinder = new MusicBinder();
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, R.raw.music);
        player.setLooping(true);
        if (getSharedPreferences("sounds", MODE_PRIVATE).getBoolean("soundfx", true)) {
            player.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBinder;
    }

    public void play() {
        player.start();
    }

    /**
     * A player that never started can't be paused: Android would put it in its error state.
     */
    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
