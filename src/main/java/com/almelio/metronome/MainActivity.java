/*
 * Runs a metronome screen whose ViewFlipper switches between a main control view, a plus view that
 * cycles time signatures and accents, and a full-screen animation view. Dragging the rotor image
 * turns angle changes into tempo changes that reach the engine through MetronomeTask.
 * MetronomeTask also runs the engine loop on a worker thread. Tick times come back as handler
 * messages on the UI thread and set the animation timing, while the PlaybackListener callbacks
 * change the audio focus state and the stream volume. Settings are saved in onStop and restored
 * during onCreate by clicking the matching toggles, so every toggle must be bound before
 * restorePreferences runs.
 */
package com.almelio.metronome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.Toolbar;
import android.widget.ViewFlipper;

import com.almelio.metronome.MetronomeEngine.Accent;
import com.almelio.metronome.MetronomeEngine.Sound;
import com.almelio.metronome.MetronomeEngine.TimeSignature;

public class MainActivity extends Activity implements PlaybackListener {
	// Model
	private MetronomeEngine engine;
	private AudioManager audioManager;
	private ViewFlipper flipper;
	/**
	 * Created in createHandler on the UI thread and passed to the engine; each message's obj must
	 * be a Long tick time.
	 */
	private Handler handler;
	/**
	 * An AsyncTask can execute only once, so onTaskFinished replaces this with a fresh instance
	 * after each run; onDestroy and a finishing onPause set it to null.
	 */
	private MetronomeTask metronomeTask;
	private TimeSignature timeSignature;
	private Accent accent;
	private Sound soundPack;
	private Language language = Language.KOREAN;
	/**
	 * The user's music stream volume, which applyVolumeForFocus restores once focus is held again;
	 * the volume keys and savePreferences refresh it from the stream.
	 */
	private short volume;
	/**
	 * View id of the selected sound pack toggle; it is saved to preferences as is and drives
	 * chooseSoundPack.
	 */
	private int soundPackId = R.id.tglSP24;
	/**
	 * Music stream volume read at startup, used as the default for the saved volume preference.
	 */
	private short systemVolume;

	// Controller
	// for the main view
	private ToggleButton runToggle;
	private ToggleButton voiceFemaleToggle, voiceMaleToggle, machine1Toggle,
			machine2Toggle;
	private ToggleButton englishToggle, koreanToggle;
	private ToggleButton animationToggle;
	private TextView bpmView;
	private ImageView rotorView;
	/**
	 * Static, so the decoded bitmap outlives one Activity instance; touch down and up replace it
	 * with the highlighted or plain drawable.
	 */
	private static Bitmap rotorBitmap;
	private static Bitmap scaledRotorBitmap;
	/**
	 * One matrix holds the centring translation plus every rotation applied so far; initRotor
	 * resets it when an instance is created again.
	 */
	private static Matrix rotorMatrix;
	private int rotorWidth, rotorHeight;
	/**
	 * Five entries so quadrantOf results 1 to 4 can index it directly; index 0 is never set.
	 */
	private boolean[] quadrantHit;
	/**
	 * Set when the rotor drawable is swapped on touch, so the next layout pass rescales the new
	 * bitmap even though the view size is already known.
	 */
	private boolean rotorNeedsRelayout = false;
	/**
	 * The centring offset goes into rotorMatrix only once, because later layout passes would
	 * otherwise add it again on top of the rotations.
	 */
	private boolean rotorTranslated = false;
	/**
	 * A single instance, so prepareControlsDynamic can remove it before adding it to another
	 * view's observer.
	 */
	private final RotorLayoutListener rotorLayoutListener = new RotorLayoutListener();
	/**
	 * The bounds sit 0.4 outside whole numbers so rounding gives 40 and 240: 39.6 + 0.5 = 40.1
	 * truncates to 40, and 240.4 + 0.5 = 240.9 truncates to 240.
	 */
	private final float minBpm = 39.6f;
	private final float maxBpm = 240.4f;
	/**
	 * Fractional tempo that small drag steps add into; bpm is its rounded value and is what the
	 * engine and display receive.
	 */
	private float exactBpm = 120.00f;
	private short bpm = 120;
	private ToggleButton ts3Toggle, ts2Toggle, ts4Toggle, ts5Toggle;
	private ToggleButton accent1Toggle, accent2Toggle, accent3Toggle, accent4Toggle;

	// for the plus paned view
	private ToggleButton plusTs2Toggle, plusTs4Toggle;
	private ImageView timeSigImage;
	private ToggleButton plusAccent3Toggle, plusAccent4Toggle;
	private ImageView accentImage;

	// View
	private View mainView, plusView;
	private Context context;
	private MetronomeView animationView;
	
	// Constant
	final boolean focusGainDuck = false;
	final boolean audioFx = false;

	// flags
	private boolean inAnimation;
	/**
	 * Time of the last back press that showed the toast; a second press within 2000 ms leaves the
	 * app.
	 */
	private long lastBackPressTime;
	AudioFocusHelper focusPolicy = null;
	/**
	 * Starts without focus; requestFocus, onTick, onPlayingChanged and releaseFocus move it
	 * between the three states.
	 */
	AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
	private long lastTickTime = 0;
	/**
	 * Holds the engine's tick interval, not an absolute time, and is passed to the animation view
	 * together with lastTickTime.
	 */
	private long nextTickTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flipper);
		context = this;
		flipper = (ViewFlipper) this.findViewById(R.id.view_flipper);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// The main view is the flipper's only permanent child; the plus view is only inflated here
		// and is added when the plus panel opens.
		mainView = inflater.inflate(R.layout.activity_main, null);
		flipper.addView(mainView);
		plusView = inflater.inflate(R.layout.activity_main_plus, null);
		// Tapping anywhere on the animation view returns to the previous view.
		animationView = new MetronomeView(this);
		animationView.setClickable(true);
		animationView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToMainFromAni(v);
			}
		});

		focusPolicy = null;
		
		// initPlayback must come first: it binds the controls and restores preferences, which need
		// the engine, task and toggles. initRotor then decodes the bitmap that the rotor layout
		// listener scales on the first layout pass.
		initPlayback();
		initRotor();
		
		
		ActionBar ab = getActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.actionbar);
		
		// remove the toolbar's insets and padding around the custom view
		try {
			Toolbar  parent = (Toolbar)ab.getCustomView().getParent();
	        parent.setContentInsetsAbsolute(0,0);

	        parent.setPadding(0, 0, 0, 0);
		} catch  (Exception e) {
			
		}
		
		ImageButton button = (ImageButton)this.findViewById(R.id.imageButton1);
		button.setOnClickListener(new AboutClickListener());

		// Volume keys that reach the system adjust the music stream, the stream the metronome
		// volume code reads and sets.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * MetronomeTask.stop stops the engine and gives up audio focus before the Activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (metronomeTask != null) {
			metronomeTask.stop();
			metronomeTask = null;
		}

		super.onDestroy();
	}

	// ----------------------------------------------------------
	// utilities
	// ------------------------------------------------------------------

	private static int quadrantOf(double x, double y) {
		// Standard math quadrants counted counterclockwise. Zero counts as positive on both axes,
		// so (0, 0) gives 1 and (-1, 0) gives 2.
		return x >= 0 ? y >= 0 ? 1 : 4 : y >= 0 ? 2 : 3;
	}

	/**
	 * Takes one drag step in degrees (positive means clockwise) and applies it to exactBpm with a
	 * gain that grows with the step size, so slow drags fine-tune and fast drags move quickly. For
	 * example, 12 degrees falls in the over-10 band and adds 12/30 = 0.4 BPM, while 60 degrees
	 * adds 30 BPM. Steps beyond ±100 degrees are dropped: crossing the 0/360 line turns a step
	 * from 1 to 359 degrees into 358.
	 */
	private void adjustBpm(float degree) {
		if (degree > 100 || degree < -100) {
			return;
		}

		float absDeg = Math.abs(degree);
		if (absDeg > 50)
			exactBpm += degree / 2;
		else if (absDeg > 40)
			exactBpm += degree / 5;
		else if (absDeg > 30)
			exactBpm += degree / 10;
		else if (absDeg > 20)
			exactBpm += degree / 15;
		else if (absDeg > 10)
			exactBpm += degree / 30;
		else if (absDeg > 5)
			exactBpm += degree / 40;
		else if (absDeg > 2)
			exactBpm += degree / 80;
		else
			exactBpm += degree / 120;

		// Clamp before rounding, so bpm always lands between 40 and 240.
		if (exactBpm > maxBpm) {
			exactBpm = maxBpm;
		} else if (exactBpm < minBpm) {
			exactBpm = minBpm;
		}

		// Rounds half up by truncation: 120.4 becomes 120.9 and then 120, while 120.5 becomes 121.
		bpm = (short) (exactBpm + 0.5f);
		bpmView.setText(Integer.toString(bpm));
		// Runs even when stopped, so the engine already has the new tempo and buffer at the next
		// start.
		metronomeTask.setTempo(bpm);

		// Refreshes only the interval and tempo; lastTickTime stays at the last tick the handler
		// received.
		nextTickTime = engine.getTickInterval();
		animationView.setTiming(lastTickTime, nextTickTime, runToggle.isChecked(), bpm);
	}

	/**
	 * Converts view coordinates into an angle in degrees, counterclockwise from the positive x
	 * axis around the rotor centre. y is flipped because screen y grows downward. asin alone
	 * covers only -90 to 90, so the quadrant maps the result onto 0 to 360. For a 200x200 rotor, a
	 * touch at (100, 0) gives x = 0 and y = 100, which is quadrant 1 and asin(1) = 90 degrees.
	 */
	private double getTouchAngle(double x, double y) {
		double hs = rotorWidth / 2.0;
		double vs = rotorHeight / 2.0;

		x -= hs;
		y = rotorHeight - y - vs;
		double t = Math.hypot(x, y);

		double ang = 0;
		switch (quadrantOf(x, y)) {
		case 1:
			ang = Math.asin(y / t) * 180 / Math.PI;
			break;
		case 2:
		case 3:
			// In quadrants 2 and 3, asin gives the mirrored angle: y/t = 0.5 gives 180 - 30 = 150,
			// and y/t = -0.5 gives 180 + 30 = 210.
			ang = 180 - Math.asin(y / t) * 180 / Math.PI;
			break;
		case 4:
			// asin is negative here, so adding 360 gives an angle between 270 and 360.
			ang = 360 + Math.asin(y / t) * 180 / Math.PI;
			break;
		}

		return ang;
	}

	private void rotateRotor(float deg) {
		// postRotate adds to the current matrix, so the rotor keeps its total turn. The pivot is
		// the view centre in integer pixels, and a positive angle turns the image clockwise on
		// screen.
		rotorMatrix.postRotate(deg, rotorWidth / 2, rotorHeight / 2);
		rotorView.setImageMatrix(rotorMatrix);

		adjustBpm(deg);
	}

	// ------------------------------------------------------------------
	// overrided methods
	// ------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true tells the system the key was handled here; only the branches that
		// delegate to the superclass can return something else.
		boolean eventConsumed = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (!inAnimation)
				openAbout();
			else
				eventConsumed = super.onKeyDown(keyCode, event);

			break;
		case KeyEvent.KEYCODE_BACK:
			if (inAnimation) {
				this.switchToMainFromAni(null);
			} else if (flipper.getCurrentView() == plusView) {
				this.switchToMainFromPlus(plusView);
			} else {
				// The first back press on the main view only shows a toast. A second press within
				// two seconds goes to the default handling, which finishes the Activity.
				if (lastBackPressTime + 2000 < System.currentTimeMillis()) {
					Toast.makeText(getBaseContext(), R.string.tapagain,
							Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					eventConsumed = super.onKeyDown(keyCode, event);
				}
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The volume keys are handled here so the user's chosen level is recorded in volume,
			// which ducking later restores.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			volume = (short) audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			volume = (short) audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			break;
		default:
			eventConsumed = super.onKeyDown(keyCode, event);
			break;
		}
		return eventConsumed;
	}

	@Override
	protected void onPause() {
		// The engine is stopped only when the Activity is really finishing, so a temporary pause
		// keeps the metronome playing.
		if (isFinishing()) {
			metronomeTask.stop();
			metronomeTask = null;
		}

		super.onPause();

		if (animationView != null)
			animationView.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (animationView != null)
			animationView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving here also covers being sent to the background, not only finishing.
		savePreferences();
	}

	// ------------------------------------------------------------------
	// activity's own methods
	// ------------------------------------------------------------------

	private void initRotor() {
		// the decoded rotor bitmap is kept in a static field
		if (rotorBitmap == null) {
			rotorBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.rotor);
		}

		// the rotation matrix is reused
		if (rotorMatrix == null) {
			rotorMatrix = new Matrix();
		} else {
			rotorMatrix.reset();
		}

		// initRotor binds the touch listener to the main view's rotor and registers a layout
		// listener that centres and scales the bitmap once the view has a size.
		quadrantHit = new boolean[] { false, false, false, false, false };

		rotorView = (ImageView) findViewById(R.id.ivRotor);
		rotorView.setOnTouchListener(new RotorTouchListener());
		rotorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new RotorLayoutListener());
	}

	/**
	 * A Handler built without a Looper attaches to the thread that creates it. Here that is the UI
	 * thread during onCreate, so handleMessage may touch views even when the engine sends from its
	 * worker thread.
	 */
	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The engine posts each tick's time in msg.obj; any other object type would fail
				// this cast.
				lastTickTime = (Long) msg.obj;
				nextTickTime = engine.getTickInterval();

				short tempo = bpm;
				// Eighth-note signatures time the animation at twice the BPM.
				if (timeSignature.getNoteValue() == 8) {
					tempo *= 2;
				}

				animationView.setTiming(lastTickTime, nextTickTime, runToggle.isChecked(),
						tempo);
			}
		};
	}

	/**
	 * Starting playback moves to NoFocusCanDuck, which drops the stream to volume 1 until the
	 * first onTick sets Focused and restores the user's level. Stopping moves to NoFocusNoDuck,
	 * which unchecks the run toggle if it is still on.
	 */
	@Override
	public void onPlayingChanged(boolean playing) {
		if (playing) {
			audioFocus = AudioFocusState.NoFocusCanDuck;
		} else {
			audioFocus = AudioFocusState.NoFocusNoDuck;
		}

		applyVolumeForFocus();
	}

	/**
	 * Order matters here: the handler must exist before the engine, the task before
	 * restorePreferences calls setTempo, and the toggles and focus helper before the preference
	 * clicks and requestFocus.
	 */
	private void initPlayback() {
		// 어플리케이션 최초기동 시 초기화 단계
		handler = createHandler();
		engine = new MetronomeEngine(handler, this);

		metronomeTask = new MetronomeTask();

		// 컨트롤 바인딩
		this.prepareControlsDynamic(mainView);
		bindToggles();

		// 볼륨 조절 초기화
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		focusPolicy = new AudioFocusHelper();
		focusPolicy.audioManager = audioManager;
		focusPolicy.listener = this;

		systemVolume = (short) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The preference lookup below uses this value as the default volume on first launch.
		volume = systemVolume;

		// 시작시 복원 단계
		restorePreferences();

		nextTickTime = engine.getTickInterval();
		animationView.setTiming(lastTickTime, nextTickTime, runToggle.isChecked(), bpm);
	}

	// -------------- preferences save & load ----------------

	private void restorePreferences() {
		// With no saved settings, this gives 120 BPM, the female voice, 4/4, uniform accent, the
		// current volume and Korean.
		int prefBpm, prefSndPack, prefTimeSig, prefAccent, prefVolume, prefLanguage;

		SharedPreferences settings = getSharedPreferences("MyMetronomePrefsFile", MODE_PRIVATE);
		prefBpm = settings.getInt("bpm", 120);
		prefSndPack = settings.getInt("sndPack", R.id.tglSP14);
		prefTimeSig = settings.getInt("timeSig", 3);
		prefAccent = settings.getInt("accent", 2);
		prefVolume = settings.getInt("volume", volume);
		prefLanguage = settings.getInt("language", 1);

		volume = (short) prefVolume;

		requestFocus();

		// pause briefly once the audio focus is held
		try {
			if (audioFocus == AudioFocusState.Focused)
				Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Sets both bpm and exactBpm, so the first rotor drag starts from the restored tempo.
		bpm = (short) prefBpm;
		bpmView = (TextView) findViewById(R.id.tvBPM);
		bpmView.setText(Integer.toString(bpm));
		metronomeTask.setTempo(bpm);

		exactBpm = bpm;

		// performClick runs the toggles' listeners, which set soundPack, language, timeSignature
		// and accent and pass them to the engine. Those fields hold nothing usable until this
		// restore runs.
		if (prefSndPack == R.id.tglSP14)
			voiceFemaleToggle.performClick();
		else if (prefSndPack == R.id.tglSP24)
			voiceMaleToggle.performClick();
		else if (prefSndPack == R.id.tglSP34)
			machine1Toggle.performClick();
		else
			machine2Toggle.performClick();

		// The language click comes after the sound pack click because it resolves soundPackId
		// again, so the voice matches both saved settings.
		if (prefLanguage == 1)
			koreanToggle.performClick();
		else
			englishToggle.performClick();

		if (prefTimeSig == 1)
			ts3Toggle.performClick();
		else if (prefTimeSig == 2)
			ts2Toggle.performClick();
		else if (prefTimeSig == 3)
			ts4Toggle.performClick();
		else
			ts5Toggle.performClick();

		if (prefAccent == 1)
			accent1Toggle.performClick();
		else if (prefAccent == 2)
			accent2Toggle.performClick();
		else
			accent3Toggle.performClick();

		// setChecked does not fire the click listener, so playback never starts on launch.
		runToggle.setChecked(false);
	}

	/**
	 * Maps the enums to small integers that restorePreferences decodes. Any time signature other
	 * than 3/4, 2/4 or 4/4 is stored as 4 and restored as 5/4. Any accent other than FIRST or
	 * UNIFORM is stored as 3 and restored as LAST.
	 */
	private void savePreferences() {
		SharedPreferences settings = getSharedPreferences("MyMetronomePrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();

		ed.putInt("bpm", bpm);
		ed.putInt("sndPack", soundPackId);

		if (language == Language.KOREAN)
			ed.putInt("language", 1);
		else
			ed.putInt("language", 2);

		if (this.timeSignature == TimeSignature.TS3OVER4)
			ed.putInt("timeSig", 1);
		else if (this.timeSignature == TimeSignature.TS2OVER4)
			ed.putInt("timeSig", 2);
		else if (this.timeSignature == TimeSignature.TS4OVER4)
			ed.putInt("timeSig", 3);
		else
			ed.putInt("timeSig", 4);

		if (this.accent == Accent.FIRST)
			ed.putInt("accent", 1);
		else if (this.accent == Accent.UNIFORM)
			ed.putInt("accent", 2);
		else
			ed.putInt("accent", 3);

		// Stores the stream volume at save time, which can differ from the field if the user
		// changed it outside this screen.
		volume = (short) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		ed.putInt("volume", volume);
		// commit writes synchronously, so the values are on disk before onStop returns.
		ed.commit();
	}

	// -------------- message handlers ----------------

	private class RotorTouchListener implements OnTouchListener {
		/**
		 * Angle of the previous touch event; each move turns the rotor by the difference.
		 */
		private double lastAngle;

		@Override
		public boolean onTouch(View v, MotionEvent me) {
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// On press, the highlighted drawable replaces the rotor image. The static bitmap
				// is swapped and a relayout flagged so the layout listener scales the new image.
				rotorView.setImageResource(R.drawable.rotor_fo);
				rotorNeedsRelayout = true;
				rotorBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.rotor_fo);

				for (int i = 0; i < quadrantHit.length; i++) {
					quadrantHit[i] = false;
				}

				lastAngle = getTouchAngle(me.getX(), me.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				double deg = getTouchAngle(me.getX(), me.getY());
				// lastAngle - deg is positive when the finger moves clockwise, because the angle
				// runs counterclockwise; a clockwise drag therefore raises the tempo.
				rotateRotor((float) (lastAngle - deg));
				lastAngle = deg;
				break;
			case MotionEvent.ACTION_UP:
				// Snaps the fractional accumulator to the displayed value, so leftover fractions
				// do not carry into the next drag.
				exactBpm = bpm;
				rotorView.setImageResource(R.drawable.rotor);
				rotorNeedsRelayout = true;
				rotorBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.rotor);
				break;
			default:
				break;
			}

			// The same centre-relative, y-flipped coordinates as getTouchAngle; the resulting
			// quadrant 1 to 4 indexes quadrantHit.
			int quadrant = quadrantOf(me.getX() - rotorWidth / 2, rotorHeight
					- me.getY() - rotorHeight / 2);
			quadrantHit[quadrant] = true;

			return true;
		}
	}

	/**
	 * Runs on every global layout but only works when the size is unknown (reset to 0 when
	 * controls are rebound) or a drawable swap asked for it. The bitmap is scaled to fit a square
	 * with the view's shorter side. For a 400x600 view and a 200x200 bitmap, the scale is 2, the
	 * result is 400x400, and the offset is (0, 100).
	 */
	private class RotorLayoutListener implements OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			if (rotorHeight == 0 || rotorWidth == 0 || rotorNeedsRelayout) {
				rotorHeight = rotorView.getHeight();
				rotorWidth = rotorView.getWidth();
				Matrix scaler = new Matrix();
				scaler.postScale((float) Math.min(rotorWidth, rotorHeight)
						/ rotorBitmap.getWidth(), (float) Math.min(rotorWidth,
						rotorHeight)
						/ rotorBitmap.getHeight());

				scaledRotorBitmap = Bitmap.createBitmap(rotorBitmap, 0, 0,
						rotorBitmap.getWidth(), rotorBitmap.getHeight(), scaler,
						false);
				float x = rotorWidth / 2 - scaledRotorBitmap.getWidth() / 2;
				float y = rotorHeight / 2 - scaledRotorBitmap.getHeight() / 2;

				// The offset goes into the shared matrix only once. After that, the matrix keeps
				// the rotations added by rotateRotor across later rescales.
				if (!rotorTranslated) {
					rotorMatrix.postTranslate(x, y);
					rotorTranslated = true;
				}

				rotorView.setImageBitmap(scaledRotorBitmap);
				rotorView.setImageMatrix(rotorMatrix);
				rotorNeedsRelayout = false;
			}
		}
	}

	/**
	 * Used for one run only. start executes it; stop ends the engine loop. When doInBackground
	 * returns, onPostExecute puts a fresh task in metronomeTask and allows the run toggle to be
	 * clicked again.
	 */
	private class MetronomeTask extends AsyncTask<Void, Void, String> {
		// Worker thread 로서 play 기능을 수행하기 위해 코어엔진을 초기화 하고 drain 하는 기능을 수행하는
		// 클래스입니다.
		MetronomeTask() {
		}

		// Auxiliary tasks going pre-runloop
		protected String prepareEngine(Void... params) {
			// Sends the current tempo, sound, time signature and accent to the engine, then runs
			// its loop on the worker thread; onPostExecute follows only after runLoop returns.
			engine.setTempo(bpm);
			engine.setSampleRate((short) 39);
			engine.setSound(soundPack);
			engine.setTimeSignature(timeSignature);
			engine.setAccent(accent);
			engine.runLoop();
			return null;
		}

		// Call this when play button is pressed.
		public void start() {
			// Focus is asked for before the loop starts; a failed request leaves audioFocus
			// unchanged, and playback still starts.
			requestFocus();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// On Honeycomb and later, the thread pool executor keeps the long-running loop
				// from blocking other AsyncTasks on the default serial executor.
				metronomeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			} else {
				metronomeTask.execute();
			}
		}

		protected void onTaskFinished(String result) {
			// Restore the state
			metronomeTask = new MetronomeTask();
			Runtime.getRuntime().gc();
			// RunClickListener blocks the run toggle while stopping; it becomes clickable again
			// only once the loop has ended.
			runToggle.setClickable(true);
		}

		// 음표 밀리초 재할당
		public void setTempo(short bpm) {
			// Also runs while stopped; allocateBuffer follows every tempo change.
			engine.setTempo(bpm);
			engine.allocateBuffer();
		}

		// Called from UI thread when stopped.
		public void stop() {
			// Stops the engine and then gives up focus. The worker's doInBackground returns
			// afterwards, which triggers onTaskFinished.
			engine.stop();
			releaseFocus();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Operation to be done in background
			return prepareEngine(params);
		}

		@Override
		protected void onPostExecute(String result) {
			// Things to be done after background task
			onTaskFinished(result);
		}
	}

	// ------------------------------------------------------------------
	// predefined types
	// ---------------------------------------------------------------

	private enum Language {
		KOREAN, ENGLISH,

		LANGUAGE_LAST;
	}

	/**
	 * requestFocus and onTick set Focused; onPlayingChanged switches between the two states
	 * without focus; releaseFocus returns to NoFocusNoDuck only if abandoning succeeds.
	 */
	enum AudioFocusState {
		NoFocusNoDuck, // 오디오 포커스 없이 포커스를 잃었음. 이 상태에서는 반드시 재생이 중단됩니다.
		NoFocusCanDuck, // 소리를 낮출수는 있습니다.
		Focused
		// 오디오 포커스를 가졌습니다.
	}

	// ------------------------------------------------------------------
	// UI Presentation Logic
	// ---------------------------------------------------------------
	@Override
	public void onTick() {
		// Each tick marks focus as held and puts back the user's volume, undoing the duck that
		// onPlayingChanged applied at start.
		audioFocus = AudioFocusState.Focused;
		applyVolumeForFocus();
	}

	/**
	 * Turns the focus state into an action. Without focus and without ducking, playback stops: the
	 * run toggle is unchecked directly, because setChecked does not reach RunClickListener. With
	 * ducking, the music stream drops to index 1 with no volume UI. With focus, the stream returns
	 * to the saved volume.
	 */
	void applyVolumeForFocus() {
		if (audioFocus == AudioFocusState.NoFocusNoDuck) {
			// we have no focus: give up
			if (metronomeTask == null) {
				// no task, nothing to stop
				return;
			}

			if (runToggle.isChecked()) {
				// need to stop playback
				runToggle.setChecked(false);
				metronomeTask.stop();
			}
		} else if (audioFocus == AudioFocusState.NoFocusCanDuck)
			// we don't have focus, but can play at moderate volume
			// ("ducking")
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		else
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	void releaseFocus() {
		// State changes only if focus was held and abandoning succeeded; otherwise audioFocus
		// stays as it is.
		if ((audioFocus == AudioFocusState.Focused) && (focusPolicy != null)
				&& focusPolicy.abandonFocus()) {
			audioFocus = AudioFocusState.NoFocusNoDuck;
		}
	}

	void requestFocus() {
		if (audioFocus == AudioFocusState.Focused) {
			// We already have it!
			return;
		}

		// With no helper or a refused request, the state stays without focus.
		if ((focusPolicy != null) && focusPolicy.requestFocus()) {
			audioFocus = AudioFocusState.Focused;
		}
	}

	private void openAbout() {
		Intent myIntent = new Intent(this, About.class);
		startActivity(myIntent);
	}

	/**
	 * Binds the controls that exist on only one view. Main view ids map to signatures with an
	 * offset: tglTS14 is 3/4, tglTS24 2/4, tglTS34 4/4 and tglTS44 5/4. The fourth accent toggle
	 * opens the plus panel instead of choosing an accent.
	 */
	public void bindToggles() {
		ts3Toggle = (ToggleButton) mainView.findViewById(R.id.tglTS14);
		ts2Toggle = (ToggleButton) mainView.findViewById(R.id.tglTS24);
		ts4Toggle = (ToggleButton) mainView.findViewById(R.id.tglTS34);
		ts5Toggle = (ToggleButton) mainView.findViewById(R.id.tglTS44);
		ts3Toggle.setOnClickListener(new TimeSigClickListener());
		ts2Toggle.setOnClickListener(new TimeSigClickListener());
		ts4Toggle.setOnClickListener(new TimeSigClickListener());
		ts5Toggle.setOnClickListener(new TimeSigClickListener());

		accent1Toggle = (ToggleButton) mainView.findViewById(R.id.tglAC14);
		accent2Toggle = (ToggleButton) mainView.findViewById(R.id.tglAC24);
		accent3Toggle = (ToggleButton) mainView.findViewById(R.id.tglAC34);
		accent4Toggle = (ToggleButton) mainView.findViewById(R.id.tglAC44);
		accent1Toggle.setOnClickListener(new AccentClickListener());
		accent2Toggle.setOnClickListener(new AccentClickListener());
		accent3Toggle.setOnClickListener(new AccentClickListener());
		accent4Toggle.setOnClickListener(new PlusPanelClickListener());
		 
		// plus view
		plusTs2Toggle = (ToggleButton)plusView.findViewById(R.id.tglTS24);
		plusTs4Toggle = (ToggleButton)plusView.findViewById(R.id.tglTS34);
		plusTs2Toggle.setOnClickListener(new TimeSigCycleClickListener());
		plusTs4Toggle.setOnClickListener(new TimeSigCycleClickListener());
		timeSigImage = (ImageView)plusView.findViewById(R.id.imgTS1444);
		
		plusAccent3Toggle = (ToggleButton)plusView.findViewById(R.id.tglAC34);
		plusAccent4Toggle = (ToggleButton)plusView.findViewById(R.id.tglAC44);
		plusAccent3Toggle.setOnClickListener(new AccentCycleClickListener());
		plusAccent4Toggle.setOnClickListener(new AccentCycleClickListener());
		accentImage = (ImageView)plusView.findViewById(R.id.imgAC2414);

	}

	/**
	 * The main and plus layouts use the same control ids, so this points the fields at the given
	 * view's controls. It must run before transferControlStatus. Each call sets new click listeners
	 * and moves the one rotor layout listener to this view's observer.
	 */
	public void prepareControlsDynamic(View v) {
		this.runToggle = (ToggleButton) v.findViewById(R.id.tglRun);
		runToggle.setOnClickListener(new RunClickListener());

		this.voiceFemaleToggle = (ToggleButton) v.findViewById(R.id.tglSP14);
		this.voiceMaleToggle = (ToggleButton) v.findViewById(R.id.tglSP24);
		this.machine1Toggle = (ToggleButton) v.findViewById(R.id.tglSP34);
		this.machine2Toggle = (ToggleButton) v.findViewById(R.id.tglSP44);

		this.voiceFemaleToggle.setOnClickListener(new SoundPackClickListener());
		this.voiceMaleToggle.setOnClickListener(new SoundPackClickListener());
		this.machine1Toggle.setOnClickListener(new SoundPackClickListener());
		this.machine2Toggle.setOnClickListener(new SoundPackClickListener());

		this.englishToggle = (ToggleButton) v.findViewById(R.id.tglLN34);
		this.koreanToggle = (ToggleButton) v.findViewById(R.id.tglLN24);

		this.englishToggle.setOnClickListener(new LanguageClickListener());
		this.koreanToggle.setOnClickListener(new LanguageClickListener());

		this.animationToggle = (ToggleButton) v.findViewById(R.id.tglVE);
		this.animationToggle.setOnClickListener(new AnimationClickListener());

		this.bpmView = (TextView) v.findViewById(R.id.tvBPM);

		this.rotorView = (ImageView) v.findViewById(R.id.ivRotor);
		// Zero sizes force the layout listener to measure the newly bound rotor view and rescale
		// the bitmap for it.
		rotorWidth = 0;
		rotorHeight = 0;

		this.rotorView.setOnTouchListener(new RotorTouchListener());
		this.rotorView.getViewTreeObserver().removeOnGlobalLayoutListener(rotorLayoutListener);
		this.rotorView.getViewTreeObserver().addOnGlobalLayoutListener(
				rotorLayoutListener);
	}

	/**
	 * showPrevious returns to the view that was current before the animation was added, which can
	 * be the main view or the plus view. The animation view is then removed, so the flipper holds
	 * only the views in use.
	 */
	public void switchToMainFromAni(View v) {
		animationView.onPause();
		if (flipper.isFlipping()) {
			flipper.stopFlipping();
		}

		flipper.showPrevious();

		// Remove it!
		flipper.removeView(animationView);
		inAnimation = false;

		// Undoes the keep-screen-on flag set when the animation opened.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The fields are rebound to the main view before the plus view is removed.
	 * transferControlStatus can then still read the plus view's run toggle and copy its state.
	 */
	public void switchToMainFromPlus(View v) {
		if (flipper.isFlipping()) {
			flipper.stopFlipping();
		}

		this.prepareControlsDynamic(mainView);

		flipper.showPrevious();

		// Remove it!
		flipper.removeView(plusView);

		this.transferControlStatus(mainView);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Copies the activity's current settings onto whichever view the control fields point at.
	 * Enabling and unchecking everything, then disabling and checking the selected toggle, gives
	 * radio-group behaviour where the active choice cannot be unchecked. It also copies the run
	 * state from the other view's run toggle, so both views show the same playing state.
	 */
	public void transferControlStatus(View v) {
		this.englishToggle.setEnabled(true);
		this.koreanToggle.setEnabled(true);
		this.englishToggle.setChecked(false);
		this.koreanToggle.setChecked(false);

		if (this.language == Language.KOREAN) {
			this.koreanToggle.setChecked(true);
			this.koreanToggle.setEnabled(false);
		} else {
			this.englishToggle.setChecked(true);
			this.englishToggle.setEnabled(false);
		}

		this.voiceFemaleToggle.setEnabled(true);
		this.voiceMaleToggle.setEnabled(true);
		this.machine1Toggle.setEnabled(true);
		this.machine2Toggle.setEnabled(true);
		this.voiceFemaleToggle.setChecked(false);
		this.voiceMaleToggle.setChecked(false);
		this.machine1Toggle.setChecked(false);
		this.machine2Toggle.setChecked(false);

		switch (this.soundPackId) {
		case R.id.tglSP14:
			this.voiceFemaleToggle.setEnabled(false);
			this.voiceFemaleToggle.setChecked(true);
			break;
		case R.id.tglSP24:
			this.voiceMaleToggle.setEnabled(false);
			this.voiceMaleToggle.setChecked(true);
			break;
		case R.id.tglSP34:
			this.machine1Toggle.setEnabled(false);
			this.machine1Toggle.setChecked(true);
			break;
		case R.id.tglSP44:
			this.machine2Toggle.setEnabled(false);
			this.machine2Toggle.setChecked(true);
			break;
		}

		bpmView.setText(Integer.toString(bpm));

		ToggleButton tglRun = null;
		if (v == mainView) {
			tglRun = (ToggleButton) plusView.findViewById(R.id.tglRun);
			this.ts3Toggle.setEnabled(true);
			this.ts2Toggle.setEnabled(true);
			this.ts4Toggle.setEnabled(true);
			this.ts5Toggle.setEnabled(true);
			
			this.ts3Toggle.setChecked(false);
			this.ts2Toggle.setChecked(false);
			this.ts4Toggle.setChecked(false);
			this.ts5Toggle.setChecked(false);
			
			switch (this.timeSignature) {
			case TS3OVER4: this.ts3Toggle.setEnabled(false);
				this.ts3Toggle.setChecked(true);
				break;
			case TS2OVER4: this.ts2Toggle.setEnabled(false);
				this.ts2Toggle.setChecked(true);
				break;
			case TS4OVER4: this.ts4Toggle.setEnabled(false);
				this.ts4Toggle.setChecked(true);
				break;
			case TS5OVER4: this.ts5Toggle.setEnabled(false);
				this.ts5Toggle.setChecked(true);
				break;
			// A signature chosen on the plus view that the main view has no toggle for falls back
			// to 4/4, and the engine is told.
			default: this.ts4Toggle.setEnabled(false);
			this.timeSignature = TimeSignature.TS4OVER4;
			this.ts4Toggle.setChecked(true);
			this.engine.setTimeSignature(this.timeSignature);
			}
			
			accent1Toggle.setEnabled(true);
			accent2Toggle.setEnabled(true);
			accent3Toggle.setEnabled(true);
			
			accent1Toggle.setChecked(false);
			accent2Toggle.setChecked(false);
			accent3Toggle.setChecked(false);
			
			switch (this.accent) {
			case FIRST: this.accent1Toggle.setEnabled(false);
				this.accent1Toggle.setChecked(true);
				break;
			case UNIFORM: this.accent2Toggle.setEnabled(false);
				this.accent2Toggle.setChecked(true);
				break;
			case LAST: this.accent3Toggle.setEnabled(false);
				this.accent3Toggle.setChecked(true);
				break;
			// Likewise, an accent without a main-view toggle falls back to UNIFORM.
			default: this.accent2Toggle.setEnabled(false);
				this.accent = Accent.UNIFORM;
				this.accent2Toggle.setChecked(true);
				this.engine.setAccent(this.accent);
			}
		} else {
			tglRun = (ToggleButton) mainView.findViewById(R.id.tglRun);
			
			// The plus view shows the current signature and accent as images rather than toggles.
			this.timeSigImage.setImageResource(this.timeSignature.getResId());
			this.accentImage.setImageResource(this.accent.getResId());
		}
		
		this.runToggle.setEnabled(true);
		this.runToggle.setChecked(tglRun.isChecked());
	}

	// ------------------------------------------------------------------
	// message handlers for the button events
	// ---------------------------------------------------------------
	private class AboutClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			openAbout();
		}
	}
	
	/**
	 * The plus view is added and the fields are rebound to its controls before it is shown.
	 * transferControlStatus then copies the state into those controls.
	 */
	private class PlusPanelClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (flipper.isFlipping()) {
				flipper.stopFlipping();
			}

			flipper.addView(plusView);
			prepareControlsDynamic(plusView);
			flipper.showNext();

			transferControlStatus(plusView);
		}
	}

	/**
	 * Shows the full-screen animation and keeps the screen on until switchToMainFromAni clears the
	 * flag. The toggle is unchecked at once so it reads off on return.
	 */
	private class AnimationClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (flipper.isFlipping()) {
				flipper.stopFlipping();
			}

			engine.setFirstTick(true);
			flipper.addView(animationView);
			flipper.showNext();
			animationToggle.setChecked(false);

			animationView.onResume();

			inAnimation = true;
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * The toggle has already flipped when onClick runs. Turning it off blocks further clicks until
	 * onTaskFinished, so a new start cannot begin before the old loop ends.
	 */
	private class RunClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!runToggle.isChecked()) {
				if (metronomeTask != null) {
					runToggle.setClickable(false);
					metronomeTask.stop();
				}
			} else {
				metronomeTask.start();
			}

			// Sends the animation the run state and interval for either outcome.
			nextTickTime = engine.getTickInterval();
			animationView.setTiming(lastTickTime, nextTickTime, runToggle.isChecked(), bpm);
		}
	}

	/**
	 * Radio-group handling for the four sound packs, after which the pack is resolved with the
	 * current language and sent to the engine.
	 */
	private class SoundPackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			voiceFemaleToggle.setEnabled(true);
			voiceMaleToggle.setEnabled(true);
			machine1Toggle.setEnabled(true);
			machine2Toggle.setEnabled(true);
			voiceFemaleToggle.setChecked(false);
			voiceMaleToggle.setChecked(false);
			machine1Toggle.setChecked(false);
			machine2Toggle.setChecked(false);

			soundPackId = v.getId();
			switch (soundPackId) {
			case R.id.tglSP14:
				voiceFemaleToggle.setEnabled(false);
				voiceFemaleToggle.setChecked(true);
				break;
			case R.id.tglSP24:
				voiceMaleToggle.setEnabled(false);
				voiceMaleToggle.setChecked(true);
				break;
			case R.id.tglSP34:
				machine1Toggle.setEnabled(false);
				machine1Toggle.setChecked(true);
				break;
			case R.id.tglSP44:
				machine2Toggle.setEnabled(false);
				machine2Toggle.setChecked(true);
				break;
			}

			chooseSoundPack(soundPackId, language);
			engine.setSound(soundPack);
		}
	}

	/**
	 * Only the voice packs depend on language; the machine packs ignore it. An id not listed here
	 * leaves soundPack unchanged.
	 */
	private void chooseSoundPack(int id, Language language) {
		switch (id) {
		case R.id.tglSP14: // Voice Female
			if (language == Language.KOREAN)
				soundPack = Sound.VOICEFEMALE;
			else
				soundPack = Sound.VOICEFEMALE_EN;

			break;
		case R.id.tglSP24: // Voice Male
			if (language == Language.KOREAN)
				soundPack = Sound.VOICEMALE;
			else
				soundPack = Sound.VOICEMALE_EN;
			break;
		case R.id.tglSP34: // Machine1
			soundPack = Sound.MACHINE1;
			break;
		case R.id.tglSP44: // Machine2
			soundPack = Sound.MACHINE2;
			break;
		}
	}

	/**
	 * Switching language resolves the current pack again, so a selected voice switches to its
	 * other-language variant right away.
	 */
	private class LanguageClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			englishToggle.setEnabled(true);
			koreanToggle.setEnabled(true);
			englishToggle.setChecked(false);
			koreanToggle.setChecked(false);

			switch (v.getId()) {
			case R.id.tglLN24: // korean
				koreanToggle.setEnabled(false);
				koreanToggle.setChecked(true);
				language = Language.KOREAN;

				chooseSoundPack(soundPackId,  language);
				engine.setSound(soundPack);
				break;
			case R.id.tglLN34: // english
				englishToggle.setEnabled(false);
				englishToggle.setChecked(true);
				language = Language.ENGLISH;

				chooseSoundPack(soundPackId, language);
				engine.setSound(soundPack);
				break;
			}
		}
	}

	/**
	 * Radio-group handling for the three main-view accents; the fourth accent toggle opens the
	 * plus panel instead.
	 */
	private class AccentClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			accent1Toggle.setEnabled(true);
			accent2Toggle.setEnabled(true);
			accent3Toggle.setEnabled(true);

			accent1Toggle.setChecked(false);
			accent2Toggle.setChecked(false);
			accent3Toggle.setChecked(false);

			switch (v.getId()) {
			case R.id.tglAC14:
				accent1Toggle.setEnabled(false);
				accent1Toggle.setChecked(true);

				accent = Accent.FIRST;
				engine.setAccent(accent);
				break;
			case R.id.tglAC24:
				accent2Toggle.setEnabled(false);
				accent2Toggle.setChecked(true);

				accent = Accent.UNIFORM;
				engine.setAccent(accent);
				break;
			case R.id.tglAC34:
				accent3Toggle.setEnabled(false);
				accent3Toggle.setChecked(true);

				accent = Accent.LAST;
				engine.setAccent(accent);
				break;
			}
		}

	}

	/**
	 * Steps through the accents with Accent.next and Accent.previous, then passes the result to
	 * the engine and the plus view's image.
	 */
	private class AccentCycleClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tglAC44:
				accent = accent.next();
				break;
			case R.id.tglAC34:
				accent = accent.previous();
				break;
			}
			
			engine.setAccent(accent);
			accentImage.setImageResource(accent.getResId());
		}
	}

	/**
	 * Same stepping for time signatures. transferControlStatus later maps any result without a
	 * main-view toggle back to 4/4.
	 */
	private class TimeSigCycleClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tglTS24:
				timeSignature = timeSignature.next();
				break;
			case R.id.tglTS34:
				timeSignature = timeSignature.previous();
				break;
			}
			
			engine.setTimeSignature(timeSignature);
			timeSigImage.setImageResource(timeSignature.getResId());
		}
	}

	/**
	 * Radio-group handling for the four main-view time signatures, using the id offset noted in
	 * bindToggles.
	 */
	private class TimeSigClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			ts3Toggle.setEnabled(true);
			ts2Toggle.setEnabled(true);
			ts4Toggle.setEnabled(true);
			ts5Toggle.setEnabled(true);

			ts3Toggle.setChecked(false);
			ts2Toggle.setChecked(false);
			ts4Toggle.setChecked(false);
			ts5Toggle.setChecked(false);

			switch (v.getId()) {
			case R.id.tglTS24:
				ts2Toggle.setEnabled(false);
				ts2Toggle.setChecked(true);

				timeSignature = TimeSignature.TS2OVER4;
				engine.setTimeSignature(timeSignature);
				break;
			case R.id.tglTS14:
				ts3Toggle.setEnabled(false);
				ts3Toggle.setChecked(true);

				timeSignature = TimeSignature.TS3OVER4;
				engine.setTimeSignature(timeSignature);
				break;
			case R.id.tglTS34:
				ts4Toggle.setEnabled(false);
				ts4Toggle.setChecked(true);

				timeSignature = TimeSignature.TS4OVER4;
				engine.setTimeSignature(timeSignature);
				break;
			case R.id.tglTS44:
				ts5Toggle.setEnabled(false);
				ts5Toggle.setChecked(true);
				
				timeSignature = TimeSignature.TS5OVER4;
				engine.setTimeSignature(timeSignature);
				break;
			}
		}
	}
}
