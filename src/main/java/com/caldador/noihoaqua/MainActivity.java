/*
 * Hosts the MatchGame view as the activity's content and keeps a game across process exits in the
 * default SharedPreferences. onCreate reads the stored settings, rebuilds the board with getMatrix
 * when a saved game exists, and passes it to the game; saveMatrix writes the same keys back. Each
 * score change from the game shows a loaded interstitial ad, or re-enables touch when none is
 * ready. Leaving through onPause or onDestroy saves and ends the process, except for the pause
 * that an interstitial causes, which checkInterstitialAdShow marks.
 */
package com.caldador.noihoaqua;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {
	private MatchGame mGame;
	private final int BOARD_COL = 15;
	private final int BOARD_ROW = 8;
	/**
	 * The board is indexed [column][row], 15 columns of 8 cells, the same bounds that saveMatrix
	 * walks when encoding and getMatrix fills when decoding.
	 */
	private int[][] mMatrixGame = new int[BOARD_COL][BOARD_ROW];
	/**
	 * Filled only by getMatrix, then passed to setMatrix when a saved game is restored.
	 */
	private int mSavedScore;
	private int mSavedLevel;
	private boolean mSavedGame = false;
	private int mSavedTime;
	private int mSavedNumber;
	private InterstitialAd mInterstitialAd;
	/**
	 * Set when an interstitial is shown from a score change and cleared in onAdClosed; onPause
	 * reads it.
	 */
	private boolean checkInterstitialAdShow = false;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first interstitial starts loading here; requestNewInterstitial loads each later one
		// after the previous ad closes.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(AD_UNIT_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);

		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		mSavedGame = mSharedPrefs.getBoolean("SavedGame", false);
		boolean audio = mSharedPrefs.getBoolean("Audio", false);
		// 12 is used when nothing was saved; the value goes to the MatchGame constructor and again
		// to setMatrix.
		mSavedNumber = mSharedPrefs.getInt("NUMBER", 12);
		mGame = new MatchGame(this, mSavedNumber, this, audio);
		// get position saved
		int px = mSharedPrefs.getInt("PX", -1);
		int py = mSharedPrefs.getInt("PY", -1);
		int nx = mSharedPrefs.getInt("NX", -1);
		int ny = mSharedPrefs.getInt("NY", -1);
		int indexOfBG = mSharedPrefs.getInt("indexofBG", 0);
		mGame.setTouch(1);
		// saveMatrix is the only code here that writes SavedGame as true, so a restore follows
		// only an earlier save; otherwise the stored positions and background index are not passed
		// on.
		if (mSavedGame) {// mo lai game
			getMatrix();
			mGame.setMatrix(mMatrixGame, mSavedScore, mSavedLevel, mSavedTime,
					mSavedNumber, px, py, nx, ny, indexOfBG);
		}
		mGame.setTouch(1);
		// Every score change goes to mScoreChanged, which chooses between showing an ad and
		// re-enabling touch.
		mGame.setOnScore(mScoreChanged);
		setContentView(mGame);

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
				// The ad's own pause is over, so later pauses save and exit again.
				checkInterstitialAdShow = false;
				if (mGame != null)
					mGame.setTouch(1);
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

			}
		});
	}

	/**
	 * Loads the next ad into the same InterstitialAd so that isLoaded can be true again at a later
	 * score change.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	private MatchGame.OnScoreChangedListener mScoreChanged = new MatchGame.OnScoreChangedListener() {
		@Override
		public void ScoreChanged(int score) {
			// When an ad is shown, touch is re-enabled by onAdClosed instead of here.
			if (mInterstitialAd.isLoaded()) {
				checkInterstitialAdShow = true;
				mInterstitialAd.show();
			} else
				mGame.setTouch(1);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Stays false for the back key, so only other keys return the result of the default
		// handling.
		boolean keyTestDone = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the menu open (1), back only closes it; otherwise finish() ends the activity,
			// and the onPause that follows saves the game and exits the process.
			if (mGame.getMenuOpened() == 1) {
				mGame.setMenuOpened(0);
				mGame.setTouch(1);
			} else
				finish();
		} else {
			keyTestDone = super.onKeyDown(keyCode, event);
		}
		return keyTestDone;
	}

	// Rows are stored as strings: values 10..30 as single letters ('a'..'i',
	// 'k'..'v'), negatives as '-' plus one digit, the rest as one digit.
	private void getMatrix() {
		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		mSavedScore = mSharedPrefs.getInt("SavedScore", 0);
		mSavedLevel = mSharedPrefs.getInt("SavedLevel", 0);
		mSavedTime = mSharedPrefs.getInt("timeBefore", 0);
		for (int i = 0; i < BOARD_COL; i++) {
			int k = 0;
			int j = 0;
			// A missing row gives the empty string, so the loop is skipped and that column keeps
			// its current values.
			String tmp = mSharedPrefs.getString("row" + i, "");
			// j walks characters and k walks cells, so a negative entry uses two characters but
			// fills one cell; for example "a3-1" gives cells 10, 3 and -1.
			while (j < tmp.length()) {
				// Only one digit after the minus is read.
				if (tmp.charAt(j) == '-') {
					mMatrixGame[i][k] = Integer.valueOf("-"
							+ Character.toString(tmp.charAt(j + 1)));
					j += 2;
					k++;
					continue;
				} else if (tmp.charAt(j) == 'a') {
					mMatrixGame[i][k] = 10;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'b') {
					mMatrixGame[i][k] = 11;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'c') {
					mMatrixGame[i][k] = 12;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'd') {
					mMatrixGame[i][k] = 13;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'e') {
					mMatrixGame[i][k] = 14;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'f') {
					mMatrixGame[i][k] = 15;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'g') {
					mMatrixGame[i][k] = 16;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'h') {
					mMatrixGame[i][k] = 17;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'i') {
					mMatrixGame[i][k] = 18;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'k') {
					mMatrixGame[i][k] = 19;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'l') {
					mMatrixGame[i][k] = 20;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'm') {
					mMatrixGame[i][k] = 21;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'n') {
					mMatrixGame[i][k] = 22;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'o') {
					mMatrixGame[i][k] = 23;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'p') {
					mMatrixGame[i][k] = 24;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'q') {
					mMatrixGame[i][k] = 25;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'r') {
					mMatrixGame[i][k] = 26;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 's') {
					mMatrixGame[i][k] = 27;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 't') {
					mMatrixGame[i][k] = 28;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'u') {
					mMatrixGame[i][k] = 29;
					k++;
					j += 1;
					continue;
				} else if (tmp.charAt(j) == 'v') {
					mMatrixGame[i][k] = 30;
					k++;
					j += 1;
					continue;
				}
				// Any other character is read as a single decimal digit.
				mMatrixGame[i][k] = Integer.valueOf(Character.toString(tmp
						.charAt(j)));
				k++;
				j += 1;
			}
		}
	}

	/**
	 * Writes every key that onCreate and getMatrix read, with SavedGame set true, so the next
	 * launch restores this state.
	 */
	private void saveMatrix() {
		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = mSharedPrefs.edit();
		ed.putInt("SavedScore", mGame.getScore());
		ed.putInt("SavedLevel", mGame.getLevel());
		ed.putInt("NUMBER", mGame.getNumber());
		ed.putInt("PX", mGame.getPX());
		ed.putInt("PY", mGame.getPY());
		ed.putInt("NX", mGame.getNX());
		ed.putInt("NY", mGame.getNY());
		ed.putBoolean("Audio", mGame.getAudio());
		ed.putBoolean("SavedGame", true);
		ed.putInt("timeBefore", mGame.getTimeCurrent());
		ed.putInt("indexofBG", mGame.getIndexBG());
		String numSave = "";
		// Each column i becomes one string under the key "row" + i, with cells in row order; for
		// example, column values 3, 12, -2 begin "3c-2".
		for (int i = 0; i < BOARD_COL; i++) {
			for (int j = 0; j < BOARD_ROW; j++) {
				if (mGame.get(i, j) == 10)
					numSave += "a";
				else if (mGame.get(i, j) == 11)
					numSave += "b";
				else if (mGame.get(i, j) == 12)
					numSave += "c";
				else if (mGame.get(i, j) == 13)
					numSave += "d";
				else if (mGame.get(i, j) == 14)
					numSave += "e";
				else if (mGame.get(i, j) == 15)
					numSave += "f";
				else if (mGame.get(i, j) == 16)
					numSave += "g";
				else if (mGame.get(i, j) == 17)
					numSave += "h";
				else if (mGame.get(i, j) == 18)
					numSave += "i";
				else if (mGame.get(i, j) == 19)
					numSave += "k";
				else if (mGame.get(i, j) == 20)
					numSave += "l";
				else if (mGame.get(i, j) == 21)
					numSave += "m";
				else if (mGame.get(i, j) == 22)
					numSave += "n";
				else if (mGame.get(i, j) == 23)
					numSave += "o";
				else if (mGame.get(i, j) == 24)
					numSave += "p";
				else if (mGame.get(i, j) == 25)
					numSave += "q";
				else if (mGame.get(i, j) == 26)
					numSave += "r";
				else if (mGame.get(i, j) == 27)
					numSave += "s";
				else if (mGame.get(i, j) == 28)
					numSave += "t";
				else if (mGame.get(i, j) == 29)
					numSave += "u";
				else if (mGame.get(i, j) == 30)
					numSave += "v";
				else
					numSave += mGame.get(i, j);
			}
			ed.putString("row" + i, numSave);
			// Reset so that each column's string holds only its own cells.
			numSave = "";
		}
		// commit writes synchronously, which both callers depend on because System.exit follows
		// right after.
		ed.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both this method and onPause set mGame to null before exiting, so each activity instance
		// saves at most once.
		if (mGame != null) {
			saveMatrix();
			mGame = null;
			System.exit(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGame != null) {
			// The pause caused by an interstitial is skipped so the game is not saved and the
			// process not killed while the ad is on screen. onAdClosed clears the flag again.
			if (checkInterstitialAdShow == false) {
				saveMatrix();
				mGame = null;
				System.exit(0);
			}
		}
	}
}
