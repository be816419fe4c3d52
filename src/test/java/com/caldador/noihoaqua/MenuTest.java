/*
 * Drives the menu and its dialogs by tapping fixed screen points, then checks game state, stored
 * preferences and the clock. Tests leave a game or leaderboard in the preferences before start()
 * so that it is restored, and exits() traps the System.exit that leaving is expected to call.
 */
package com.caldador.noihoaqua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends GameCase {
    /**
     * Draws one frame between opening the menu and tapping the item, so the item is tapped on a
     * drawn menu.
     */
    private void menu(float x, float y) {
        tap(25, 25);
        frames(1);
        tap(x, y);
    }

    /**
     * True only when one frame adds exactly one to the clock; a stopped clock, as under an open
     * menu or dialog, gives false.
     */
    private boolean clockRuns() {
        int time = game.getTimeCurrent();
        frames(1);
        return game.getTimeCurrent() == time + 1;
    }

    @Test
    public void menuButtonOpensAndClosesAndSoundButtonTogglesMusic() {
        start();
        tap(25, 25);
        assertEquals(1, game.getMenuOpened());
        assertFalse(clockRuns());
        // The first tap turns audio on, so a fresh launch starts with it off.
        tap(730, 130);
        assertTrue(game.getAudio());
        tap(730, 130);
        assertFalse(game.getAudio());
        tap(25, 25);
        assertEquals(0, game.getMenuOpened());
        assertTrue(clockRuns());
    }

    @Test
    public void newGameDealsAFreshBoardAtLevelZero() {
        saved(board(0), 70, 4, 900);
        prefs().edit().putInt("NUMBER", 15).commit();
        start();
        menu(420, 130);
        assertEquals(0, game.getMenuOpened());
        assertEquals(120, game.finish());
        assertEquals(0, game.getScore());
        assertEquals(0, game.getLevel());
        assertEquals(0, game.getTimeCurrent());
        // Twelve kinds ten times each fill all 15 x 8 = 120 cells, whatever board and NUMBER were
        // saved.
        assertDealt(12, 10);
    }

    /**
     * Types the name only when the newest dialog has a name field; the notice shown without a
     * score has none.
     */
    private Dialog save(String name) {
        menu(270, 230);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.editText);
        if (text != null)
            text.setText(name);
        return dialog;
    }

    @Test
    public void saveAsksANameOnlyWithAScoreAndStoresItWithTheLevel() {
        int[][] b = board(0);
        b[0][0] = b[1][0] = 1;
        saved(b, 0, 4, 0);
        start();
        Dialog notice = save("Ann");
        assertNull("notice at score 0", notice.findViewById(R.id.editText));
        notice.findViewById(R.id.ok).performClick();
        assertFalse(notice.isShowing());
        assertTrue(clockRuns());
        tapCell(0, 0);
        tapCell(1, 0);
        // Only the first save stores an entry: the empty name and the cancelled dialog leave
        // number_has at 1, and the value kept is the level 4, not the score.
        save("Ann").findViewById(R.id.ok).performClick();
        save("").findViewById(R.id.ok).performClick();
        save("Bob").findViewById(R.id.cancel).performClick();
        assertTrue(clockRuns());
        assertEquals(1, prefs().getInt("number_has", 0));
        assertEquals("Ann", prefs().getString("data_name1", null));
        assertEquals(4, prefs().getInt("data_score1", 0));
    }

    @Test
    public void leaderboardKeepsTheTenBestSortedByLevel() {
        for (int i = 1; i <= 10; i++)
            prefs().edit().putString("data_name" + i, "P" + i).putInt("data_score" + i, 12 - i).commit();
        prefs().edit().putInt("number_has", 10).commit();
        saved(board(0), 10, 2, 0);
        start();
        // The ten entries hold levels 11 down to 2, and level 2 only ties the tenth, so no name is
        // asked for.
        assertNull("level 2 does not beat the 10th", save("Low").findViewById(R.id.editText));
        controller.get().finish();
        saved(board(0), 10, 7, 0);
        start();
        save("Cy").findViewById(R.id.ok).performClick();
        assertEquals(10, prefs().getInt("number_has", 0));
        // Level 7 lands below P5, which also has 7, and above P6 with 6; P10 drops off, leaving
        // P9's level 3 in the tenth place.
        String[] names = {"P1", "P2", "P3", "P4", "P5", "Cy", "P6", "P7", "P8", "P9"};
        for (int i = 1; i <= 10; i++)
            assertEquals(names[i - 1], prefs().getString("data_name" + i, null));
        assertEquals(7, prefs().getInt("data_score6", 0));
        assertEquals(3, prefs().getInt("data_score10", 0));
    }

    @Test
    public void topBestListsTheStoredEntries() {
        prefs().edit().putInt("number_has", 2).putString("data_name1", "Ann").putInt("data_score1", 4)
                .putString("data_name2", "Bob").putInt("data_score2", 1).commit();
        start();
        menu(560, 230);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1. Ann has 4 levels", list.getAdapter().getItem(0));
        assertEquals("2. Bob has 1 levels", list.getAdapter().getItem(1));
    }

    @Test
    public void aboutShowsItsDialogAndOkResumesPlay() {
        start();
        menu(400, 330);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Copyright: Sample Games Studio", shadowOf(about).getTitle().toString());
        assertFalse(clockRuns());
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets queued main-thread work from the click run before the clock is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clockRuns());
    }

    @Test
    public void backClosesAnOpenMenuElseLeaves() {
        start();
        tap(25, 25);
        // The first back press only closes the menu; the second finishes the activity.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, game.getMenuOpened());
        assertFalse(controller.get().isFinishing());
        assertTrue(clockRuns());
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void leavingSavesTheGameAndTheNextLaunchRestoresIt() {
        start();
        tap(25, 25);
        tap(730, 130);
        tap(25, 25);
        frames(7);
        tapCell(4, 5);
        int[][] board = cells();
        MatchGame before = game;
        // Pausing is expected to save the game and call System.exit, which exits() traps.
        assertTrue(exits(controller::pause));
        start();
        assertArrayEquals(board, cells());
        // start() draws 15 frames, so the restored clock reads 15 more than at the pause.
        assertEquals(before.getTimeCurrent() + 15, game.getTimeCurrent());
        assertEquals(4, game.getPX());
        assertEquals(5, game.getPY());
        assertEquals(-1, game.getNX());
        assertTrue(game.getAudio());
        assertEquals(before.getIndexBG(), game.getIndexBG());
        assertEquals(before.getNumber(), game.getNumber());
    }

    @Test
    public void saveFormatRoundTripsEveryKind() {
        // (i * 8 + j) % 31 puts every value from 0 to 30 on the board; (1, 2) is 10, written as
        // 'a', and (3, 6) is 30, written as 'v'.
        int[][] b = new int[15][8];
        for (int i = 0; i < 15; i++)
            for (int j = 0; j < 8; j++)
                b[i][j] = (i * 8 + j) % 31;
        saved(b, 120, 8, 3000);
        prefs().edit().putInt("NUMBER", 30).commit();
        start();
        // Destroying is also expected to save and exit; the second start must read that save back.
        assertTrue(exits(controller::destroy));
        start();
        assertArrayEquals(b, cells());
        assertEquals(120, game.getScore());
        assertEquals(8, game.getLevel());
    }
}
