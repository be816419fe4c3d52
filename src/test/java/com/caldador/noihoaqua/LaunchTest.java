/*
 * Launches the game fresh and checks its first deal, its zero score and level, and the score digit
 * it draws.
 */
package com.caldador.noihoaqua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import org.junit.Test;

public class LaunchTest extends GameCase {
    @Test
    public void launchDealsTwelveKindsTenTimesEachAndShowsScoreZero() {
        start();
        assertDealt(12, 10);
        assertEquals(0, game.getScore());
        assertEquals(0, game.getLevel());
        Bitmap zero = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.c0), 24, 37, false);
        int[] digit = new int[24 * 37], shown = new int[24 * 37];
        zero.getPixels(digit, 0, 24, 0, 0, 24, 37);
        // Copies the 24 x 37 block at (660, 9) of the last frame, which should match drawable c0
        // scaled without filtering.
        screen.getPixels(shown, 0, 24, 660, 9, 24, 37);
        assertArrayEquals("score digit 0", digit, shown);
    }
}
