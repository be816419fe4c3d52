/*
 * Plays boards left by saved() through taps and swipes and calls the path helpers directly,
 * checking which pairs clear, how swipes shift tiles, pause, the time-up and win screens, and
 * score reports. match() fixes the timing the tests rely on: a linked pair stays for ten frames
 * and is gone on the eleventh.
 */
package com.caldador.noihoaqua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import java.lang.reflect.Field;
import org.junit.Test;

public class PlayTest extends GameCase {
    /**
     * Each clear adds 10, so score is the running total after this pair.
     */
    private void match(int i1, int j1, int i2, int j2, int score) {
        tapCell(i1, j1);
        tapCell(i2, j2);
        frames(10);
        assertTrue("link still shown", game.get(i1, j1) != 0 && game.get(i2, j2) != 0);
        frames(1);
        assertEquals(0, game.get(i1, j1) + game.get(i2, j2));
        assertEquals(score, game.getScore());
    }

    @Test
    public void matchingClearsJoinedPairsOfOneKind() {
        // Nines block every unset cell; kind 1 joins straight through (3, 2), kind 2 turns at (7,
        // 3), kind 3 dips through row 3, and kind 4 goes round outside the board above row 0.
        int[][] b = board(9);
        b[2][2] = b[4][2] = 1;
        b[3][2] = 0;
        b[7][2] = b[8][3] = 2;
        b[7][3] = 0;
        b[11][2] = b[13][2] = 3;
        b[11][3] = b[12][3] = b[13][3] = 0;
        b[5][0] = b[9][0] = 4;
        b[2][5] = b[4][6] = 5;
        b[7][5] = 6;
        b[8][5] = 7;
        b[0][7] = b[1][7] = 8;
        b[0][6] = b[1][6] = 10;
        saved(b, 0, 0, 0);
        start();
        match(2, 2, 4, 2, 10);
        match(7, 2, 8, 3, 20);
        match(11, 2, 13, 2, 30);
        match(5, 0, 9, 0, 40);
        // a third tap, then a swipe, while a link shows: the pair still clears and nothing else moves
        tapCell(0, 7);
        tapCell(1, 7);
        tapCell(3, 7);
        frames(11);
        assertEquals(0, game.get(0, 7) + game.get(1, 7));
        assertEquals(9, game.get(3, 7));
        tapCell(0, 6);
        tapCell(1, 6);
        fling(600, 40, 300, 40);
        frames(11);
        assertEquals(0, game.get(0, 6) + game.get(1, 6));
        assertEquals(9, game.get(2, 6));
        // Kind 5 is walled in by nines and (7, 5), (8, 5) hold different kinds, so neither pair
        // clears; six clears leave the score at 60.
        tapCell(2, 5);
        tapCell(4, 6);
        tapCell(7, 5);
        tapCell(8, 5);
        frames(11);
        assertEquals(5, game.get(2, 5));
        assertEquals(5, game.get(4, 6));
        assertEquals(6, game.get(7, 5));
        assertEquals(7, game.get(8, 5));
        assertEquals(60, game.getScore());
    }

    @Test
    public void pathFinderRules() {
        start();
        // A nine fills a cell, 0 empties it, and -1 blocks like a tile.
        int[][] b = board(9);
        b[3][3] = b[3][5] = 1;
        assertFalse("tile between", game.findInline(b, 3, 3, 3, 5));
        b[3][4] = -1;
        assertFalse("hidden tile between", game.findInline(b, 3, 3, 3, 5));
        b[3][4] = 0;
        assertTrue(game.findInline(b, 3, 5, 3, 3));
        assertFalse("not in line", game.findInline(b, 3, 3, 4, 5));
        b[6][1] = b[7][2] = 2;
        // The one-turn path needs a free corner at (7, 1) or (6, 2).
        assertFalse("both corners taken", game.findTwoLine(b, 6, 1, 7, 2));
        b[7][1] = 0;
        assertTrue(game.findTwoLine(b, 6, 1, 7, 2));
        assertTrue(game.findTwoLine(b, 7, 2, 6, 1));
        b[10][2] = b[12][4] = 3;
        b[11][2] = b[11][3] = 0;
        // With (11, 2) and (11, 3) open, the path still needs (11, 4) to turn toward (12, 4).
        assertFalse("second corner taken", game.findThreeLine(b, 10, 2, 12, 4));
        b[11][4] = 0;
        assertTrue(game.findThreeLine(b, 10, 2, 12, 4));
        assertTrue(game.findThreeLine(b, 12, 4, 10, 2));
        // top, bottom, left, right: the two tiles, then the cells between each and the edge
        int[][] edges = {{2, 1, 6, 1, 2, 0, 6, 0}, {2, 6, 6, 6, 2, 7, 6, 7}, {1, 2, 1, 5, 0, 2, 0, 5},
                {13, 2, 13, 5, 14, 2, 14, 5}};
        for (int[] e : edges) {
            int[][] edge = board(9);
            edge[e[4]][e[5]] = 0;
            assertFalse("one tile shut in", game.findPathside(edge, e[0], e[1], e[2], e[3]));
            edge[e[6]][e[7]] = 0;
            assertTrue(game.findPathside(edge, e[0], e[1], e[2], e[3]));
        }
    }

    private static int[][] pattern() {
        // Row and column neighbours always differ here, so no two side-by-side cells match.
        int[][] b = new int[15][8];
        for (int i = 0; i < 15; i++)
            for (int j = 0; j < 8; j++)
                b[i][j] = (i + j) % 12 + 1;
        return b;
    }

    @Test
    public void swipesSlideTilesIntoTheEmptySideAndDropTheSelection() {
        int[][] b = pattern();
        b[7][4] = 0;
        saved(b, 0, 0, 0);
        start();
        tapCell(3, 3);
        // A left swipe shifts row 4's tiles right of the hole at (7, 4) one place left, moving the
        // hole to (14, 4) and dropping the selection.
        fling(600, 40, 300, 40);
        assertEquals(-1, game.getPX());
        assertEquals(b[8][4], game.get(7, 4));
        assertEquals(0, game.get(14, 4));
        // A right swipe closes that hole from the left, leaving it at (0, 4).
        fling(300, 40, 600, 40);
        assertEquals(b[6][4], game.get(7, 4));
        assertEquals(0, game.get(0, 4));
        // Up and down swipes work the same on column 0: up moves the hole to (0, 7), down to (0,
        // 0).
        fling(400, 400, 400, 100);
        assertEquals(-1, game.getPX());
        assertEquals(b[0][5], game.get(0, 4));
        assertEquals(0, game.get(0, 7));
        fling(400, 100, 400, 400);
        assertEquals(b[0][0], game.get(0, 1));
        assertEquals(0, game.get(0, 0));
        assertEquals(-1, game.getPX());
    }

    @Test
    public void pauseStopsClockAndTapsUntilTappedAgain() {
        start();
        int time = game.getTimeCurrent();
        // This button pauses: frames leave the clock still and cell taps select nothing until it
        // is tapped again.
        tap(775, 25);
        frames(10);
        tapCell(0, 0);
        assertEquals(time, game.getTimeCurrent());
        assertEquals(-1, game.getPX());
        tap(775, 25);
        frames(10);
        tapCell(0, 0);
        assertEquals(time + 10, game.getTimeCurrent());
        assertEquals(0, game.getPX());
    }

    @Test
    public void timeUpShowsLoseAndReplayDealsANewBoard() {
        // Saved at 15990, the clock reaches 16000 during start()'s 15 frames and holds there.
        saved(pattern(), 30, 1, 15990);
        start();
        frames(50);
        assertEquals(16000, game.getTimeCurrent());
        assertEquals(Color.parseColor("#B71C1C"), screen.getPixel(260, 110));
        tapCell(0, 0);
        assertEquals(-1, game.getPX());
        // Replay restarts the clock from 0, so 20 frames read 20.
        tap(400, 275);
        assertEquals(120, game.finish());
        assertEquals(0, game.getScore());
        frames(20);
        assertEquals(20, game.getTimeCurrent());
    }

    private int reports;

    /** Counts the score reports on their way to MainActivity's own listener. */
    private void countReports() throws Exception {
        // Wraps the listener MainActivity installed so that each report is counted and still
        // forwarded.
        Field listener = MatchGame.class.getDeclaredField("monScoreChanged");
        listener.setAccessible(true);
        MatchGame.OnScoreChangedListener shows = (MatchGame.OnScoreChangedListener) listener.get(game);
        reports = 0;
        game.setOnScore(score -> {
            reports++;
            shows.ScoreChanged(score);
        });
    }

    @Test
    public void clearingTheBoardWinsAndNextDealsTheNextTier() throws Exception {
        // Rows are {saved level, kinds, each}: winning level 2 deals 15 kinds eight times and
        // level 5 deals 30 kinds four times, each filling 120 cells.
        int[][] tiers = {{2, 15, 8}, {5, 30, 4}};
        for (int[] tier : tiers) {
            int[][] b = new int[15][8];
            b[0][0] = b[1][0] = 1;
            saved(b, 0, tier[0], 100);
            start();
            countReports();
            match(0, 0, 1, 0, 10);
            frames(50);
            assertEquals(Color.parseColor("#2E7D32"), screen.getPixel(260, 110));
            assertEquals("score reported on the win", 1, reports);
            tap(400, 300);
            assertEquals(tier[0] + 1, game.getLevel());
            assertDealt(tier[1], tier[2]);
        }
    }

    @Test
    public void scoreReportsShowAnAdAndPlayGoesOn() throws Exception {
        saved(pattern(), 0, 0, 5300);
        start();
        countReports();
        // start() leaves the clock at 5315, so this runs it to 10666: past a third of 16000 but
        // short of two thirds, which the next ten frames cross.
        frames(10666 - 5315);
        assertEquals("a third", 1, reports);
        frames(10);
        assertEquals("two thirds", 2, reports);
        assertEquals(10676, game.getTimeCurrent());
        // One frame more than the 5324 left, since the clock stops at 16000.
        frames(16000 - 10676 + 1);
        assertEquals("time up", 3, reports);
        assertTrue("a pause after an ad saves", exits(controller::pause));
        assertEquals(16000, prefs().getInt("timeBefore", 0));
    }
}
