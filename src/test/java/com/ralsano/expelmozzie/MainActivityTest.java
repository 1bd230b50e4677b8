/*
 * Robolectric tests that launch MainActivity through the launcher intent and drive it by clicking
 * its three type buttons, its start button, the back key and the options menu. The activity's
 * player sits in a private static field, which the tests read by reflection so they can check its
 * ShadowMediaPlayer state; it outlives an activity instance, so a later launch in the same test
 * sees the same player. Settings pass through the "setting" preferences, whose "index" and
 * "isStart" values the tests write or read. setUp must run before any player is created, because
 * it installs the media info that prepare needs and clears the static player.
 */
package com.ralsano.expelmozzie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.view.*;
import android.widget.Button;

import com.google.ads.AdRequest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Same preferences file the activity uses: a test seeds "index" and "isStart" here before
	 * launch, and another reads "index" after back.
	 */
	private final SharedPreferences setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);

	/**
	 * MediaInfo(1000, 0) gives every source a 1000 ms duration and no preparation delay, so the
	 * player reaches STARTED at once.
	 */
	@Before
	public void setUp() {
		// The host's part: the shadow player needs to know how long a source plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// Each test is a fresh process.
		ReflectionHelpers.setStaticField(MainActivity.class, "mediaPlayer", null);
	}

	/** Starts MainActivity as the launcher does, through the manifest's launcher entry. */
	private ActivityController<MainActivity> launch() {
		// setup() runs create, start, resume and visible, so views, window flags and the options
		// menu exist when a test starts.
		return Robolectric.buildActivity(MainActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
	}

	private static MediaPlayer player() {
		// Null until start is first tapped in a test, since setUp clears it.
		return ReflectionHelpers.getStaticField(MainActivity.class, "mediaPlayer");
	}

	private static State state(MediaPlayer player) {
		// END is the state a shadow player enters once release() has run, so the tests use it to
		// prove a player was let go.
		return ((ShadowMediaPlayer) shadowOf(player)).getState();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static int background(Activity activity) {
		// Tells the start button's look by the drawable it was built from: btn when idle, btn2
		// when playing.
		return shadowOf(activity.findViewById(R.id.startBtn).getBackground()).getCreatedFromResId();
	}

	/**
	 * Exactly one type button may be highlighted, with white text; the loop also checks that the
	 * other two are black.
	 */
	private static void assertChosen(Activity activity, int chosen) {
		for (int id : new int[] {R.id.lBtnType, R.id.mBtnType, R.id.hBtnType}) {
			assertEquals(id == chosen ? Color.WHITE : Color.BLACK, ((Button) activity.findViewById(id)).getCurrentTextColor());
		}
	}

	/** Presses back while playing and taps the dialog's button. */
	private static void backAndChoose(Activity activity, int which) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Runs pending main-looper work so the dialog's click handler has finished before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsEitherLayoutFullScreenWithSavedTypeAndLook() {
		// Index 2 should select hBtnType, and isStart true should show the playing look even
		// though nothing is playing.
		setting.edit().putInt("index", 2).putBoolean("isStart", true).commit();
		boolean main = false, main2 = false;
		// The activity shows one of two layouts, one with adView and one without, and the choice
		// varies between launches; 40 launches make it very likely that both turn up.
		for (int i = 0; i < 40; i++) {
			MainActivity activity = launch().get();
			View adView = activity.findViewById(R.id.adView);
			main |= adView != null;
			main2 |= adView == null;
			// Where the banner exists, the AdView stub has kept its request as the tag, which
			// shows that an ad was asked for.
			assertTrue(adView == null || adView.getTag() instanceof AdRequest);
			assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
			assertChosen(activity, R.id.hBtnType);
			assertEquals(R.drawable.btn2, background(activity));
		}
		assertTrue(main && main2);
	}

	@Test
	public void choosingTypeStopsToneAndResetsStart() {
		MainActivity activity = launch().get();
		click(activity, R.id.startBtn);
		MediaPlayer playing = player();
		click(activity, R.id.mBtnType);
		// Switching type releases the player that was running.
		assertEquals(State.END, state(playing));
		assertChosen(activity, R.id.mBtnType);
		assertEquals(R.drawable.btn, background(activity));
	}

	@Test
	public void startLoopsChosenTrackAndSecondTapReplacesPlayer() {
		MainActivity activity = launch().get();
		click(activity, R.id.hBtnType);
		click(activity, R.id.startBtn);
		MediaPlayer first = player();
		assertEquals(State.STARTED, state(first));
		assertTrue(first.isLooping());
		// The source is an android.resource URI built from the package name and the raw id, pl25
		// for hBtnType.
		assertEquals(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.pl25),
				((ShadowMediaPlayer) shadowOf(first)).getDataSource());
		assertEquals(R.drawable.btn2, background(activity));
		// A second tap releases the first player and starts a new one rather than toggling
		// playback off.
		click(activity, R.id.startBtn);
		assertEquals(State.END, state(first));
		assertEquals(State.STARTED, state(player()));
	}

	@Test
	public void resumeRestoresLooks() {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		click(activity, R.id.startBtn);
		controller.pause();
		((Button) activity.findViewById(R.id.lBtnType)).setTextColor(Color.BLACK);
		activity.findViewById(R.id.startBtn).setBackgroundResource(R.drawable.btn);
		controller.resume();
		assertChosen(activity, R.id.lBtnType);
		assertEquals(R.drawable.btn2, background(activity));
	}

	@Test
	public void backWhenIdleSavesTypeAndKillsProcess() {
		MainActivity activity = launch().get();
		click(activity, R.id.mBtnType);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// mBtnType is saved as index 1.
		assertEquals(1, setting.getInt("index", 0));
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backWhilePlayingThenExitStopsToneAndKillsProcess() {
		MainActivity activity = launch().get();
		click(activity, R.id.startBtn);
		backAndChoose(activity, AlertDialog.BUTTON_POSITIVE);
		assertEquals(State.END, state(player()));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backgroundKeepsTonePlayingAndNextLaunchCanStopIt() {
		MainActivity activity = launch().get();
		click(activity, R.id.startBtn);
		MediaPlayer playing = player();
		// The negative button only finishes the activity; the static player keeps looping after it
		// is gone.
		backAndChoose(activity, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(State.STARTED, state(playing));

		MainActivity next = launch().get();
		assertEquals(R.drawable.btn2, background(next));
		click(next, R.id.hBtnType);
		// The new activity still reaches the old player through the static field and releases it
		// when a type is chosen.
		assertEquals(State.END, state(playing));
	}

	@Test
	public void aboutMenuOpensDialogClosedByOk() {
		MainActivity activity = launch().get();
		// Item 0 is the About entry, whose dialog shows the about string.
		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().getItem(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getText(R.string.about), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
