/*
 * Runs a tile-pairing puzzle on a 15 by 8 grid as one custom view that draws, times and handles
 * input for itself. Taps in onTouchEvent select two cells. When they hold equal tiles and
 * findInline, findTwoLine, findThreeLine or findPathside finds a route, the score rises by 10 and
 * the route is stored in mRectN, mRx, mRy or mBeside; onDraw shows that route for ten frames and
 * then empties both cells. onDraw calls invalidate on every pass, so each frame also advances the
 * timer, the slide-in and score animations, the win and timeout checks, and the listener reports.
 * Flings shift tiles toward an edge, and a menu drawn on the canvas starts new games, toggles
 * sound and reads or writes a top-ten list in SharedPreferences.
 */
package com.caldador.noihoaqua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Lays everything out in an 800 by 480 reference space multiplied by mScaleX and mScaleY. The
 * frame count of onDraw is its only clock, so every timer below is measured in frames.
 */
public class MatchGame extends View {
	
	/**
	 * Receives mScore from onDraw at the two time checkpoints, at timeout and once per board on a
	 * win, but only when a network was connected or connecting when the view was built.
	 */
	interface OnScoreChangedListener {
		void ScoreChanged(int value);
	}
	/**
	 * Grid size in cells. mBoard is indexed [column][row], so x runs to 14 and y to 7, giving 120
	 * cells.
	 */
	private final int BOARD_COL = 15;
	private final int BOARD_ROW = 8;
	/**
	 * Number of tile kinds on the current board. random deals 120 / NUMBER_BALL copies of each, so
	 * it has to divide 120 for the deal to finish; 12, 15 and 30 give 10, 8 and 4 copies.
	 */
	private int NUMBER_BALL = 12;
	/**
	 * Cell values: 1..NUMBER_BALL is a visible tile that indexes mBall directly, and 0 is empty.
	 * Negative values written by next_matt are never drawn or selectable, yet they still block
	 * findInline routes and count in finish.
	 */
	private int mBoard[][] = new int[BOARD_COL][BOARD_ROW];
	/**
	 * Cell edge in reference units. Fifteen columns of 50 after the 25-unit left margin end at 775
	 * of 800, and eight rows after the 70-unit top margin end at 470 of 480.
	 */
	private float mSize = 50;
	private Bitmap mSquare1;
	/**
	 * mBall is filled from index 1, so a cell value can index it directly and index 0 stays null.
	 * mBall_m holds the unscaled decodes at 0..NUMBER_BALL-1.
	 */
	private Bitmap mSquare,mBall[],mBall_m[];
	/**
	 * Both values are overwritten in the constructor with 70 and 25 reference units scaled to the
	 * screen.
	 */
	private int mtopMargin = 0,mLeftMargin = 20;
	private Bitmap mSquare_m,mSquare_m1;
	/**
	 * Coordinates of the first and second selected cells, -1 when unset. mScore gains 10 per
	 * cleared pair. mLever is the level number shown at the top left and stored in the top-ten
	 * list.
	 */
	private int mPreviousX = -1,mPreviousY = -1,mNextX = -1,mNextY = -1,mScore = 0,mLever = 0; 
	/**
	 * Last empty cell chosen by next_matt.
	 */
	private int rd_a, rd_b;
	/**
	 * mNameDialog asks for a name before saving to the top-ten list. mSaveNotice is shown instead
	 * when the result cannot enter the list.
	 */
	private AlertDialog mNameDialog = null, mSaveNotice = null;
	private Bitmap mScoreBitmap,mLevelBitmap;
	private Paint mPaint;
	/**
	 * 1 while play is live: cell taps and flings are accepted and time_current advances. 0 while
	 * paused, in the menu or a dialog, or after a win or timeout.
	 */
	private int mTouch =1;
	private OnScoreChangedListener monScoreChanged;
	/**
	 * Undo restores the board and score from mBackup and mBackScore only while this is true.
	 */
	private boolean mBack = false;
	private int [][] mBackup = new int[BOARD_COL][BOARD_ROW];
	private int mBackScore = 0;
	EditText note = null;
	
	/**
	 * Frames left to show the link of a matched pair. A match sets it to 10 and onDraw counts it
	 * down; once it reads 0, the next frame empties both cells and sets it back to -1, the idle
	 * value that taps and flings check.
	 */
	private int timeWin = -1;
	/**
	 * When true, onDraw draws the link with draw_beside. It is cleared with the other link state
	 * after a pair is removed.
	 */
	private boolean beside = false;
	/**
	 * Tile images in kind order. Kind k (cell value k) uses entry k-1, so at most 30 kinds are
	 * supported.
	 */
	private int pathOfBall[] ={R.drawable.r1,R.drawable.r2,R.drawable.r3,R.drawable.r4,
			R.drawable.r5,R.drawable.r6,R.drawable.r7,R.drawable.r8,
			R.drawable.r9,R.drawable.r10,R.drawable.r11,R.drawable.r12,
			R.drawable.r13,R.drawable.r14,R.drawable.r15,R.drawable.r16,
			R.drawable.r17,R.drawable.r18,R.drawable.r19,R.drawable.r20,
			R.drawable.r21,R.drawable.r22,R.drawable.r23,R.drawable.r24,
			R.drawable.r25,R.drawable.r26,R.drawable.r27,R.drawable.r28,
			R.drawable.r29,R.drawable.r30};
	/**
	 * Seven frames of the burst drawn over a cleared pair, one image for each five steps of
	 * mtimeAnimation.
	 */
	private int pathOfAnimation[]  = {R.drawable.effect,R.drawable.effect1,R.drawable.effect2
			,R.drawable.effect3,R.drawable.effect4,R.drawable.effect5,
			R.drawable.effect6};
	/**
	 * Digit images 0 to 9, indexed by digit value when the level and score are drawn.
	 */
	private int pathOfScore[] ={R.drawable.c0,R.drawable.c1,R.drawable.c2,R.drawable.c3,R.drawable.c4,R.drawable.c5,
			R.drawable.c6,R.drawable.c7,R.drawable.c8,
			R.drawable.c9};
	private Bitmap mScoreBitmapArr[] = new Bitmap[10];
	/**
	 * Turn cells of the last route found, with mRectN of them in use: 0 for a straight link, 1
	 * after findTwoLine, 2 after findThreeLine, and -1 once the pair is removed.
	 */
	private int []mRx= new int[2], mRy = new int[2];
	private int mRectN = 0;
	/**
	 * Game length and elapsed frames. time_current rises by one per frame only while mTouch is 1,
	 * and the round times out when the two are equal.
	 */
	private int time_play = 16000,time_current = 0; // Time play 
	/**
	 * Set by onDraw when the board is empty before timeout. It gates the next-level tap and the
	 * win music, and random clears it.
	 */
	private boolean win = false;
	/**
	 * 0 until the win score has been reported for the current board, then 1. random resets it.
	 */
	private int winReported = 0;
	/**
	 * Edge used by the last successful findPathside call, or -1. onDraw checks it before mRectN
	 * when drawing the link.
	 */
	private int mBeside = -1;
	/**
	 * Records which time checkpoints have reported: 0 for none, 1 for the first third, 2 for both.
	 * The timeout report sets it back to 0.
	 */
	int checkpoint = 0;
	private Bitmap addScore, fruits_add;
	private Bitmap mAnimation[] = new Bitmap[7];
	/**
	 * Copies of the removed pair's cells, kept so the score burst can still be drawn after the
	 * selection fields are reset.
	 */
	private int mAnimationPreviousX,mAnimationPreviousY,mAnimationNextX,mAnimationNextY;
	/**
	 * mtimeAnimation is 0 when idle; a match sets it to 1, and it steps once per frame up to 35,
	 * where it returns to 0. timeWinAnimation is the y offset of the win or lose banner and climbs
	 * by 2 to 100.
	 */
	private int mtimeAnimation = 0,timeWinAnimation = 0;
	/**
	 * Menu open flag and the animated positions of the four menu labels. They are reset to 0, 0,
	 * 800 and 480 when the menu opens and move toward 100, 170, 450 and 300.
	 */
	private int mMenuOpened = 0,mAnima1=0,mAnima2=0,mAnima3=0,mAnima4=0;
	private boolean audio = false;
	private final int soundIds[] = new int[1];
	/**
	 * Horizontal slide-in offset for the tiles. random sets it to half the board width and onDraw
	 * takes 25 off each frame; taps on cells are refused until it reaches 0.
	 */
	private float mAnimationBegin = 0;
	private int pathOfBackground[] = {R.drawable.bg,R.drawable.bg1,R.drawable.bg2
			,R.drawable.bg3,R.drawable.bg4,R.drawable.bg5};
	/**
	 * Index into mBackground, chosen by random and saved with the game.
	 */
	private int indexOfBG = 0;
	
	
	private Bitmap time_0,cache_time_0;
	private Bitmap time_1,cache_time_1;
	/**
	 * Source crop of the full-time bar. Its right edge shrinks as time passes, so only the
	 * remaining share is drawn.
	 */
	private Rect src;
	/**
	 * Destination of that crop. It starts at x 240 reference units and narrows together with src.
	 */
	private RectF dst;
	private Bitmap menu,pause,replays;
	private Bitmap mBackground[];
	private Bitmap cache_image_win,replay,replay_cache,lose,lose_cache;
	private Bitmap mNewGame,mSaveGame,mTopBest,mAbout,soundoff,soundon;
	/*----------------------- Music on -------*/
	private SoundPool sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Themed context for the top-ten and about dialogs, which onTouchEvent builds on demand.
	 */
	private ContextThemeWrapper ctw;
	/**
	 * Turns a fling into one slide of the whole board toward the fling direction, but only while
	 * play is live and no link is on screen.
	 */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY)
		{
			float x1 = e1.getX();
			float y1 = e1.getY();
			float x2 = e2.getX();
			float y2 = e2.getY();

			// Absolute distances decide the direction. The main axis must travel over 100
			// reference units and the cross axis stay under 100, or under 200 for a downward
			// fling. Example: at scale 1, a leftward fling of 150 across and 40 down passes only
			// the first test and calls slideLeft.
			float diffX =Math.abs( x1 - x2);
			float diffY = Math.abs(y1 - y2);
			// While a matched pair's link is shown, onDraw still needs its selection to clear it.
			if (timeWin != -1)
				return false;

			// Swipe left
			if (mTouch == 1 && x1 > x2
					&& diffX > 100 * mScaleX
					&& diffY < 100* mScaleY)
			{
				slideLeft();
				// The slide moves tiles under any selection, so both selected cells are forgotten.
				mPreviousX = -1;
				mPreviousY = -1;
				mNextX = -1;
				mNextY = -1;
				return true;
			}
			// Swipe right
			else if (mTouch == 1 && x1 < x2
					&& diffX > 100 * mScaleX
					&& diffY < 100* mScaleY)
			{
				slideRight();
				mPreviousX = -1;
				mPreviousY = -1;
				mNextX = -1;
				mNextY = -1;
				return true;
			}
			// Swipe up
			else if (mTouch == 1 && y1 > y2
					&& diffY > 100 * mScaleY 
					&& diffX < 100 * mScaleX)
			{
				slideUp();
				mPreviousX = -1;
				mPreviousY = -1;
				mNextX = -1;
				mNextY = -1;
				return true;
			}
			// Swipe down
			else if (mTouch == 1 && y1 < y2
					&& diffY > 100 * mScaleY 
					&& diffX < 200 * mScaleX)
			{
				slideDown();
				mPreviousX = -1;
				mPreviousY = -1;
				mNextX = -1;
				mNextY = -1;
				return true;
			}
			// Short or diagonal flings, and any fling while mTouch is 0, do nothing.
			return false;
		}
	};
	private GestureDetector mGestureDetector ;
	private boolean isConnected ;
	/**
	 * number sets the starting tile kinds and sound decides whether music plays. Connectivity is
	 * read once here, so isConnected stays fixed for the life of the view and decides whether the
	 * listener is ever called.
	 */
	@SuppressWarnings("deprecation")
	public MatchGame(Context context,int number,Activity activity,boolean sound) {
		super(context);
		ctw = new ContextThemeWrapper(context, R.style.AlertDialog);
		/*----------------------------- Configuration ------------*/
		NUMBER_BALL = number;
		audio = sound;
		// onTouchEvent feeds every touch to this detector before its own tap handling runs.
		mGestureDetector = new GestureDetector(mGestureListener);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
		// Notice shown when saving is refused. Its OK button resumes play by setting mTouch back
		// to 1.
		mSaveNotice  = new AlertDialog.Builder(getContext()).create();
		final LayoutInflater inflater3 = LayoutInflater.from(context);
		final View convertView3 = inflater3.inflate(R.layout.save1, null);
		mSaveNotice.setView(convertView3, 0, 0, 0, 0);
		mSaveNotice.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow1; 
		Button bt3 = convertView3.findViewById(R.id.ok);
		bt3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSaveNotice.dismiss();
				mTouch = 1;
				
			}
		});
		mNameDialog  = new AlertDialog.Builder(getContext()).create();
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.save, null);
		// note holds the typed name that the OK handler reads.
		note = convertView.findViewById(R.id.editText);
		Button bt1 = convertView.findViewById(R.id.cancel);
		Button bt2 = convertView.findViewById(R.id.ok);
		mNameDialog.setView(convertView, 0, 0, 0, 0);
		bt1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNameDialog.dismiss();
				mTouch = 1;
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty name saves nothing, but the dialog still closes and play resumes.
				if(!note.getText().toString().equals("")){
					SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					// The table is number_has entries stored as data_name1..N and data_score1..N.
					// The arrays get one extra slot for the new entry at index kk.
					int kk = mSharedPrefs.getInt("number_has", 0);
					String []m = new String[kk + 1];
					int m_s[] = new int[kk + 1];
					for(int i = 1; i <= kk; i++){
						m[i-1] = mSharedPrefs.getString("data_name"+i, "No data");
						m_s[i-1] = mSharedPrefs.getInt("data_score"+i, 0);
					}
					m[kk] = note.getText().toString();
					// The stored value is the level reached, not mScore, so the list ranks players
					// by level.
					m_s[kk] = getLevel();
					// Exchange sort into descending order: each slot i swaps with any later slot
					// that holds a higher level. Example: stored levels 5, 3 plus a new 4 become
					// 5, 4, 3.
					for(int i = 0; i < kk; i++){
						for(int j = i + 1; j < kk + 1; j++)
							if(m_s[i] < m_s[j]){
								int tmp = m_s[i];
								String tmp1 = m[i];
								m_s[i] = m_s[j];
								m[i] = m[j];
								m_s[j] = tmp;
								m[j] = tmp1;
							}
					}
					SharedPreferences.Editor editor = mSharedPrefs.edit();
					// With a full table of 10, only the first 10 of the 11 sorted entries are
					// written, so the lowest drops out and number_has stays 10.
					if(kk == 10){
						for(int i = 1; i <= kk; i++){
							editor.putInt("data_score"+i, m_s[i-1]);
							editor.putString("data_name"+i, m[i-1]);
						}
					}
					else if(kk < 10){
						// Below 10, the table grows by one and every entry is rewritten in sorted
						// order. When number_has is above 10, neither branch writes anything.
						editor.putInt("number_has", kk + 1);
						for(int i = 1; i <= kk + 1; i++){
							editor.putInt("data_score"+i, m_s[i-1]);
							editor.putString("data_name"+i, m[i-1]);
						}
					}
					// commit writes synchronously before the dialog closes.
					editor.commit();
				}
				mNameDialog.dismiss();
				mTouch = 1;
			}
		});

		// rd must exist before random is called below.
		rd = new Random();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Scale factors from the 800 by 480 reference layout; a 1600 by 960 screen gives 2 on both
		// axes. They must be set before random, which sizes the tiles with them.
		mScaleX = display.getWidth() / 800.0f;
		mScaleY = display.getHeight() / 480.0f;
		height = display.getHeight();
		with = display.getWidth();
		/*----------Time -----*/
		time_0 = BitmapFactory.decodeResource(getResources(), R.drawable.time_0);
		// Both time bars are scaled to 300 by 60 reference units. time_0 is drawn whole, and
		// time_1 is cropped and drawn over it.
		cache_time_0 = Bitmap.createScaledBitmap(time_0, (int)(300 * mScaleX), (int)(60 * mScaleY), false);
		time_1 = BitmapFactory.decodeResource(getResources(), R.drawable.time_1);
		cache_time_1 = Bitmap.createScaledBitmap(time_1, (int)(300 * mScaleX), (int)(60 * mScaleY), false);
		// src starts as the whole bar. dst places it at x 240 to 540 and y 2 to 62 reference
		// units.
		src = new Rect(0,0,(int)(300 * mScaleX),(int)(60 * mScaleY));
		dst = new RectF((int)(240 * mScaleX),(int)(2 * mScaleY) ,(int)(540 * mScaleX), (int)(62 * mScaleY));
		// Menu ---
		mLeftMargin = (int)(25 * mScaleX);
		menu = BitmapFactory.decodeResource(getResources(), R.drawable.menu);
		menu = Bitmap.createScaledBitmap(menu, (int)(50 * mScaleX), (int)(50 * mScaleY), false);
		pause = BitmapFactory.decodeResource(getResources(), R.drawable.pause);
		pause = Bitmap.createScaledBitmap(pause, (int)(50 * mScaleX), (int)(50 * mScaleY), false);
		replays = BitmapFactory.decodeResource(getResources(), R.drawable.resumes);
		replays = Bitmap.createScaledBitmap(replays, (int)(50 * mScaleX), (int)(50 * mScaleY), false);
		// Background --- 
		mBackground = new Bitmap[6];
		// All six backgrounds are decoded and scaled to full screen up front, so random only has
		// to pick an index.
		for(int i = 0; i < 6; i++){
			mBackground[i] = BitmapFactory.decodeResource(getResources(), pathOfBackground[i]);
			mBackground[i] = Bitmap.createScaledBitmap(mBackground[i], (int)(800 * mScaleX), (int)(480 * mScaleY), false);
		}
		//-- Score ---
		mScoreBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.stage_score);
		mScoreBitmap = Bitmap.createScaledBitmap(mScoreBitmap, (int)(80 * mScaleX), (int)(50 * mScaleY), false);
		//-- Level ---
		mLevelBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.lever);
		mLevelBitmap = Bitmap.createScaledBitmap(mLevelBitmap, (int)(80 * mScaleX), (int)(50 * mScaleY), false);
		/*----------------------------------------------*/
		mAnimation = new Bitmap[7];
		for(int i = 0; i < 7 ; i++){
			mAnimation[i] = BitmapFactory.decodeResource(getResources(),pathOfAnimation[i]);
			mAnimation[i] = Bitmap.createScaledBitmap(mAnimation[i], (int) (68 * mScaleX), (int) (68 * mScaleY), false);
		}
		// Digits are 24 by 37 reference units, and onDraw places them about 25 units apart.
		for(int i = 0; i < 10; i++){
			mScoreBitmapArr[i] = BitmapFactory.decodeResource(getResources(),pathOfScore[i]);
			mScoreBitmapArr[i] = Bitmap.createScaledBitmap(mScoreBitmapArr[i], (int) (24 * mScaleX), (int) (37 * mScaleY), false);
		}
		addScore = BitmapFactory.decodeResource(getResources(),R.drawable.addscrore5);
		addScore = Bitmap.createScaledBitmap(addScore, (int) (50 * mScaleX), (int) (50 * mScaleY), false);
		fruits_add = BitmapFactory.decodeResource(getResources(),R.drawable.fruits_add);
		fruits_add = Bitmap.createScaledBitmap(fruits_add, (int) (82 * mScaleX), (int) (60 * mScaleY), false);
		/*----------------------------------------------*/
		mtopMargin = (int)(70 * mScaleY);
		mSquare_m = BitmapFactory.decodeResource(getResources(),R.drawable.squarec_5);
		mSquare_m1 = BitmapFactory.decodeResource(getResources(),R.drawable.squarec_3);
		// mSquare is the normal cell backing and mSquare1 the backing for a selected cell, both
		// one cell in size. Tiles are 48 units, so they sit 1 unit inside.
		mSquare = Bitmap.createScaledBitmap(mSquare_m, (int)(mSize  * mScaleX), (int)(mSize * mScaleY), false);
		mSquare1 = Bitmap.createScaledBitmap(mSquare_m1, (int)(mSize  * mScaleX), (int)(mSize * mScaleY), false);
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		// Text size is 26 at the 800-pixel reference width.
		mPaint.setTextSize(with*26/800);
		// Deals the first board now that scales, margins and rd are ready. This call also decodes
		// and scales the tile images.
		random();
		/*--------------------------------------------*/
		cache_image_win = BitmapFactory.decodeResource(getResources(), R.drawable.go_win);
		// The win and lose banners and the replay label are scaled with integer arithmetic on the
		// screen size, the same form the touch regions use.
		cache_image_win = Bitmap.createScaledBitmap(cache_image_win, (with*313/800), (height*232/480), false);
		replay = BitmapFactory.decodeResource(getResources(), R.drawable.replay);
		replay_cache = Bitmap.createScaledBitmap(replay, (with*129/800), (height*50/480), false);
		lose = BitmapFactory.decodeResource(getResources(), R.drawable.go_lose);
		lose_cache = Bitmap.createScaledBitmap(lose, (with*353/800), (height*197/480), false);
		/*--------MENU--------*/
		mNewGame = BitmapFactory.decodeResource(getResources(), R.drawable.id11);
		mNewGame = Bitmap.createScaledBitmap(mNewGame, (int)(160 * mScaleX), (int)(60 * mScaleY), false);
		mSaveGame = BitmapFactory.decodeResource(getResources(), R.drawable.id13);
		mSaveGame = Bitmap.createScaledBitmap(mSaveGame, (int)(200 * mScaleX), (int)(60 * mScaleY), false);
		mTopBest = BitmapFactory.decodeResource(getResources(), R.drawable.id14);
		mTopBest = Bitmap.createScaledBitmap(mTopBest, (int)(220 * mScaleX), (int)(60 * mScaleY), false);
		mAbout = BitmapFactory.decodeResource(getResources(), R.drawable.id15);
		mAbout = Bitmap.createScaledBitmap(mAbout, (int)(130 * mScaleX), (int)(60 * mScaleY), false);
		soundoff = BitmapFactory.decodeResource(getResources(), R.drawable.soundoff);
		soundoff = Bitmap.createScaledBitmap(soundoff, (int)(65 * mScaleX), (int)(64 * mScaleY), false);
		soundon = BitmapFactory.decodeResource(getResources(), R.drawable.soundon);
		soundon = Bitmap.createScaledBitmap(soundon, (int)(65 * mScaleX), (int)(64 * mScaleY), false);
		/*-------------------- Music bg --------------------------*/

		bg_music = MediaPlayer.create(getContext(), R.drawable.music_bg);
		bg_music.setLooping(true);
		win_music = MediaPlayer.create(getContext(), R.drawable.win);
		win_music.setLooping(true);
		lose_music = MediaPlayer.create(getContext(), R.drawable.lose);
		lose_music.setLooping(true);
		// Loads the sound played for each successful pair.
		soundIds[0] = sp.load(context, R.drawable.yellow_eat, 1);
		if(audio)
			bg_music.start();

	}
	/**
	 * Elapsed play frames, from 0 to time_play.
	 */
	public int getTimeCurrent(){
		return time_current;
	}

	/**
	 * Starts a fresh board at the current level. random resets time, score, checkpoints and win
	 * flags, while mLever and mTouch stay as they are.
	 */
	public void restart(){
		/*---------- Reset toan bo-----*/
		mPreviousX = -1;
		mPreviousY = -1;
		mNextX = -1;
		mNextY = -1;
		mScore = 0;
		mBack = false;
		random();
	}


	/**
	 * Lets the host pause (0) or resume (1) play and the clock.
	 */
	public void setTouch(int k){
		mTouch = k;
	}
	/**
	 * Screen size in pixels. Touch regions are computed from these as with*x/800 and height*y/480.
	 */
	private int height,with;
	private float mScaleX,mScaleY;

	/**
	 * Draws and advances one frame. It ends with invalidate, so it runs continuously and every
	 * counter in the class ticks once per call. The order is: background and tiles, level and
	 * score digits, the link or pair removal, the score burst, the time bar, the win check,
	 * checkpoint reports, the pause button, the clock or timeout screen, and finally the menu
	 * overlay.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Slide-in step of 25 per frame. At scale 1 the start value 375 reaches 0 after 15 frames,
		// and a remainder under 25 is cut to 0 so it lands exactly.
		if(mAnimationBegin >= 25)
			mAnimationBegin -= 25;
		else
			mAnimationBegin = 0;
		mPaint.setColor(Color.parseColor("#FFFF99"));
		canvas.drawBitmap(mBackground[indexOfBG], 0, 0, mPaint);
		// This colour stays on mPaint for the rest of the frame, so every link bar below is drawn
		// in it.
		mPaint.setColor(Color.parseColor("#E600E6"));
		for (int i = 0; i < BOARD_COL;i++) {
			for (int j = 0; j < BOARD_ROW;j++) {

				// Only positive cells are drawn, which leaves empty and negative cells blank.
				if(mBoard[i][j] > 0){
					if((mPreviousX == i && mPreviousY ==j) || (mNextX == i && mNextY ==j)){
						// Columns 0 to 8 slide in from the left and columns 9 to 14 from the
						// right, each offset by mAnimationBegin until it reaches 0.
						if(i <= 8)
							canvas.drawBitmap(mSquare1, i * mSize*mScaleX + mLeftMargin + mAnimationBegin , j
									* mSize * mScaleY + mtopMargin, mPaint);
						else
							canvas.drawBitmap(mSquare1, i * mSize * mScaleX + mLeftMargin - mAnimationBegin, j
									* mSize * mScaleY + mtopMargin, mPaint);
					}
					else
					{
						if(i <= 8)
							canvas.drawBitmap(mSquare, i * mSize * mScaleX + mLeftMargin + mAnimationBegin ,
									j * mSize * mScaleY + mtopMargin, mPaint);
						else
							canvas.drawBitmap(mSquare, i * mSize * mScaleX + mLeftMargin - mAnimationBegin ,
									j * mSize * mScaleY + mtopMargin, mPaint);

					}
					// The tile image is inset 1 reference unit inside its 50-unit backing.
					if (mBoard[i][j] > 0){
						if(i <= 8)
							canvas.drawBitmap(mBall[mBoard[i][j]],
									i * mSize * mScaleX + mLeftMargin + (1) * mScaleX + mAnimationBegin,
									j * mSize * mScaleY + mtopMargin + (1) * mScaleY,
									mPaint);
						else
							canvas.drawBitmap(mBall[mBoard[i][j]],
									i * mSize * mScaleX + mLeftMargin + (1) * mScaleX - mAnimationBegin,
									j * mSize * mScaleY + mtopMargin + (1) * mScaleY,
									mPaint);

					}
				}
			}

		}
		// Level digits go at x 145, 171 and 196; 47 splits into ((47-7)/10)%10 = 4 and then 7.
		// Values of 1000 or more draw no digits.
		canvas.drawBitmap(mLevelBitmap,52* mScaleX,mScaleY*0, mPaint);
		if(mLever < 10)
			canvas.drawBitmap(mScoreBitmapArr[mLever%10], 145 * mScaleX, 9 * mScaleY, mPaint);
		else if(mLever >= 10 && mLever < 100){
			canvas.drawBitmap(mScoreBitmapArr[((mLever - (mLever%10))/10)%10], 145 * mScaleX, 9 * mScaleY, mPaint);
			canvas.drawBitmap(mScoreBitmapArr[mLever%10],171 * mScaleX, 9 * mScaleY, mPaint);
		}
		else if(mLever >= 100 && mLever < 1000){
			canvas.drawBitmap(mScoreBitmapArr[((mLever - (mLever%100))/100)%10], 145 * mScaleX, 9 * mScaleY, mPaint);
			canvas.drawBitmap(mScoreBitmapArr[((mLever - (mLever%10))/10)%10],171 * mScaleX, 9 * mScaleY, mPaint);
			canvas.drawBitmap(mScoreBitmapArr[mLever%10],196 * mScaleX, 9 * mScaleY, mPaint);
		}
		// Score digits use the same split at x 660, 685 and 711; 230 gives 2, 3 and 0.
		canvas.drawBitmap(mScoreBitmap,570 * mScaleX, mScaleY*0, mPaint);
		if(mScore < 10)
			canvas.drawBitmap(mScoreBitmapArr[mScore%10], 660 * mScaleX, 9 * mScaleY, mPaint);
		else if(mScore >= 10 && mScore < 100){
			canvas.drawBitmap(mScoreBitmapArr[((mScore - (mScore%10))/10)%10], 660 * mScaleX, 9 * mScaleY, mPaint);
			canvas.drawBitmap(mScoreBitmapArr[mScore%10], 685 * mScaleX, 9 * mScaleY, mPaint);
		}
		else if(mScore >= 100 && mScore < 1000){
			canvas.drawBitmap(mScoreBitmapArr[((mScore - (mScore%100))/100)%10], 660 * mScaleX, 9 * mScaleY, mPaint);
			canvas.drawBitmap(mScoreBitmapArr[((mScore - (mScore%10))/10)%10], 685 * mScaleX, 9 * mScaleY, mPaint);
			canvas.drawBitmap(mScoreBitmapArr[mScore%10], 711 * mScaleX, 9 * mScaleY, mPaint);
		}
		/*-------------- Tu beside ----*/
		if(timeWin > 0){
			// While timeWin counts down from 10, the link is drawn. An edge link uses mBeside;
			// otherwise one, two or three bars run through the mRectN turn cells.
			if(beside)
				draw_beside(canvas);
			else if(mBeside != -1)
				drawPathside(canvas);
			else{
				if(mRectN == 0)
					draw_in(canvas,mPreviousX,mPreviousY,mNextX,mNextY);
				else if(mRectN == 1) {
					draw_in(canvas,mPreviousX,mPreviousY,mRx[0],mRy[0]);
					draw_in(canvas,mNextX,mNextY,mRx[0],mRy[0]);
				}
				else if(mRectN == 2) {
					draw_in(canvas,mPreviousX,mPreviousY,mRx[0],mRy[0]);
					draw_in(canvas,mRx[0],mRy[0],mRx[1],mRy[1]);
					draw_in(canvas,mRx[1],mRy[1],mNextX,mNextY);
				}
			}
			// After 10 frames it reads 0, and the next frame takes the else branch below.
			timeWin--;
		}
		else if(timeWin ==0){
			// Both cells are emptied only here, after the link has been shown. Their positions are
			// copied first for the score burst, then all selection and route state returns to
			// idle.
			mAnimationPreviousX = mPreviousX;
			mAnimationPreviousY = mPreviousY;
			mAnimationNextX = mNextX;
			mAnimationNextY = mNextY;
			mBoard[mPreviousX][mPreviousY] = 0;
			mBoard[mNextX][mNextY] = 0;
			mPreviousX = -1;
			mPreviousY = -1;
			mNextX = -1;
			mNextY = -1;
			timeWin = -1;
			beside = false;
			mRectN = -1;
			mBeside = -1;
		}
		/*---------------- Animation --------------*/
		if(timeWin == -1  && mtimeAnimation != 0){
			// The burst waits until the pair is removed, then raises mtimeAnimation by 1 each
			// frame. Image k of mAnimation shows while the value is from 5k to 5k+4 (image 0 from
			// 2), and each image is drawn mtimeAnimation pixels higher, until 35 resets the value
			// to 0.
			mtimeAnimation ++;
			if(mtimeAnimation <5){
				canvas.drawBitmap(addScore, mAnimationPreviousX * mSize * mScaleX+ mLeftMargin,mAnimationPreviousY * mSize * mScaleY+ mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(addScore, mAnimationNextX * mSize * mScaleX + mLeftMargin,mAnimationNextY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[0], mAnimationPreviousX * mSize * mScaleX + mLeftMargin, mAnimationPreviousY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[0], mAnimationNextX * mSize * mScaleX  + mLeftMargin, mAnimationNextY * mSize * mScaleY  + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(fruits_add, 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[0], 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
			}
			else if(mtimeAnimation >= 5 && mtimeAnimation < 10){
				canvas.drawBitmap(addScore, mAnimationPreviousX * mSize * mScaleX + mLeftMargin,mAnimationPreviousY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(addScore, mAnimationNextX * mSize * mScaleX + mLeftMargin,mAnimationNextY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[1], mAnimationPreviousX * mSize * mScaleX+ mLeftMargin , mAnimationPreviousY * mSize * mScaleY+ mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[1], mAnimationNextX * mSize * mScaleX+ mLeftMargin,mAnimationNextY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(fruits_add, 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[1], 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
			}
			else if(mtimeAnimation >= 10 && mtimeAnimation < 15){
				canvas.drawBitmap(addScore, mAnimationPreviousX * mSize * mScaleX+ mLeftMargin,mAnimationPreviousY * mSize * mScaleY+ mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(addScore, mAnimationNextX * mSize * mScaleX+ mLeftMargin,mAnimationNextY * mSize * mScaleY+ mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[2], mAnimationPreviousX* mSize * mScaleX  + mLeftMargin, mAnimationPreviousY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[2], mAnimationNextX * mSize* mScaleX  + mLeftMargin, mAnimationNextY * mSize * mScaleY+ mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(fruits_add, 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[2], 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
			}
			else if(mtimeAnimation >= 15 && mtimeAnimation < 20){
				canvas.drawBitmap(addScore, mAnimationPreviousX * mSize * mScaleX + mLeftMargin,mAnimationPreviousY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(addScore, mAnimationNextX * mSize * mScaleX + mLeftMargin,mAnimationNextY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[3], mAnimationPreviousX * mSize * mScaleX+ mLeftMargin , mAnimationPreviousY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[3], mAnimationNextX * mSize * mScaleX+ mLeftMargin, mAnimationNextY * mSize * mScaleY+ mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(fruits_add, 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[3], 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
			}
			else if(mtimeAnimation >= 20 && mtimeAnimation < 25){
				canvas.drawBitmap(addScore, mAnimationPreviousX * mSize * mScaleX + mLeftMargin,mAnimationPreviousY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(addScore, mAnimationNextX * mSize * mScaleX + mLeftMargin ,mAnimationNextY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[4], mAnimationPreviousX * mSize * mScaleX+ mLeftMargin, mAnimationPreviousY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[4], mAnimationNextX *mSize * mScaleX+ mLeftMargin, mAnimationNextY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(fruits_add, 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[4], 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
			}
			else if(mtimeAnimation >= 25 && mtimeAnimation < 30){
				canvas.drawBitmap(addScore, mAnimationPreviousX * mSize * mScaleX+ mLeftMargin,mAnimationPreviousY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(addScore, mAnimationNextX *mSize * mScaleX+ mLeftMargin ,mAnimationNextY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[5], mAnimationPreviousX *mSize * mScaleX + mLeftMargin, mAnimationPreviousY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[5], mAnimationNextX  *mSize * mScaleX+ mLeftMargin, mAnimationNextY * mSize * mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(fruits_add, 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[5], 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
			}
			else if(mtimeAnimation >= 30 && mtimeAnimation < 35){
				canvas.drawBitmap(addScore, mAnimationPreviousX * mSize*mScaleX + mLeftMargin,mAnimationPreviousY * mSize*mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(addScore, mAnimationNextX * mSize*mScaleX + mLeftMargin,mAnimationNextY * mSize*mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[6], mAnimationPreviousX * mSize*mScaleX + mLeftMargin, mAnimationPreviousY * mSize*mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[6], mAnimationNextX * mSize*mScaleX + mLeftMargin, mAnimationNextY * mSize*mScaleY + mtopMargin - mtimeAnimation, mPaint);
				canvas.drawBitmap(fruits_add, 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
				canvas.drawBitmap(mAnimation[6], 660 * mScaleX, 9 * mScaleY - mtimeAnimation, mPaint);
			}
			else if(mtimeAnimation >= 35)
				mtimeAnimation = 0;
		}


		/*-------- Time bar --------*/
		canvas.drawBitmap(cache_time_0, (int)(240 * mScaleX), (int)(2 * mScaleY), mPaint);
		// Only the crop in src, set below from time_current, is drawn over the empty bar.
		canvas.drawBitmap(cache_time_1, src, dst, mPaint);
		// Win means time remains and no cell is non-zero. Hidden negative cells also count against
		// finish(), so they prevent a win. winReported makes sure the score is reported only once
		// per board.
		if(time_current != time_play && finish() == 0){
			canvas.drawColor(Color.parseColor("#A6000000"));
			if(timeWinAnimation < 100)
				timeWinAnimation +=2;
			// The banner drops 2 reference rows a frame to y 100. At that position the next-level
			// touch region (x 365 to 470, y 290 to 325) falls inside it.
			canvas.drawBitmap(cache_image_win, (with*250/800), (timeWinAnimation*height/480), mPaint);
			// This runs every frame while the board is clear, so play stays locked until random
			// refills the board.
			mTouch = 0;
			win =true;
			if(audio && bg_music.isPlaying())
				bg_music.pause();
			if(audio && !win_music.isPlaying())
				win_music.start();
			if(isConnected && winReported == 0){
				monScoreChanged.ScoreChanged(mScore);
				winReported = 1;
			}
		}
		// There are checkpoints at 1/3 and 2/3 of time_play. With 16000 those are frames 5333 and
		// 10666. checkpoint makes each one fire once, in order. Each pauses play and reports the
		// score. monScoreChanged must be set through setOnScore before this, because it is called
		// without a null check.
		if(isConnected && time_current == time_play/3 && checkpoint == 0){
			mTouch = 0;
			monScoreChanged.ScoreChanged(mScore);
			checkpoint = 1;
		}
		if(isConnected && time_current == (time_play*2/3) && checkpoint == 1){
			mTouch = 0;
			monScoreChanged.ScoreChanged(mScore);
			checkpoint =2;
		}
		if(mTouch ==1)
			canvas.drawBitmap(pause, 750 * mScaleX, 0, mPaint);
		else {
			// The dim overlay marks a pause; the timeout and win screens draw their own.
			if(time_current != time_play && !win)
				canvas.drawColor(Color.parseColor("#A6000000"));
			canvas.drawBitmap(replays, 750 * mScaleX, 0, mPaint);
		}
		if(time_current < time_play){
			// The bar width is the remaining share of 300 units. At time_current 8000 of 16000 it
			// is 150, so the bar ends at x 390 scaled.
			src.right = (int)((300.0 - time_current*300.0/time_play)*mScaleX);
			dst.right = (float)(240.0 *  mScaleX + (300.0 - time_current*300.0/time_play)*mScaleX);
			// The clock runs only while play is live, so menus, dialogs and pauses stop it.
			if(mTouch ==1)
				time_current ++;
		}
		else {
			// At timeout, the final report is sent only if both checkpoints have fired. checkpoint is
			// then reset so the report is not sent again.
			if(checkpoint ==2){
				mTouch = 0;
				monScoreChanged.ScoreChanged(mScore);
				checkpoint = 0;
			}
			// From here on, the timeout screen repeats each frame, with play locked until the
			// replay region is tapped.
			if(audio && bg_music.isPlaying())
				bg_music.pause();
			if(audio && !lose_music.isPlaying())
				lose_music.start();
			if(timeWinAnimation < 100)
				timeWinAnimation +=2;
			canvas.drawColor(Color.parseColor("#A6000000"));
			// At rest the lose banner sits at y 100 and the replay label covers x 350 to 479, y
			// 250 to 300, which matches the replay touch region.
			canvas.drawBitmap(lose_cache, (250*mScaleX),(timeWinAnimation*mScaleY), mPaint);
			canvas.drawBitmap(replay_cache, (350*mScaleX),((timeWinAnimation+150)*mScaleY), mPaint);
			mTouch = 0;
		}
		/*----------- Menu -------------*/
		if(mMenuOpened == 1){
			// The menu labels glide to rest at (340,100), (170,200), (450,200) and (340,300) in
			// reference units, the same corners that onTouchEvent tests.
			canvas.drawColor(Color.parseColor("#A6000000"));
			if(mAnima1 < 100)
				mAnima1 += 5;
			if(mAnima2 < 170)
				mAnima2 += 10;
			if(mAnima3 > 450)
				mAnima3 -= 10;
			if(mAnima4 > 300)
				mAnima4 -= 5;
			canvas.drawBitmap(mNewGame, (340*mScaleX), (mAnima1*mScaleY), mPaint);
			canvas.drawBitmap(mSaveGame, (mAnima2*mScaleX), (200*mScaleY), mPaint);
			canvas.drawBitmap(mTopBest, (mAnima3*mScaleX), (200*mScaleY), mPaint);
			canvas.drawBitmap(mAbout, (340*mScaleX), (mAnima4*mScaleY), mPaint);
			if(audio)
				canvas.drawBitmap(soundon, (700*mScaleX), (100* mScaleY), mPaint);
			else
				canvas.drawBitmap(soundoff, (700*mScaleX), (100* mScaleY), mPaint);
		}
		// The menu button is drawn last so it stays visible above the overlays.
		canvas.drawBitmap(menu, 0, 0, mPaint);

		// Requests the next frame at once, which keeps the game loop running.
		invalidate();
		super.onDraw(canvas);

	}

	/**
	 * Draws a link outside the grid for two tiles on the same border column or row, taking the
	 * first case that fits: both in column 0, both in column 14, both in row 0, then both in row
	 * 7. Each case draws a stub from each tile out past the edge and one bar along the edge that
	 * joins the stubs.
	 */
	public void draw_beside(Canvas canvas){
		if(mPreviousX == 0 && mNextX == 0){
			canvas.drawRect(mLeftMargin - 8* mScaleX, mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin,
					mLeftMargin + 25* mScaleX,
					mPreviousY * mSize* mScaleY + 22* mScaleY + 10 * mScaleY + mtopMargin
					, mPaint);

			canvas.drawRect(mLeftMargin - 8* mScaleX, mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin,
					mLeftMargin + 25* mScaleX,
					mNextY * mSize* mScaleY + 22* mScaleY + 10 * mScaleY + mtopMargin
					, mPaint);
			// Orders the two rows so the joining bar's top lies above its bottom.
			if(mPreviousY > mNextY)
				canvas.drawRect(mLeftMargin - 8* mScaleX, mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin,
						mLeftMargin - 3* mScaleX,
						mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin
						, mPaint);
			else
				canvas.drawRect(mLeftMargin - 8* mScaleX, mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin,
						mLeftMargin - 3* mScaleX,
						mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin
						, mPaint);

		}
		else if(mPreviousX == BOARD_COL - 1 && mNextX == BOARD_COL - 1){
			canvas.drawRect(mLeftMargin + mSize * (BOARD_COL -1) * mScaleX + 22* mScaleX, mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin,
					mLeftMargin + 55* mScaleX + mSize * (BOARD_COL -1) * mScaleX ,
					mPreviousY * mSize* mScaleY + 22* mScaleY + 10 * mScaleY + mtopMargin
					, mPaint);

			canvas.drawRect(mLeftMargin + mSize * (BOARD_COL -1)* mScaleX + 22* mScaleX, mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin,
					mLeftMargin + 55* mScaleX + mSize * (BOARD_COL -1) * mScaleX
					, mNextY * mSize* mScaleY + 22* mScaleY + 10 * mScaleY + mtopMargin
					, mPaint);
			if(mPreviousY > mNextY)
				canvas.drawRect(mLeftMargin + mSize * (BOARD_COL -1) * mScaleX + 55* mScaleX, mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin,
						mLeftMargin + 60* mScaleX + mSize * (BOARD_COL -1) * mScaleX,
						mPreviousY * mSize* mScaleY + 32 * mScaleY + mtopMargin
						, mPaint);
			else
				canvas.drawRect(mLeftMargin + mSize * (BOARD_COL -1) * mScaleX + 55* mScaleX, mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin,
						mLeftMargin + 60* mScaleX + mSize * (BOARD_COL -1) * mScaleX,
						mNextY * mSize* mScaleY + 32 * mScaleY + mtopMargin
						, mPaint);
		}
		else if(mPreviousY == 0 && mNextY == 0){
			/* draw the three connecting bars */	
			canvas.drawRect(mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin - 11 * mScaleY,
					mLeftMargin + mPreviousX * mSize* mScaleX + 28* mScaleX, mtopMargin + 22* mScaleY
					, mPaint);

			canvas.drawRect(mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin - 11 * mScaleY,
					mLeftMargin + mNextX * mSize* mScaleX + 28* mScaleX, mtopMargin + 22* mScaleY
					, mPaint);
			if(mPreviousX > mNextX)
				canvas.drawRect(mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin - 11 * mScaleY,
						mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin  -6 * mScaleY
						, mPaint);
			else
				canvas.drawRect(mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin - 11 * mScaleY,
						mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin  -6 * mScaleY
						, mPaint);

		}
		else if(mPreviousY == BOARD_ROW - 1 && mNextY == BOARD_ROW - 1){
			/* draw the three connecting bars */	
			canvas.drawRect(mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 22* mScaleY,
					mLeftMargin + mPreviousX * mSize* mScaleX + 28* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 53* mScaleY
					, mPaint);

			canvas.drawRect(mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 22* mScaleY,
					mLeftMargin + mNextX * mSize* mScaleX + 28* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 53* mScaleY
					, mPaint);
			if(mPreviousX > mNextX)
				canvas.drawRect(mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 53* mScaleY,
						mLeftMargin + mPreviousX * mSize* mScaleX + 28* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 56* mScaleY
						, mPaint);
			else
				canvas.drawRect(mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 53* mScaleY,
						mLeftMargin + mNextX * mSize* mScaleX + 28* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 56* mScaleY
						, mPaint);
		}
	}
	/**
	 * Draws one link segment as a 6-unit bar through the centres of two cells that share a column
	 * or row. It spans from 22 units into the lower-indexed cell to 28 units into the other, so
	 * the rectangle always has positive size. Cells that share neither draw nothing.
	 */
	public void draw_in(Canvas canvas, int i1, int j1, int i2, int j2){

		if(i1 == i2){
			if(j1 > j2)
				canvas.drawRect(mLeftMargin + i1 * mSize* mScaleX + 22* mScaleX, mtopMargin + j2 * mSize* mScaleY + 22* mScaleY,
						mLeftMargin + i1 * mSize* mScaleX + 28* mScaleX, mtopMargin + j1 * mSize* mScaleY + 28* mScaleY
						, mPaint);
			else
				canvas.drawRect(mLeftMargin + i1 * mSize* mScaleX + 22* mScaleX, mtopMargin + j1 * mSize* mScaleY + 22* mScaleY,
						mLeftMargin + i1 * mSize* mScaleX + 28* mScaleX, mtopMargin + j2 * mSize* mScaleY + 28* mScaleY
						, mPaint);
		}
		else if(j1 == j2){
			if(i1 > i2)
				canvas.drawRect(mLeftMargin + i2 * mSize* mScaleX + 22* mScaleX, mtopMargin + j1 * mSize* mScaleY + 22* mScaleY,
						mLeftMargin + i1 * mSize* mScaleX + 28* mScaleX, mtopMargin + j1 * mSize* mScaleY + 28* mScaleY
						, mPaint);
			else 
				canvas.drawRect(mLeftMargin + i1 * mSize* mScaleX + 22* mScaleX, mtopMargin + j1 * mSize* mScaleY + 22* mScaleY,
						mLeftMargin + i2 * mSize* mScaleX + 28* mScaleX, mtopMargin + j1 * mSize* mScaleY + 28* mScaleY
						, mPaint);
		}

	}
	/*----- Thong so ---*/
	public int getScore(){
		return mScore;
	}
	public int getLevel(){
		return mLever;
	}
	public int getNumber(){
		return NUMBER_BALL;
	}
	public boolean getAudio(){
		return audio;
	}
	/*---------------------------------------- Random ---------------------------------*/

	private Random rd;
	/**
	 * Deals a new board and resets the round: it reloads tile images, picks a background, fills
	 * every cell, clears time, score, checkpoints and win flags, and starts the slide-in.
	 * Selection, timeWin, mLever and mTouch are left to the caller.
	 */
	public void random(){
		// The tile images are decoded again for the current NUMBER_BALL, which must not exceed the
		// 30 entries in pathOfBall.
		mBall_m = new Bitmap[NUMBER_BALL + 1];
		mBall = new Bitmap[NUMBER_BALL + 1];
		for(int i = 0; i < NUMBER_BALL; i++){
			mBall_m[i] = BitmapFactory.decodeResource(getResources(),pathOfBall[i]);
			mBall[i + 1] = Bitmap.createScaledBitmap(mBall_m[i], (int)(48 * mScaleX), (int)(48 * mScaleY), false);

		}
		/*---------------------- set background ----------*/
		indexOfBG = rd.nextInt(6);
		/*-----------------------------------*/
		int []count = new int[NUMBER_BALL];
		for (int i = 0; i < NUMBER_BALL;i++)
			count[i] = 0;
		for (int i = 0; i < BOARD_COL;i++) {
			for (int j = 0; j < BOARD_ROW;j++) {
				int tmp;
				// Rejection sampling: a kind already at its quota of 120 / NUMBER_BALL is drawn
				// again. With 12 kinds the quota is 10, and every kind ends with exactly 10 copies
				// once all 120 cells are filled.
				do 
					tmp = rd.nextInt(NUMBER_BALL);
				while(count[tmp] == BOARD_COL*BOARD_ROW/NUMBER_BALL);
				// Stored as kind + 1 so that 0 stays free to mean empty.
				mBoard[i][j] = tmp + 1;
				count[tmp] ++;
			}
		}
		time_current= 0;

		mScore = 0;
		checkpoint = 0;
		win = false;
		winReported = 0;
		// Half the board width, 375 reference units at scale 1. Both halves start piled near the
		// middle and spread out to their places.
		mAnimationBegin = BOARD_COL*mSize*mScaleX/2;
	}

	/**
	 * Puts one hidden tile of a random kind, stored as a negative value, into a random empty cell.
	 * It needs at least one empty cell; with none, the search never ends.
	 */
	public void next_matt() {
		rd_a = rd.nextInt(BOARD_COL);
		rd_b = rd.nextInt(BOARD_ROW);
		int tmp = rd.nextInt(NUMBER_BALL);
		// The retry draws use rd.nextInt() % size, which can be negative. The range tests
		// therefore come first and short-circuit before mBoard is indexed.
		while(!(rd_a >= 0 && rd_a < BOARD_COL)||!(rd_b >= 0&& rd_b < BOARD_ROW)||mBoard[rd_a][rd_b] != 0){
			rd_a = (rd.nextInt())%BOARD_COL;
			rd_b = (rd.nextInt())%BOARD_ROW;
		}
		mBoard[rd_a][rd_b] = - (tmp + 1);
	}
	/*-------------------------------------------------------------------------------------------------*/
	public int finish(){
		int dem = 0;
		for (int i = 0; i < BOARD_COL; i++)
			for (int j = 0; j < BOARD_ROW; j++)
				if (mBoard[i][j] != 0)
					dem++;
		return dem;	
	}
	/*-------------------------------------------------------------------------------------------------*/

	public int get(int i, int j){
		return mBoard[i][j];
	}
	public int getPX(){
		return mPreviousX;
	}
	public int getPY(){
		return mPreviousY;
	}
	public int getNX(){
		return mNextX;
	}
	public int getNY(){
		return mNextY;
	}
	public int getIndexBG(){
		return indexOfBG;
	}
	/*----------------- Load Game --------*/
	@SuppressWarnings("deprecation")
	public void setMatrix(int m[][], int score, int level, int time_c, int number, int px, int py, int nx, int ny, int indexbg){
		mScore = score;
		indexOfBG = indexbg;
		mLever = level;
		time_current = time_c;

		NUMBER_BALL = number;
		mPreviousX = px;
		mPreviousY = py;
		mNextX = nx;
		mNextY = ny;
		mBack = false;
		for(int i = 0; i < BOARD_COL; i++)
			for(int j = 0; j < BOARD_ROW; j++)
				mBoard[i][j] = m[i][j];
		src.right = (int)((300.0 - time_current*300.0/time_play)*mScaleX);
		dst.right = (float)(240.0 *  mScaleX + (300.0 - time_current*300.0/time_play)*mScaleX);
		invalidate();
	}

	/* ---------------------- kiem tra dieu kien ---------------------------- */
	//x bang y
	//beginX beginY endX endY
	public boolean check_horizontals( int beginX, int beginY , int endX, int endY ){
		if (beginX == endX){
			if (beginY > endY){
				for (int i = endY + 1; i < beginY; i++)
					if ( mBoard[beginX][i] > 0)
						return false;
			}
			else {
				for (int i = beginY + 1; i < endY; i++)
					if ( mBoard[beginX][i] > 0)
						return false;
			}
			return true;
		}
		else
			return false;
	}

	// y bang nhau
	//beginX beginY endX endY
	public boolean check_verticals( int beginX, int beginY , int endX, int endY ){	
		if (beginY == endY){
			if (beginX > endX){
				for (int i = endX + 1; i < beginX; i++)
					if ( mBoard[i][beginY] > 0)
						return false;
			}
			else {
				for (int i = beginX + 1; i < endX; i++ )
					if ( mBoard[i][beginY] > 0)
						return false;
			}
			return true;
		}
		else
			return false;	
	}
	/**
	 * Copies the backup board and score back only when mBack is set, then clears mBack so a second
	 * Undo does nothing.
	 */
	public void Undo(){
		if(mBack){
			for(int i = 0; i < BOARD_COL; i++)
				for(int j = 0; j < BOARD_ROW; j++)
					mBoard[i][j] = mBackup[i][j];
			mScore = mBackScore;
		}
		mBack = false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			/*--------- Retry and next ---*/
			if(time_current == time_play && event.getX() >= with*350/800 && event.getX() <= with*479/800 && event.getY() >= height*250/480 && event.getY() <= height*300/480){
				if(lose_music.isPlaying())
					lose_music.pause();
				if(audio && !bg_music.isPlaying())
					bg_music.start();
				// Levels 0 to 2 use 12 kinds, 3 to 5 use 15, and 6 to 9 use 30; from level 10 on,
				// the previous count stays.
				if(mLever < 3) NUMBER_BALL = 12;
				else if(mLever >=3 && mLever < 6) NUMBER_BALL  =15;
				else if(mLever >=6 && mLever < 10) NUMBER_BALL  =30;
				random();
				mTouch = 1;
				timeWinAnimation = 0;
			}
			// Next level after a win. The level rises first, so moving from 2 to 3 redeals with 15
			// kinds.
			if(win && event.getX() >= with*365/800 && event.getX() <= with*470/800 && event.getY() >= height*290/480 && event.getY() <= height*325/480){
				if(win_music.isPlaying())
					win_music.pause();
				if(audio && !bg_music.isPlaying())
					bg_music.start();
				mLever ++;
				if(mLever < 3) NUMBER_BALL = 12;
				else if(mLever >=3 && mLever < 6) NUMBER_BALL  =15;
				else if(mLever >=6 && mLever < 10) NUMBER_BALL  =30;
				random();
				mTouch = 1;
				timeWinAnimation = 0;
			}
			// While the menu is open, taps are checked against each label's rest position.
			if(mMenuOpened == 1){
				/*sound*/
				if(event.getX() >= with*700/800 && event.getX() <= with*765/800 && event.getY() >= height*100/480 && event.getY() < height*164/480){
					if(audio){
						bg_music.pause();
						win_music.pause();
						lose_music.pause();
						audio = false;
					}
					else{
						if(!win && time_current != time_play && !bg_music.isPlaying())
							bg_music.start();
						if(win && !win_music.isPlaying())
							win_music.start();
						if(time_current == time_play && !lose_music.isPlaying())
							lose_music.start();
						audio = true;
					}
				}
				//new game
				if(event.getX() >= with*340/800 && event.getX() <= with*500/800 && event.getY() >= height*100/480 && event.getY() < height*160/480){
					NUMBER_BALL = 12;
					random();
					mScore = 0;
					mLever = 0;
					mPreviousX = -1;
					mPreviousY = -1;
					mNextX = -1;
					mNextY = -1;
					mTouch = 1;
					time_current = 0;
					mMenuOpened = 0;
				}
				// Save. mTouch stays 0 from the moment the menu opened until a dialog button sets
				// it back. A zero score always gets the notice.
				if(event.getX() >= with*170/800 && event.getX() <= with*370/800 && event.getY() >= height*200/480 && event.getY() < height*260/480){
					mMenuOpened = 0;
					if(getScore() == 0){
						mSaveNotice.show();
						mSaveNotice.getWindow().setLayout((int)(400 * mScaleX), (int)(300* mScaleY));
					}
					else {
						SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
						// number_has defaults to 1 here, so an empty table goes straight to the
						// name dialog.
						if(mSharedPrefs.getInt("number_has", 1) < 10)
						{
							mNameDialog.show();
							mNameDialog.getWindow().setLayout((int)(400 * mScaleX), (int)(300* mScaleY));
						}
						else{
							// With a full table, slot 10 holds the lowest stored level; the name
							// is asked for only when the current level beats it.
							int m1 =  mSharedPrefs.getInt("data_score10", 0);
							if(m1 >= getLevel()){
								mSaveNotice.show();
								mSaveNotice.getWindow().setLayout((int)(400 * mScaleX), (int)(300* mScaleY));
							}
							else{
								mNameDialog.show();
								mNameDialog.getWindow().setLayout((int)(400 * mScaleX), (int)(300* mScaleY));
							}
						}
					}
				}
				// top best
				if(event.getX() >= with*450/800 && event.getX() <= with*670/800 && event.getY() >= height*200/480 && event.getY() < height*260/480){
					ArrayList<String> nam = new ArrayList<String>();
					SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					for(int i =1; i<=10; i++){

						String m = mSharedPrefs.getString("data_name"+i, "No data");
						int m1 =  mSharedPrefs.getInt("data_score"+i, 0);
						if(!m.equals("No data"))
							nam.add(i+". "+m+" has "+m1+" levels" );
					}
					// Built on each open, with a new adapter over a fresh read of the table.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw);
					final LayoutInflater inflater = LayoutInflater.from(getContext());
					final View convertView = inflater.inflate(R.layout.custom, null);
					alertDialog.setIcon(R.drawable.highscore);
					alertDialog.setView(convertView);
					alertDialog.setTitle("Top 10 Best ");

					ListView lv = convertView.findViewById(R.id.listView1);
					ArrayAdapter<String>adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, nam){
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							TextView textView = (TextView) super.getView(position, convertView, parent);
							textView.setTextColor(Color.BLACK);
							return textView;
						}
					};
					lv.setDivider(null);
					lv.setAdapter(adapter);
					// Dismissing the list by any route resumes play.
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							mTouch = 1;
						}
					});
					alertDialog.show();
					mMenuOpened = 0;
				}
				//about
				if(event.getX() >= with*340/800 && event.getX() <= with*470/800 && event.getY() >= height*300/480 && event.getY() < height*360/480){
					AlertDialog.Builder ab = new AlertDialog.Builder(ctw);
					ab.setTitle("Copyright: Sample Games Studio");
					ab.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTouch = 1;
						}
					});
					ab.show();
					mMenuOpened = 0;
				}
			}
			//Menu
			if(event.getX() >= with*0/800 && event.getX() <= with*50/800 && event.getY() >= height*0/480 && event.getY() < height*50/480){
				if(mMenuOpened == 0){
					mMenuOpened = 1;
					mAnima1= 0;
					mAnima2= 0;
					mAnima3= 800;
					mAnima4 = 480;
					mTouch = 0;
				}
				else {
					mMenuOpened = 0;
					mTouch = 1;
				}
			}
			// play pause
			if(mMenuOpened == 0){
				if(event.getX() >= with*750/800 && event.getX() <= with*800/800 && event.getY() >= 0 && event.getY() <= height*50/480){
					if(mTouch == 0){
						if(audio){
							if(!win && time_current != time_play)
								bg_music.start();
							if(win)
								win_music.start();
							else if(time_current == time_play)
								lose_music.start();
						}
						mTouch = 1;
					}
					else{
						mTouch = 0;
						if(audio){
							bg_music.pause();
							if(win)
								win_music.pause();
							else if(time_current == time_play)
								lose_music.pause();
						}
					}
				}
			}
			/*--------- play game ---------*/
			int i = (int) ((event.getX() - mLeftMargin) / (mSize*mScaleX));
			int j = (int) ((event.getY() - mtopMargin) / (mSize*mScaleY));
			// A cell tap counts only after the slide-in, on a visible tile, while play is live and
			// no link is on screen.
			if (mAnimationBegin == 0 && event.getX() >= mLeftMargin &&  event.getY() >= mtopMargin && i >= 0 && i < BOARD_COL && j >= 0
					&& j < BOARD_ROW && mBoard[i][j] > 0 && mTouch ==1 && timeWin == -1) {
				// The first tap picks the first cell.
				if (mPreviousX == -1) {
					mPreviousX = i;
					mPreviousY = j;
				}
				else if (mNextX == -1 && (mPreviousX != i || mPreviousY != j)) {
					mNextX = i;
					mNextY = j;
					// A match needs equal kinds and a route. The finders run in order: straight,
					// one turn, two turns, off the edge. The first success decides which route
					// state onDraw draws.
					if (mBoard[mPreviousX][mPreviousY] == mBoard[mNextX][mNextY]){
						if ( findInline(mBoard, mPreviousX,mPreviousY, mNextX, mNextY) || findTwoLine(mBoard, mPreviousX,mPreviousY, mNextX, mNextY) || findThreeLine(mBoard, mPreviousX,mPreviousY, mNextX, mNextY) || findPathside(mBoard, mPreviousX,mPreviousY, mNextX, mNextY) ) {
							if(audio)
								sp.play(soundIds[0], 1, 1, 1, 0, 1);
							// The score rises at once, but the cells are only emptied after the
							// 10-frame link display in onDraw.
							mScore +=10;
							timeWin = 10;
							mtimeAnimation =1;
						}
					}
				}
				else if ((mPreviousX != i || mPreviousY != j) && (mNextX != i || mNextY != j))
				{
					// A tap on a third cell drops the first selection: the second cell becomes the
					// first, and the new cell is tested against it. Taps on either selected cell
					// are ignored.
					mPreviousX = mNextX;
					mPreviousY = mNextY;
					mNextX = i;
					mNextY = j;
					if (mBoard[mPreviousX][mPreviousY] == mBoard[mNextX][mNextY])
					{
						if ( findInline(mBoard, mPreviousX, mPreviousY, mNextX, mNextY)
								|| findTwoLine(mBoard, mPreviousX, mPreviousY, mNextX, mNextY)
								|| findThreeLine(mBoard, mPreviousX, mPreviousY, mNextX, mNextY)
								||findPathside(mBoard, mPreviousX,mPreviousY, mNextX, mNextY) ) {

							if(audio)
								sp.play(soundIds[0], 1, 1, 1, 0, 1);
							mScore +=10;
							timeWin = 10;
							mtimeAnimation =1;

						}
					}
				}
			}
		}
		return true; 
	}
	public int getMenuOpened(){
		return mMenuOpened;
	}
	/**
	 * Setting 1 here skips the label reset that the menu button does, so the labels continue from
	 * their last positions.
	 */
	public void setMenuOpened(int k){
		mMenuOpened  = k;
	}
	/*-------------------- Audio -----------------*/
	private MediaPlayer bg_music,win_music,lose_music;
	/**
	 * True when the cells share a row or column and every cell strictly between them is 0; tiles
	 * and negatives both block. Example: (2,3) and (2,6) link if (2,4) and (2,5) are empty, and
	 * equal cells pass with nothing to check. Success sets mRectN to 0, and findTwoLine and
	 * findThreeLine rely on this, since their inner calls reset the counter before they store turn
	 * cells at index 0 and 1.
	 */
	public boolean findInline(final int[][] board, int i1, int j1, int i2, int j2)
	{
		if (i1 == i2 || j1 == j2) {
			if (i1 == i2) {
				if (j1 < j2) {
					for (int i = j1 + 1; i < j2; i++) {
						if (board[i1][i] != 0) {
							return false;
						}
					}
				}
				else {
					for (int i = j2 + 1; i < j1; i++) {
						if (board[i1][i] != 0) {
							return false;
						}
					}
				}
			}
			if (j1 == j2) {
				if (i1 < i2) {
					for (int i = i1 + 1; i < i2; i++) {
						if (board[i][j1] != 0) {
							return false;
						}
					}
				}
				else {
					for (int i = i2 + 1; i < i1; i++) {
						if (board[i][j1] != 0) {
							return false;
						}
					}
				}

			}

			mRectN = 0;	
			return true;
		}
		return false;
	}

	//----------------------------------------------------------------
	public boolean findTwoLine(final int[][] board, int i1, int j1, int i2, int j2) {
		mRectN =0;
		if (board[i1][j2] == 0 && findInline (board, i1, j1,
				i1, j2) && findInline (board, i1,j2, i2,
						j2)) {
			mRx[mRectN] = i1;
			mRy[mRectN] = j2;
			mRectN++;
			return true;
		}
		else
			if (board[i2][j1] == 0 && findInline (board, i1, j1,
					i2, j1) && findInline (board, i2, j1,
							i2, j2)) {
				mRx[mRectN] = i2;
				mRy[mRectN] = j1;
				mRectN++;
				return true;
			}
		return false;
	}
	//---------------------------------------------------

	public boolean findThreeLine(final int[][] board, int i1, int j1, int i2, int j2) {
		mRectN = 0;
		if (i1 < i2) {
			// Example: tiles at (2,1) and (6,4) try middle columns 3 to 6, turning at (i,1) and
			// (i,4).
			for (int i = i1 + 1; i <= i2; i++) {
				if (board[i][j1] == 0 && board[i][j2] == 0
						&& findInline (board, i1, j1, i, j1)
						&& findInline (board, i, j1, i, j2)
						&& findInline  (board, i, j2, i2, j2)) {
					mRx[mRectN] = i;
					mRy[mRectN] = j1;
					mRectN++;
					mRx[mRectN] = i;
					mRy[mRectN] = j2;
					mRectN++;
					return true;
				}

			}
		}
		else
			if (i1 > i2) {
				// The same middle-column search when the first tile is to the right. The legs are
				// walked from the second tile, and the turn on the first tile's row is still
				// stored first.
				for (int i = i2 + 1; i <= i1; i++) {
					if (board[i][j1] == 0 && board[i][j2] == 0
							&& findInline (board, i2, j2, i, j2)
							&& findInline (board, i, j2, i, j1)
							&& findInline  (board, i, j1, i1, j1)) {
						mRx[mRectN] = i;
						mRy[mRectN] = j1;
						mRectN++;
						mRx[mRectN] = i;
						mRy[mRectN] = j2;
						mRectN++;
						return true;
					}
				}	
			}
		if (j1 < j2) {
			for (int i = j1 + 1; i <= j2; i++) {
				if (board[i1][i] == 0 && board[i2][i] == 0
						&& findInline (board, i1, j1, i1, i)
						&& findInline (board, i1, i, i2, i)
						&& findInline  (board, i2, i, i2, j2)) {
					mRx[mRectN] = i1;
					mRy[mRectN] = i;
					mRectN++;
					mRx[mRectN] = i2;
					mRy[mRectN] = i;
					mRectN++;
					return true;
				}
			}	
		}
		else 
			if (j2 < j1) {
				for (int i = j2 + 1; i <= j1; i++) {
					if (board[i1][i] == 0 && board[i2][i] == 0
							&& findInline (board, i2, j2, i2, i)
							&& findInline (board, i2, i, i1, i)
							&& findInline  (board, i1, i, i1, j1)) {
						mRx[mRectN] = i1;
						mRy[mRectN] = i;
						mRectN++;
						mRx[mRectN] = i2;
						mRy[mRectN] = i;
						mRectN++;
						return true;
					}
				}
			}
		// Detours outside the tiles' columns: first leftward from the leftmost column toward 0,
		// then rightward from the rightmost column to 14.
		if (i1 <= i2) {
			for (int i = i1 - 1; i >= 0; i--) {
				if (board[i][j1] == 0 && board[i][j2] == 0
						&& findInline (board, i1, j1, i, j1)
						&& findInline (board, i, j1, i, j2)
						&& findInline  (board, i, j2, i2, j2)) {
					mRx[mRectN] = i;
					mRy[mRectN] = j1;
					mRectN++;
					mRx[mRectN] = i;
					mRy[mRectN] = j2;
					mRectN++;
					return true;
				}
			}	
			for (int i = i2 + 1; i < BOARD_COL; i++) {
				if (board[i][j1] == 0 && board[i][j2] == 0
						&& findInline (board, i1, j1, i, j1)
						&& findInline (board, i, j1, i, j2)
						&& findInline  (board, i, j2, i2, j2)) {
					mRx[mRectN] = i;
					mRy[mRectN] = j1;
					mRectN++;	
					mRx[mRectN] = i;
					mRy[mRectN] = j2;
					mRectN++;
					return true;
				}
			}
		}
		else {
			//i1 > i2
			for (int i = i2 - 1; i >= 0; i--) {
				if (board[i][j1] == 0 && board[i][j2] == 0
						&& findInline (board, i1, j1, i, j1)
						&& findInline (board, i, j1, i, j2)
						&& findInline  (board, i, j2, i2, j2)) {
					mRx[mRectN] = i;
					mRy[mRectN] = j1;
					mRectN++;
					mRx[mRectN] = i;
					mRy[mRectN] = j2;
					mRectN++;
					return true;
				}	
			}
			for (int i = i1 + 1; i < BOARD_COL; i++) {
				if (board[i][j1] == 0 && board[i][j2] == 0
						&& findInline (board, i1, j1, i, j1)
						&& findInline (board, i, j1, i, j2)
						&& findInline  (board, i, j2, i2, j2)) {	
					mRx[mRectN] = i;
					mRy[mRectN] = j1;
					mRectN++;
					mRx[mRectN] = i;
					mRy[mRectN] = j2;
					mRectN++;
					return true;
				}
			}
		}
		// Detours outside the tiles' rows: upward from the upper row first, then downward from the
		// lower one.
		if (j1 <= j2) {
			for (int i = j1 - 1; i >= 0; i--) {
				if (board[i1][i] == 0&& board[i2][i] == 0
						&& findInline (board, i1, j1, i1, i)
						&& findInline (board, i1, i, i2, i)
						&& findInline  (board, i2, i, i2, j2)) {
					mRx[mRectN] = i1;
					mRy[mRectN] = i;
					mRectN++;
					mRx[mRectN] = i2;
					mRy[mRectN] = i;
					mRectN++;
					return true;
				}
			}	
			for (int i = j2 + 1; i < BOARD_ROW; i++) {
				if (board[i1][i] == 0 && board[i2][i] == 0
						&& findInline (board, i1, j1, i1, i)
						&& findInline (board, i1, i, i2, i)
						&& findInline  (board, i2, i, i2, j2)) {
					mRx[mRectN] = i1;
					mRy[mRectN] = i;
					mRectN++;
					mRx[mRectN] = i2;
					mRy[mRectN] = i;
					mRectN++;
					return true;
				}	
			}	
		}
		else {
			//j1 > j2
			for (int i = j2 - 1; i >= 0; i--) {
				if (board[i1][i] == 0 && board[i2][i] == 0
						&& findInline (board, i1, j1, i1, i)
						&& findInline (board, i1, i, i2, i)
						&& findInline  (board, i2, i, i2, j2)) {
					mRx[mRectN] = i1;
					mRy[mRectN] = i;
					mRectN++;
					mRx[mRectN] = i2;
					mRy[mRectN] = i;
					mRectN++;
					return true;
				}
			}
			for (int i = j1 + 1; i < BOARD_ROW; i++) {
				if (board[i1][i] == 0 && board[i2][i] == 0
						&& findInline (board, i1, j1, i1, i)
						&& findInline (board, i1, i, i2, i)
						&& findInline  (board, i2, i, i2, j2)) {
					mRx[mRectN] = i1;
					mRy[mRectN] = i;
					mRectN++;
					mRx[mRectN] = i2;
					mRy[mRectN] = i;
					mRectN++;
					return true;
				}
			}
		}
		return false;
	}
	//-----------------------Find Pathside -------------------------//
	public boolean findPathside(final int[][] board, int i1, int j1, int i2, int j2) {

		// A link that leaves the board. It succeeds if both tiles see nothing between themselves
		// and the same edge. mBeside records which edge: 0 top, 1 bottom, 2 left, 3 right.
		// drawPathside uses that value to draw bars just outside the grid.
		int dem = 0;
		/*---top---*/
		for (int i = j2 - 1; i >= 0; i--) {
			if (board[i2][i] != 0) {
				dem++;
				break;
			}
		}
		for (int i = j1 - 1; i >= 0; i--) {
			if (board[i1][i] != 0) {
				dem++;
				break;
			}
		}
		// Neither tile sees anything above it in its own column, so the route goes over the top
		// edge, and the part outside the grid needs no check. A tile in row 0 has nothing to scan,
		// so two matching tiles both in row 0 always link this way. Otherwise dem is zeroed for
		// the next edge.
		if (dem != 0)
			dem = 0;
		else {
			mBeside = 0;
			return true;
		}

		/*---bottom---*/
		for (int i = j2 + 1; i 
				< BOARD_ROW; i++) {
			if (board[i2][i] != 0) {
				dem++;
				break;
			}
		}
		for (int i = j1 + 1; i < BOARD_ROW; i++) {
			if (board[i1][i] != 0) {
				dem++;
				break;
			}
		}
		// Bottom edge: the same test on each tile's column below it.
		if (dem != 0)
			dem = 0;
		else {
			mBeside = 1;
			return true;
		}
		/*---left---*/
		for (int i = i1 - 1; i >= 0; i--) {
			if (board[i][j1] != 0) {
				dem++;
				break;
			}
		}
		for (int i = i2 - 1; i >= 0; i--) {
			if (board[i][j2] != 0) {
				dem++;
				break;
			}
		}
		// Left edge: each tile's row to its left must be clear.
		if (dem != 0)
			dem = 0;
		else {
			mBeside = 2;

			return true;
		}
		/*---right---*/
		for (int i = i1 + 1; i < BOARD_COL; i++) {
			if (board[i][j1] != 0) {
				dem++;
				break;
			}
		}
		for (int i = i2 + 1; i < BOARD_COL; i++) {
			if (board[i][j2] != 0) {
				dem++;
				break;
			}
		}
		// Right edge: each tile's row to its right must be clear. If every edge is blocked, there
		// is no outside route.
		if (dem != 0)
			dem = 0;
		else {
			mBeside = 3;
			return true;
		}

		return false;
	}

	/*------------------ Slide -------------*/
	public void slideUp(){
		// One pass per column, top to bottom: each empty cell takes the value below it and empties
		// that cell, so a tile moves up at most one cell per call. Example: a column reading 0, A,
		// 0, B from the top becomes A, 0, B, 0. Negative cells move like tiles.
		for(int i = 0; i <BOARD_COL; i++)
			for(int j = 0; j < BOARD_ROW-1; j++){
				if(mBoard[i][j] == 0){
					mBoard[i][j] = mBoard[i][j+1];
					mBoard[i][j+1] = 0;
				}
			}
	}
	public void slideDown(){
		// Mirror of slideUp: each empty cell pulls from above, with the pass running bottom to
		// top, so tiles drop at most one cell per call.
		for(int i = 0; i <BOARD_COL; i++)
			for(int j = BOARD_ROW-1; j > 0; j--){
				if(mBoard[i][j] == 0){
					mBoard[i][j] = mBoard[i][j-1];
					mBoard[i][j-1] = 0;
				}
			}
	}
	public void slideLeft(){
		// The same single pass along each row, left to right. Because mBoard is [column][row], the
		// row is the outer loop here.
		for(int i = 0; i <BOARD_ROW; i++)
			for(int j = 0; j < BOARD_COL-1; j++){
				if(mBoard[j][i] == 0){
					mBoard[j][i] = mBoard[j+1][i];
					mBoard[j+1][i] = 0;
				}
			}
	}
	public void slideRight(){
		// Mirror of slideLeft, running right to left so tiles shift right at most one cell per
		// call.
		for(int i = 0; i <BOARD_ROW; i++)
			for(int j = BOARD_COL-1; j > 0; j--){
				if(mBoard[j][i] == 0){
					mBoard[j][i] = mBoard[j-1][i];
					mBoard[j-1][i] = 0;
				}
			}
	}

	/**
	 * Draws the route found by findPathside, using mBeside: a stub from each tile's centre out
	 * past the chosen edge, and one bar outside the grid joining the two stubs. Left bars run 8 to
	 * 3 units left of the margin, right bars 55 to 60 units past the last column's left side, top
	 * bars 11 to 6 units above the top margin, and bottom bars 53 to 56 units past the last row's
	 * top.
	 */
	public void drawPathside(Canvas canvas){
		if(mBeside == 2){
			canvas.drawRect(mLeftMargin - 8* mScaleX, mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin,
					mLeftMargin + 22* mScaleX + mPreviousX * mSize* mScaleX,
					mPreviousY * mSize* mScaleY + 22* mScaleY + 10 * mScaleY + mtopMargin
					, mPaint);

			canvas.drawRect(mLeftMargin - 8* mScaleX, mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin,
					mLeftMargin + 22* mScaleX + mNextX * mSize* mScaleX,
					mNextY * mSize* mScaleY + 22* mScaleY + 10 * mScaleY + mtopMargin
					, mPaint);
			if(mPreviousY > mNextY)
				canvas.drawRect(mLeftMargin - 8* mScaleX, mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin,
						mLeftMargin - 3* mScaleX,
						mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin
						, mPaint);
			else
				canvas.drawRect(mLeftMargin - 8* mScaleX, mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin,
						mLeftMargin - 3* mScaleX,
						mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin
						, mPaint);
		}
		else if(mBeside == 3){
			canvas.drawRect(mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin,
					mLeftMargin + mSize * (BOARD_COL -1)* mScaleX + 55* mScaleX,
					mPreviousY * mSize* mScaleY + 22* mScaleY + 10 * mScaleY + mtopMargin
					, mPaint);

			canvas.drawRect(mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin,
					mLeftMargin + mSize * (BOARD_COL -1)* mScaleX + 55* mScaleX,
					mNextY * mSize* mScaleY + 22* mScaleY + 10 * mScaleY + mtopMargin
					, mPaint);
			if(mPreviousY > mNextY)
				canvas.drawRect(mLeftMargin + mSize * (BOARD_COL -1) * mScaleX + 55* mScaleX, mNextY * mSize* mScaleY + 22* mScaleY + mtopMargin,
						mLeftMargin + 60* mScaleX + mSize * (BOARD_COL -1) * mScaleX,
						mPreviousY * mSize* mScaleY + 32 * mScaleY + mtopMargin
						, mPaint);
			else
				canvas.drawRect(mLeftMargin + mSize * (BOARD_COL -1) * mScaleX + 55* mScaleX, mPreviousY * mSize* mScaleY + 22* mScaleY + mtopMargin,
						mLeftMargin + 60* mScaleX + mSize * (BOARD_COL -1) * mScaleX,
						mNextY * mSize* mScaleY + 32 * mScaleY + mtopMargin
						, mPaint);
		}
		else if(mBeside == 0){
			/* draw the three connecting bars */	
			canvas.drawRect(mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin - 11 * mScaleY,
					mLeftMargin + mPreviousX * mSize* mScaleX + 28* mScaleX, mtopMargin + mPreviousY * mSize* mScaleY + 22* mScaleY
					, mPaint);

			canvas.drawRect(mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin - 11 * mScaleY,
					mLeftMargin + mNextX * mSize* mScaleX + 28* mScaleX, mtopMargin + mNextY * mSize* mScaleY + 22* mScaleY
					, mPaint);
			if(mPreviousX > mNextX)
				canvas.drawRect(mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin - 11 * mScaleY,
						mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin  -6 * mScaleY
						, mPaint);
			else
				canvas.drawRect(mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin - 11 * mScaleY,
						mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin  -6 * mScaleY
						, mPaint);

		}
		else if(mBeside == 1){
			/* draw the three connecting bars */	
			canvas.drawRect(mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin + mPreviousY * mSize* mScaleY + 22* mScaleY,
					mLeftMargin + mPreviousX * mSize* mScaleX + 28* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 53* mScaleY
					, mPaint);

			canvas.drawRect(mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin + mNextY * mSize* mScaleY + 22* mScaleY,
					mLeftMargin + mNextX * mSize* mScaleX + 28* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 53* mScaleY
					, mPaint);
			if(mPreviousX > mNextX)
				canvas.drawRect(mLeftMargin + mNextX * mSize* mScaleX + 22* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 53* mScaleY,
						mLeftMargin + mPreviousX * mSize* mScaleX + 28* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 56* mScaleY
						, mPaint);
			else
				canvas.drawRect(mLeftMargin + mPreviousX * mSize* mScaleX + 22* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 53* mScaleY,
						mLeftMargin + mNextX * mSize* mScaleX + 28* mScaleX, mtopMargin + mSize * (BOARD_ROW - 1) * mScaleY + 56* mScaleY
						, mPaint);
		}
	}

	/**
	 * Sets the single listener; a later call replaces it.
	 */
	public void setOnScore(OnScoreChangedListener on){
		monScoreChanged = on;
	}
}
