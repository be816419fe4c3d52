package com.caldador.noihoaqua;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.security.Permission;
import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** MainActivity on the 800 x 480 design screen, driven by frames, taps and flings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameCase {
    ActivityController<MainActivity> controller;
    MatchGame game;
    final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    /** Starts MainActivity on a host that knows the app's media, as a phone's codecs do, and lets the board slide in. */
    void start() {
        // Robolectric's MediaPlayer shadow errors on sources it has no info for; here each source
        // lasts 1000 ms and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's content view holds the MatchGame as its first child; another layout
        // breaks this cast.
        game = (MatchGame) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Each frame drawn while play runs adds one tick to the clock, so a started game is 15
        // ticks on.
        frames(15);
    }

    void frames(int count) {
        Canvas canvas = new Canvas(screen);
        for (int i = 0; i < count; i++)
            game.draw(canvas);
    }

    void tap(float x, float y) {
        fling(x, y, x, y);
    }

    void tapCell(int i, int j) {
        // Cells are 50 px apart with (0, 0) centred at (50, 95); cell (14, 7) is at (750, 445).
        tap(50 + 50 * i, 95 + 50 * j);
    }

    /**
     * Down, a move to the midpoint, then up, 20 ms apart; equal ends make a tap.
     */
    void fling(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The board the game holds, [column][row]. */
    int[][] cells() {
        int[][] cells = new int[15][8];
        for (int i = 0; i < 15; i++)
            for (int j = 0; j < 8; j++)
                cells[i][j] = game.get(i, j);
        return cells;
    }

    /** Checks a fresh deal: kinds 1 to kinds, each the given number of times, and no empty cell. */
    void assertDealt(int kinds, int each) {
        // Kinds run 0 to 30, 0 being empty; any other value throws here.
        int[] count = new int[31];
        for (int[] column : cells())
            for (int value : column)
                count[value]++;
        for (int kind = 0; kind <= 30; kind++)
            assertEquals("kind " + kind, kind >= 1 && kind <= kinds ? each : 0, count[kind]);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A board of one kind everywhere. */
    static int[][] board(int kind) {
        int[][] board = new int[15][8];
        for (int[] column : board)
            Arrays.fill(column, kind);
        return board;
    }

    /** Leaves a game behind in the format MainActivity saves, so that the next start restores it. */
    static void saved(int[][] board, int score, int level, int time) {
        SharedPreferences.Editor ed = prefs().edit().putBoolean("SavedGame", true)
                .putInt("SavedScore", score).putInt("SavedLevel", level).putInt("timeBefore", time);
        for (int i = 0; i < 15; i++) {
            StringBuilder row = new StringBuilder();
            for (int v : board[i])
                row.append(v < 10 ? String.valueOf(v) : "abcdefghiklmnopqrstuv".charAt(v - 10));
            ed.putString("row" + i, row.toString());
        }
        // commit writes at once, so the next start reads it.
        ed.commit();
    }

    /** Runs a step with System.exit trapped; tells whether the step tried to end the process. */
    static boolean exits(Runnable step) {
        // All other checks pass, so the finally block can clear the manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            step.run();
            // Any SecurityException from the step counts as an exit.
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(null);
        }
    }
}
