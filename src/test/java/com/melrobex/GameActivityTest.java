/*
 * Drives GameActivity under Robolectric from the launch intent and checks what a player sees: the
 * labels, the symbol at the top of each reel, the sounds, the music and the settings dialog.
 * Before each test, setUp gives media players something to play and answers bindService with a
 * real MusicService instance, so the activity's connection reaches the same player that music()
 * reads back. Spins are made predictable by swapping the activity's game for one built on
 * SlotGameTest.fixed. The settings test starts a new service and activity to prove the choices are
 * stored between starts.
 */
package com.melrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The Robolectric application; its shadow records which binder a bindService call for a given
     * component receives.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on every startMusicService call, so music() reads the player of the service most
     * recently registered for binding.
     */
    private MusicService musicService;

    /** Does the phone's part: media players for the raw sounds, and MusicService for bindService. */
    @Before
    public void setUp() {
        // Every data source gets a 60-second length and no preparation delay, so creating the
        // music and sound players from raw resources succeeds at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Android's players start at full volume.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setVolume(1, 1));
        // Runs after both listeners are set, so the service's player is created with them in
        // place.
        startMusicService();
    }

    private void startMusicService() {
        // create() runs onCreate, which makes the looping player and starts it only if the saved
        // music setting is on.
        musicService = Robolectric.buildService(MusicService.class).create().get();
        // Any later bindService for MusicService is answered with this instance's binder, so the
        // activity controls this very player.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), musicService.onBind(null));
    }

    /** Starts the game as the launcher does, from the manifest's launch intent. */
    private ActivityController<GameActivity> launch() {
        // If the manifest stops naming a launcher activity for the package, this returns null and
        // the next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.melrobex");
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // setup() carries the activity through create, start and resume, so it is visible before a
        // test begins.
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    private static String text(GameActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int topSymbol(GameActivity activity, int reelId) {
        // Child 0 is the first view the reel has laid out, the one at its top; the result is the
        // drawable resource that image was created from.
        RecyclerView reel = activity.findViewById(reelId);
        return imageOf((ImageView) reel.getChildAt(0));
    }

    private MediaPlayer music() {
        // Reads the private field by name through reflection, so renaming the field in
        // MusicService breaks these tests.
        return ReflectionHelpers.getField(musicService, "player");
    }

    @Test
    public void startShowsLabelsAndReels() {
        GameActivity activity = launch().get();

        assertEquals("$400", text(activity, R.id.jackpot));
        assertEquals("$1000", text(activity, R.id.myCoins));
        assertEquals("$10", text(activity, R.id.gamebet));
        // Reels start at position 5, symbolOrder[5] = 6.
        assertEquals(R.drawable.fruit_comb6, topSymbol(activity, R.id.spinner1));
        assertEquals(R.drawable.fruit_comb6, topSymbol(activity, R.id.spinner2));
        assertEquals(R.drawable.fruit_comb6, topSymbol(activity, R.id.spinner3));
    }

    @Test
    public void spinRollsReelsToTheirStopsAndShowsTheWinOnce() {
        GameActivity activity = launch().get();
        // Every draw gives 3, so all three reels stop at the same position and the spin wins the
        // jackpot.
        SlotGame game = new SlotGame(SlotGameTest.fixed(3));
        // Replaces the activity's private game field, so the click below spins this predictable
        // game.
        ReflectionHelpers.setField(activity, "game", game);

        activity.findViewById(R.id.spinButton).performClick();
        assertTrue(activity.spinSound.isPlaying());
        // Advances the main looper by ten seconds and runs all work due in that time, so whatever
        // the click scheduled has finished before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // Stop position 3 shows symbolOrder[3] = 4 on every reel.
        assertEquals(R.drawable.fruit_comb4, topSymbol(activity, R.id.spinner1));
        assertEquals(R.drawable.fruit_comb4, topSymbol(activity, R.id.spinner2));
        assertEquals(R.drawable.fruit_comb4, topSymbol(activity, R.id.spinner3));
        // 1000 coins, minus the bet of 10, plus the jackpot of 10 × 40 = 400, gives 1390.
        assertEquals("$1390", text(activity, R.id.myCoins));
        assertTrue(activity.winSound.isPlaying());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("$400", ((TextView) toast.getView().findViewById(R.id.win_coins)).getText().toString());
        // The win flag has been cleared after the toast, so a later check of hasWin won't show the
        // same win again.
        assertFalse(game.hasWin());
    }

    @Test
    public void plusAndMinusMoveTheBet() {
        GameActivity activity = launch().get();

        activity.findViewById(R.id.plusButton).performClick();
        assertEquals("$20", text(activity, R.id.gamebet));
        // 20 × 40 = 800: the jackpot label follows the bet.
        assertEquals("$800", text(activity, R.id.jackpot));
        activity.findViewById(R.id.minusButton).performClick();
        // One step down returns to 10, the least bet.
        assertEquals("$10", text(activity, R.id.gamebet));
    }

    @Test
    public void musicLoopsPausesAndResumesWithTheActivity() {
        ActivityController<GameActivity> controller = launch();
        // The service started the music in onCreate because the music setting defaults to on.
        assertTrue(music().isPlaying());
        assertTrue(music().isLooping());

        // Pausing the activity must pause the music, and resuming it must start the music again.
        controller.pause();
        assertFalse(music().isPlaying());
        controller.resume();
        assertTrue(music().isPlaying());

        // With the service disconnected, a pause leaves the music to it.
        ReflectionHelpers.<ServiceConnection>getField(controller.get(), "serviceConnection")
                .onServiceDisconnected(null);
        // No assertion follows: the test fails only if this pause throws once the connection has
        // been told the service is gone.
        controller.pause();
    }

    @Test
    public void settingsToggleMusicAndSoundsAndKeepThemForTheNextStart() {
        GameActivity activity = launch().get();
        activity.findViewById(R.id.settingsbot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView musicButton = dialog.findViewById(R.id.music);
        ImageView soundsButton = dialog.findViewById(R.id.sounds);
        assertEquals(R.drawable.on, imageOf(musicButton));

        // Three clicks switch music off, on and off again, leaving it off for the restart below.
        musicButton.performClick();
        assertFalse(music().isPlaying());
        assertEquals(R.drawable.off, imageOf(musicButton));
        musicButton.performClick();
        assertTrue(music().isPlaying());
        musicButton.performClick();

        // Sounds go off once; both effect players are then silenced with a volume of zero.
        soundsButton.performClick();
        assertEquals(R.drawable.off, imageOf(soundsButton));
        assertEquals(0f, shadowOf(activity.spinSound).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(activity.winSound).getLeftVolume(), 0f);
        dialog.findViewById(R.id.close).performClick();
        // The close button dismisses the dialog.
        assertFalse(dialog.isShowing());

        // The next start reads both choices back.
        startMusicService();
        // The fresh service read the saved music choice in its onCreate, so its player must not
        // have started.
        ActivityController<GameActivity> controller = launch();
        // A pause and resume must also leave the music stopped.
        controller.pause().resume();
        assertFalse(music().isPlaying());
        GameActivity restarted = controller.get();
        assertEquals(0f, shadowOf(restarted.spinSound).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(restarted.winSound).getLeftVolume(), 0f);
        restarted.findViewById(R.id.settingsbot).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.off, imageOf(again.findViewById(R.id.music)));
        ImageView soundsAgain = again.findViewById(R.id.sounds);
        assertEquals(R.drawable.off, imageOf(soundsAgain));
        soundsAgain.performClick();
        assertEquals(R.drawable.on, imageOf(soundsAgain));
        // Turning sounds on again restores the full volume of 1.
        assertEquals(1f, shadowOf(restarted.spinSound).getLeftVolume(), 0f);
    }
}
