/*
 * Checks SlotGame's bet limits and coin accounting with a Random whose draws the test chooses, so
 * each stop position, and with it each win or loss, is known in advance.
 */
package com.melrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Random;
import org.junit.Test;

public class SlotGameTest {

    /** A Random whose nextInt gives the values in turn, over and over. */
    static Random fixed(int... values) {
        return new Random() {
            private int next;

            @Override
            public int nextInt(int bound) {
                // The bound is ignored and the index wraps, so callers must pass values below
                // seven.
                return values[next++ % values.length];
            }
        };
    }

    @Test
    public void betMovesInStepsBetweenTheLeastBetAndTheCoins() {
        SlotGame game = new SlotGame();
        game.decreaseBet();
        assertEquals(10, game.getBet());
        for (int i = 0; i < 100; i++) {
            game.increaseBet();
        }
        // 99 steps reach the 1000 coins; the hundredth would exceed them and is refused.
        assertEquals(1000, game.getBet());
        assertEquals("$40000", game.getJackpot());
    }

    @Test
    public void losingSpinCostsTheBetAndTooFewCoinsTakeNothing() {
        SlotGame game = new SlotGame(fixed(0, 1, 2, 4, 5, 6));
        game.increaseBet();
        game.spin();
        // Draws 0, 1 and 2 differ, so the spin loses its bet of 20 and leaves 980.
        assertEquals(980, game.getCoins());
        assertFalse(game.hasWin());
        assertEquals("$0", game.getWinnings());
        assertEquals(2, game.spinPosition(2));

        for (int i = 0; i < 100; i++) {
            game.increaseBet();
        }
        assertEquals(980, game.getBet());
        game.spin();
        assertEquals(0, game.getCoins());
        game.spin();
        assertEquals(0, game.getCoins());
        // The refused spin draws nothing, so the last reel still shows the 6 from the second spin.
        assertEquals(6, game.spinPosition(2));
    }
}
