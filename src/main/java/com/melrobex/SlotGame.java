package com.melrobex;

import java.util.Random;

/**
 * The rules of the slot machine. A spin takes the bet from the coins and stops each of the three
 * reels at a position 0..6. Three equal positions show three equal symbols and pay the jackpot,
 * JACKPOT_MULTIPLIER times the bet.
 */
public class SlotGame {

    private static final int START_COINS = 1000;
    private static final int BET_STEP = 10;
    private static final int JACKPOT_MULTIPLIER = 40;
    private static final int REEL_POSITIONS = 7;

    private final Random random;
    private final int[] positions = new int[3];
    private int coins = START_COINS;
    private int bet = BET_STEP;
    private int winnings;
    /**
     * True while the win of the last spin waits to be shown; cleared with setWinShown(false).
     */
    private boolean hasWin;

    public SlotGame() {
        this(new Random());
    }

    SlotGame(Random random) {
        this.random = random;
    }

    /**
     * Does nothing when the coins don't cover the bet.
     */
    public void spin() {
        if (coins < bet) {
            return;
        }
        coins -= bet;
        for (int reel = 0; reel < positions.length; reel++) {
            positions[reel] = random.nextInt(REEL_POSITIONS);
        }
        boolean win = positions[0] == positions[1] && positions[1] == positions[2];
        winnings = win ? bet * JACKPOT_MULTIPLIER : 0;
        coins += winnings;
        hasWin = win;
    }

    public int spinPosition(int reel) {
        return positions[reel];
    }

    public boolean hasWin() {
        return hasWin;
    }

    public void setWinShown(boolean hasWin) {
        this.hasWin = hasWin;
    }

    public String getWinnings() {
        return "$" + winnings;
    }

    public String getJackpot() {
        return "$" + bet * JACKPOT_MULTIPLIER;
    }

    public int getCoins() {
        return coins;
    }

    public int getBet() {
        return bet;
    }

    public void increaseBet() {
        if (bet + BET_STEP <= coins) {
            bet += BET_STEP;
        }
    }

    public void decreaseBet() {
        if (bet > BET_STEP) {
            bet -= BET_STEP;
        }
    }
}
