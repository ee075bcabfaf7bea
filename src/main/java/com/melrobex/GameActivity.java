/*
 * Runs a three-reel slot machine screen: it picks layouts by screen density, shows each reel as a
 * RecyclerView over an endless repeat of seven symbols, and drives the reels from a SlotGame. A
 * spin calls game.spin(), then smooth-scrolls each reel far past its result. When each reel goes
 * idle, it snaps the reel back to game.spinPosition(i) and locks it. The third reel's idle handler
 * also refreshes the labels and shows any win. Music comes from a MusicService that is both bound
 * and started, and the music and sound toggles persist in the "sounds" preferences.
 */
package com.melrobex;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class GameActivity extends AppCompatActivity {

    private TextView jackpotText;
    private TextView coinsText;
    private TextView betText;

    private ImageButton spinButton;
    private ImageButton plusButton;
    private ImageButton minusButton;
    private ImageView settingsButton;

    /**
     * Created in onCreate and passed to startService; onStop stops the service with the same
     * intent.
     */
    public Intent serviceIntent;
    private RecyclerView reel1View, reel2View, reel3View;
    private ReelAdapter reelAdapter;

    private SharedPreferences prefs;
    private DisplayMetrics metrics;

    /**
     * Scrolling is switched on for a spin and off again when each reel settles, so the player
     * cannot drag the reels.
     */
    private LayoutManager reel1Layout, reel2Layout, reel3Layout;


    /**
     * Loaded from preference key "soundfx" and written back by the settings dialog; onResume only
     * restarts music when this is true.
     */
    private boolean musicEnabled;
    private boolean soundEnabled;
    /**
     * Overwritten by every createItemHolder call; each holder keeps its own reference, so this
     * holds only the most recently inflated item.
     */
    private View spinnerItemView;
    private SlotGame game;

    /**
     * Must equal symbolOrder.length, because bindItem takes positions modulo this value and
     * indexes symbolOrder with the result.
     */
    private int reelSymbolCount = 7;
    /**
     * Each offset is two more than a multiple of seven (70+2, 140+2, 210+2), so the target symbol
     * index is always spinPosition+2 mod 7, and the reels travel 10, 20 and 30 full cycles. Reel 3
     * travels farthest.
     */
    private int reel1Offset = 72;
    private int reel2Offset = 142;
    private int reel3Offset = 212;

    /**
     * Start at 5, so every reel opens scrolled to the symbol at index 5. After that, each spin
     * overwrites them with result plus offset.
     */
    private int reel1Target = 5, reel2Target = 5, reel3Target = 5;

    private int[] symbolOrder = { 1, 2, 3, 4, 5 , 6 ,7};
    private int densityDpi;
    public MediaPlayer spinSound, winSound;

    /**
     * Stays null until onServiceConnected runs, which happens after bindService returns, and again
     * after a disconnect.
     */
    private MusicService musicService;
    /**
     * Set as soon as bindService is called, not on connection; onDestroy uses it so unbindService
     * is called only once.
     */
    private boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to MusicService.MusicBinder, so it must come from a service
            // returning that type.
            MusicService.MusicBinder musicBinder = (MusicService.MusicBinder)service;
            musicService = musicBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            musicService = null;
        }
    };



    /**
     * Holds the single ImageView that bindItem swaps between the seven fruit drawables.
     */
    private class SymbolViewHolder extends RecyclerView.ViewHolder {
        ImageView symbolImage;

        public SymbolViewHolder(View view) {
            super(view);
            symbolImage = view.findViewById(R.id.spinner_item);
        }
    }

    /**
     * One instance serves all three reels, so they show the same symbol sequence.
     */
    private class ReelAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((SymbolViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Let's have symbols going infinitely...
            return Integer.MAX_VALUE;
        }

        /**
         * Chooses the item layout by densityDpi, which onCreate sets before any reel gets this
         * adapter. The 420 dpi case and every unmatched density both use spinner_item.
         */
        @NonNull
        public SymbolViewHolder createItemHolder(@NonNull final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(GameActivity.this);

            if ( densityDpi == DisplayMetrics.DENSITY_XHIGH ){
                spinnerItemView = inflater.inflate(R.layout.spinner_item_320, parent, false);
            } else if ( densityDpi == DisplayMetrics.DENSITY_420 ){
                spinnerItemView = inflater.inflate(R.layout.spinner_item, parent, false);
            } else if ( densityDpi == DisplayMetrics.DENSITY_XXXHIGH ){
                spinnerItemView = inflater.inflate(R.layout.spinner_item_640, parent, false);
            } else {
                spinnerItemView = inflater.inflate(R.layout.spinner_item, parent, false);
            }

            return new SymbolViewHolder(spinnerItemView);
        }

        /**
         * Maps a raw position to a symbol index. For example, position 75 gives 75 % 7 = 5, then
         * symbolOrder[5] = 6, which shows fruit_comb6. The ternary gives the same result as a
         * plain modulo for non-negative positions.
         */
        public void bindItem(@NonNull final SymbolViewHolder holder, final int position) {
            // As our adapter contains "infinite" items, repeat the symbol set
            // along the whole position range.
            int itemPosition = position >= reelSymbolCount ? position % reelSymbolCount : position;

            // Fetch a symbol by position and update item view UI.
            switch (symbolOrder[itemPosition]) {
                case 1:
                    holder.symbolImage.setImageResource(R.drawable.fruit_comb1);
                    break;

                case 2:
                    holder.symbolImage.setImageResource(R.drawable.fruit_comb2);
                    break;

                case 3:
                    holder.symbolImage.setImageResource(R.drawable.fruit_comb3);
                    break;

                case 4:
                    holder.symbolImage.setImageResource(R.drawable.fruit_comb4);
                    break;

                case 5:
                    holder.symbolImage.setImageResource(R.drawable.fruit_comb5);
                    break;

                case 6:
                    holder.symbolImage.setImageResource(R.drawable.fruit_comb6);
                    break;

                case 7:
                    holder.symbolImage.setImageResource(R.drawable.fruit_comb7);
                    break;

                // A symbol value outside 1–7 leaves the image as it was, so a recycled holder
                // would keep its previous drawable.
                default:
                    break;
            }
        }
    }

    /**
     * Coins and bet get a "$" prefix; the jackpot value is passed to setText as is. Called after
     * every bet change and after each spin settles.
     */
    private void updateLabels() {
        jackpotText.setText(game.getJackpot());
        coinsText.setText("$"+game.getCoins());
        betText.setText("$"+game.getBet());
    }

    /**
     * Builds a fresh dialog on each call, and each toggle's icon starts from the current flag.
     */
    private void showSettings() {
        final Dialog dialog = new Dialog(this, R.style.WinDialog);
        dialog.getWindow().setContentView(R.layout.sett);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow()
                .setBackgroundDrawableResource(R.color.transparent);

        ImageView closeButton = dialog.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final ImageView musicButton = dialog.findViewById(R.id.music);
        musicButton.setImageResource(musicEnabled ? R.drawable.on : R.drawable.off);
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Flips the flag and starts or pauses the service together, so the flag and the
               // playback state stay matched.
               if ( musicEnabled ){
                   musicEnabled = false;
                   musicService.pause();
                   musicButton.setImageResource(R.drawable.off);
               } else {
                   musicEnabled = true;
                   musicService.play();
                   musicButton.setImageResource(R.drawable.on);
               }
                // The music flag is stored under "soundfx", the key onCreate reads it back from.
                SharedPreferences.Editor preferencesEditor = prefs.edit();
                preferencesEditor.putBoolean("soundfx", musicEnabled);
                preferencesEditor.apply();
            }
        });

        final ImageView soundsButton = dialog.findViewById(R.id.sounds);
        soundsButton.setImageResource(soundEnabled ? R.drawable.on : R.drawable.off);
        soundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Muting sets both players' volumes to 0 rather than stopping them, so a later
                // spin or win still plays silently.
                if ( soundEnabled ){
                    soundEnabled = false;
                    spinSound.setVolume(0,0);
                    winSound.setVolume(0,0);
                    soundsButton.setImageResource(R.drawable.off);
                } else {
                    soundEnabled = true;
                    spinSound.setVolume(1,1);
                    winSound.setVolume(1,1);
                    soundsButton.setImageResource(R.drawable.on);
                }
                // The effects flag is stored under "soundfx1", matching the read in onCreate.
                SharedPreferences.Editor preferencesEditor = prefs.edit();
                preferencesEditor.putBoolean("soundfx1", soundEnabled);
                preferencesEditor.apply();
            }
        });
        dialog.show();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the connection arrives later through
     * serviceConnection.
     */
    void bindMusicService(){
        //bind to service
        Intent playIntent = new Intent(this, MusicService.class);
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The density must be known before setContentView and before the adapter inflates items,
        // since both choose layouts from it.
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        if ( densityDpi == DisplayMetrics.DENSITY_XHIGH ){
            setContentView(R.layout.activity_main_320);
        } else if ( densityDpi == DisplayMetrics.DENSITY_420 ){
            setContentView(R.layout.activity_main_420);
        } else if ( densityDpi == DisplayMetrics.DENSITY_XXXHIGH ){
            setContentView(R.layout.activity_main_640);
        } else {
            setContentView(R.layout.activity_main);
        }

        Typeface tf = Typeface.createFromAsset(getAssets(), "gamefont.ttf");

        // Created before the preferences are read, so a saved "sound off" setting can mute them
        // straight away.
        spinSound = MediaPlayer.create(this, R.raw.spin);
        winSound = MediaPlayer.create(this, R.raw.win);


        // The service is both bound and started; stopping it in onStop does not end it while this
        // activity is still bound.
        bindMusicService();
        serviceIntent = new Intent();
        serviceIntent.setClass(this, MusicService.class);
        startService(serviceIntent);
        prefs = getSharedPreferences("sounds", Context.MODE_PRIVATE);
        musicEnabled = prefs.getBoolean("soundfx", true);
        soundEnabled = prefs.getBoolean("soundfx1", true);
        // Applies the saved mute; with effects on, the players keep the volume MediaPlayer.create
        // gives them.
        if ( !soundEnabled ){
            spinSound.setVolume(0,0);
            winSound.setVolume(0,0);
        }

        game = new SlotGame();

        spinButton = findViewById(R.id.spinButton);
        settingsButton = findViewById(R.id.settingsbot);
        plusButton = findViewById(R.id.plusButton);
        minusButton = findViewById(R.id.minusButton);

        jackpotText = findViewById(R.id.jackpot);
        coinsText = findViewById(R.id.myCoins);
        betText = findViewById(R.id.gamebet);


        reelAdapter = new ReelAdapter();

        jackpotText.setTypeface(tf);
        betText.setTypeface(tf);
        coinsText.setTypeface(tf);

        reel1View = findViewById(R.id.spinner1);
        reel2View = findViewById(R.id.spinner2);
        reel3View = findViewById(R.id.spinner3);

        reel1View.setHasFixedSize(true);
        reel2View.setHasFixedSize(true);
        reel3View.setHasFixedSize(true);

        // Each reel needs its own layout manager instance because a RecyclerView cannot share one.
        reel1Layout = new LayoutManager(this);
        reel1Layout.setScrollEnabled(false);
        reel1View.setLayoutManager(reel1Layout);

        reel2Layout = new LayoutManager(this);
        reel2Layout.setScrollEnabled(false);
        reel2View.setLayoutManager(reel2Layout);

        reel3Layout = new LayoutManager(this);
        reel3Layout.setScrollEnabled(false);
        reel3View.setLayoutManager(reel3Layout);

        // The reels must have a layout manager and adapter before scrollToPosition, or the initial
        // positions would have nothing to move.
        reel1View.setAdapter(reelAdapter);
        reel2View.setAdapter(reelAdapter);
        reel3View.setAdapter(reelAdapter);

        // Move reels to their initial positions.
        reel1View.scrollToPosition(reel1Target);
        reel2View.scrollToPosition(reel2Target);
        reel3View.scrollToPosition(reel3Target);

        // Fills the labels from the new game before any spin.
        updateLabels();

        reel1View.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On idle, the reel jumps back to its small in-cycle result, so the next spin's
                // target is counted from there and positions never grow from spin to spin. Because
                // the result and its offset differ by a whole number of cycles plus two, this jump
                // moves the reel by two symbols.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reel1View.scrollToPosition(game.spinPosition(0));
                    reel1Layout.setScrollEnabled(false); // Block reel spins after done.
                }
            }
        });

        reel2View.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reel2View.scrollToPosition(game.spinPosition(1));
                    reel2Layout.setScrollEnabled(false); // Block reel spins after done.
                }
            }
        });

        reel3View.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reel 3 has the largest offset, so it travels farthest; its idle handler is
                    // used to settle the round.
                    reel3View.scrollToPosition(game.spinPosition(2));
                    reel3Layout.setScrollEnabled(false); // Block reel spins after done.
                    updateLabels();

                    // The win view is inflated here and shown as a short custom toast centred
                    // vertically. Afterwards setWinShown(false) is called on the game.
                    if (game.hasWin()) {
                        winSound.start();
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.win_splash,
                                findViewById(R.id.win_splash));

                        TextView text = layout.findViewById(R.id.win_coins);
                        text.setText(game.getWinnings());

                        Toast toast = new Toast(GameActivity.this);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(layout);
                        toast.show();
                        game.setWinShown(false);
                    }
                }
            }
        });

        // The sound starts first, then scrolling is enabled on each reel, because the last idle
        // handler locked it.
        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                spinSound.start();

                reel1Layout.setScrollEnabled(true);
                reel2Layout.setScrollEnabled(true);
                reel3Layout.setScrollEnabled(true);

                // spin() must run before the spinPosition calls, which read its results.
                game.spin();

                // For example, if spinPosition(0) returns 3, reel 1 scrolls to 75 and later snaps
                // back to 3.
                reel1Target = game.spinPosition(0) + reel1Offset;
                reel2Target = game.spinPosition(1) + reel2Offset;
                reel3Target = game.spinPosition(2) + reel3Offset;

                // Wheels Roll!
                reel1View.smoothScrollToPosition(reel1Target);
                reel2View.smoothScrollToPosition(reel2Target);
                reel3View.smoothScrollToPosition(reel3Target);


            }
        });

        // Bet limits are left to SlotGame; the labels are refreshed after each change.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.increaseBet();
                updateLabels();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings();
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.decreaseBet();
                updateLabels();
            }
        });

    }

    /**
     * Music pauses whenever the activity leaves the foreground; the null check covers the time
     * before the service connects.
     */
    @Override
    public void onPause(){
        super.onPause();
        if ( musicService != null ){
            musicService.pause();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resumes only if the player left music on and the connection has arrived.
        if ( musicEnabled && musicService != null ){
            musicService.play();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // This stops only the started state; the binding made in onCreate keeps the service alive
        // until onDestroy unbinds.
        stopService(serviceIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if bindMusicService ran, and clears the flag so this block cannot run
        // twice.
        if ( serviceBound ){
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // A roll still running stops when the window goes, after this, and its idle handler would
        // start the released win sound: stop it while the players last.
        reel3View.stopScroll();
        // The players are released only after the reel stops, so no idle callback can use them
        // afterwards.
        spinSound.release();
        winSound.release();
    }



}
