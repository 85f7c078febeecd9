/*
 * Drives the real activity, view and game thread under Robolectric to check the game's rules end
 * to end: startup and menu, steering, lines, stray and zombie points, falling parts, game over and
 * sharing, the tutorial, and restoring state. Most tests build a scene by adding entities straight
 * into appVars and calling update by hand. They then read the shared AppVars or count the pixels
 * of one colour in a drawn frame. Touch and entity positions use screen pixels and virtual units
 * interchangeably, which the start test's y of 540, half of 1080, relies on.
 */
package monster860.ktgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Arrays;

import games.GamesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The activity as Android starts it. Its view gets a 1920x1080 surface through surfaceChanged,
 * and the tests tick the thread themselves; only the start and pause tests run the real thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	ActivityController<MainActivity> controller;
	TheView view;
	/**
	 * Refreshed by surface(), because surfaceCreated may replace the view's thread.
	 */
	TheView.TheThread thread;
	AppVars v;

	@Before
	public void open() {
		open(null);
	}

	void open(Bundle saved) {
		controller = Robolectric.buildActivity(MainActivity.class);
		// setup runs the activity's create, start and resume; when given a Bundle, onCreate
		// restores the game from it.
		controller = saved == null ? controller.setup() : controller.setup(saved);
		view = controller.get().view;
		surface("changed");
	}

	void surface(String event) {
		SurfaceHolder h = view.getHolder();
		// Calls every registered callback directly with the view's holder. Any event other than
		// created or destroyed is treated as a 1920x1080 size change.
		for(SurfaceHolder.Callback c:shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if(event.equals("created"))
				c.surfaceCreated(h);
			else if(event.equals("destroyed"))
				c.surfaceDestroyed(h);
			else
				c.surfaceChanged(h, PixelFormat.RGBA_8888, 1920, 1080);
		}
		thread = view.thread;
		v = thread.appVars;
	}

	void tick(int n) {
		// Ticks on the test thread; the game thread is not started here, so nothing else runs
		// update.
		for(int i = 0; i < n; i++)
			thread.update();
	}

	void touch(int action, float x, float y) {
		// Goes through the view's onTouchEvent, so coordinates are screen pixels that onTouch
		// divides by scaleFac.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Startup to the menu, then a tap: the player's gold points are at (400, 490) and (400, 590). */
	Player startGame() {
		// 61 ticks reach the menu, as the menu test also checks. The up event clears the finger,
		// so play starts without steering.
		tick(61);
		touch(MotionEvent.ACTION_DOWN, 960, 540);
		touch(MotionEvent.ACTION_UP, 960, 540);
		return v.thePlayer;
	}

	/** A line of colour whose front, after its first step of 6 to the left, is at (x - 6, y). */
	void line(int color, float x, float y) {
		// line.pos replaces the constructor's position argument.
		EntityLine line = new EntityLine(thread, new Vector2(), color);
		line.pos = new Vector2(x, y);
		v.entities.add(line);
	}

	Entity last() {
		return v.entities.get(v.entities.size() - 1);
	}

	int pixels(int color) {
		Bitmap frame = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		thread.draw(new Canvas(frame));
		int[] px = new int[1920 * 1080];
		frame.getPixels(px, 0, 1920, 0, 0, 1920, 1080);
		// Counts exact ARGB matches only.
		return (int)Arrays.stream(px).filter(p -> p == color).count();
	}

	/** Point 2 hangs on point 1; the gold connection is left at 1 and a line of colour 1 breaks it. */
	void partTheGoldPoints(Player p) {
		// With point 2 on gold point 1's side, the game-over parts are {0} and {1, 2}.
		p.points.add(new Vector2(300, 0));
		p.connections.add(new int[]{1, 2, 7});
		p.connections.get(0)[2] = 1;
		// A colour-1 line clears the gold connection's only bit, leaving 0, which breaks the
		// connection.
		line(1, 403, 540);
		tick(1);
	}

	@Test
	public void startsAsAndroidStartsItAndReachesTheMenu() throws Exception {
		surface("created");
		assertTrue(thread.isAlive());
		// Polls the running thread for up to five seconds.
		for(int i = 0; i < 500 && v.state != 0; i++)
			Thread.sleep(10);
		surface("destroyed");
		assertFalse(thread.isAlive());
		assertEquals(0, v.state);
	}

	@Test
	public void theMenuShapeGrowsThenTurnsWithItsGoldPoints() {
		tick(1);
		assertEquals(3, v.state);
		// After one tick the shape is small, so the grown shape 60 ticks later covers more gold
		// pixels.
		int small = pixels(thread.gold.getColor());
		tick(60);
		assertEquals(0, v.state);
		assertTrue(pixels(thread.gold.getColor()) > small);
	}

	@Test
	public void aTapInTheMenuStartsAGame() {
		Player p = startGame();
		assertEquals(1, v.state);
		assertEquals(200, p.pos.x, 0);
		assertEquals(540, p.pos.y, 0);
		assertTrue(pixels(thread.gold.getColor()) > 0);
	}

	@Test
	public void aLineClearsItsBitsOrElseSubtractsOne() {
		Player p = startGame();
		// The gold connection starts at 7, binary 111. Colour 2 clears its middle bit to give 5,
		// and a second colour-2 line, with no bit left to clear, subtracts 1.
		int[] gold = p.connections.get(0);
		line(2, 403, 540);
		tick(1);
		assertEquals(5, gold[2]);
		assertEquals("111 & !010 = 101", ((EntityToast)last()).text);
		assertTrue(p.vel.x < 0);
		p.vel.x = 0;
		line(2, 403, 540);
		tick(1);
		assertEquals(4, gold[2]);
		assertEquals("5 - 1 = 4", ((EntityToast)last()).text);
	}

	@Test
	public void aStrayPointJoinsScoresAndTheTenthRaisesTheLevel() {
		Player p = startGame();
		// Score 9 plus the joined point makes 10, the tenth point, so the level rises and
		// lineChance goes from 0.03 to 0.04.
		v.score = 9;
		v.entities.add(new EntityStrayPoint(thread, new Vector2(460, 540)));
		tick(1);
		assertEquals(3, p.points.size());
		// To the two gold points and, as the scan matches it too, to itself.
		assertEquals(4, p.connections.size());
		assertEquals(10, v.score);
		assertEquals(1, v.level);
		assertEquals(0.04f, v.lineChance, 1e-6);
		assertEquals(0, v.animTimers[AppVars.ANIM_TIMER_LEVEL_UP]);
	}

	@Test
	public void aZombiePointJoinsMarkedAndWearsItsConnectionsDown() {
		Player p = startGame();
		v.entities.add(new EntityStrayZombiePoint(thread, new Vector2(455, 540)));
		tick(1);
		// The new point is index 2. With zombifTick at 299, the next tick takes connections 1 and
		// 2 from 7 to 6 while the gold pair's connection stays at 7.
		assertEquals(Arrays.asList(2), p.zombificated);
		p.zombifTick = 299;
		tick(1);
		assertEquals(7, p.connections.get(0)[2]);
		assertEquals(6, p.connections.get(1)[2]);
		assertEquals(6, p.connections.get(2)[2]);
	}

	@Test
	public void aFingerDownSteersTheShapeTowardIt() {
		Player p = startGame();
		// The pull toward (1500, 300) adds 11 to vel.x and -2.4 to vel.y on the first tick.
		touch(MotionEvent.ACTION_DOWN, 1500, 300);
		tick(10);
		assertTrue(p.pos.x > 200);
		assertTrue(p.pos.y < 540);
	}

	@Test
	public void anAchievementReachesTheGamesService() {
		Player p = startGame();
		p.infectedGoldPoint = true;
		p.infectedGoldPointTimer = 5400;
		tick(1);
		// GamesService keeps the highest percent per id, so reading it back shows the thread
		// reported the achievement.
		assertEquals(100f, GamesService.getProgress("DefyDeath0"), 0);
	}

	@Test
	public void aCutOffPointFallsAndTheRestStays() {
		Player p = startGame();
		// Point 2 hangs on gold point 1 by a value-1 connection and is marked zombie; the colour-1
		// line cuts it off.
		p.points.add(new Vector2(300, 150));
		p.connections.add(new int[]{1, 2, 1});
		p.zombificated.add(2);
		line(1, 453, 640);
		tick(1);
		assertEquals(1, v.state);
		assertEquals(2, p.points.size());
		assertEquals(1, p.connections.size());
		assertTrue(p.zombificated.isEmpty());
		// The fallen part renumbers point 2 to 0 and carries its zombie mark along.
		EntityFallenParts part = (EntityFallenParts)last();
		assertEquals(1, part.points.size());
		assertEquals(Arrays.asList(0), part.zombificated);
		assertFalse(part.isGameOverPart);
	}

	@Test
	public void partingTheGoldPointsEndsTheGameAndKeepsTheBest() {
		Player p = startGame();
		Vector2 gold0 = p.points.get(0);
		Vector2 gold1 = p.points.get(1);
		v.score = 7;
		partTheGoldPoints(p);
		assertEquals(2, v.state);
		assertEquals(2, v.gameOverParts);
		assertTrue(p.points.isEmpty());
		EntityFallenParts rest = (EntityFallenParts)last();
		EntityFallenParts first = (EntityFallenParts)v.entities.get(v.entities.size() - 2);
		assertSame(gold0, first.points.get(0));
		assertEquals(1, first.points.size());
		assertSame(gold1, rest.points.get(0));
		assertEquals(2, rest.points.size());
		assertTrue(first.isGameOverPart && rest.isGameOverPart);
		assertEquals(7, v.highScore);
		// A new view's thread reads the best score from preferences, so 7 was stored.
		assertEquals(7, new TheView(controller.get()).thread.appVars.highScore);
	}

	@Test
	public void afterThePartsFallShareOrGoToTheMenu() {
		Player p = startGame();
		v.highScore = 9;
		v.score = 7;
		partTheGoldPoints(p);
		// Ignored, because the parts are still falling.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(2, v.state);
		tick(150);
		assertEquals(0, v.gameOverParts);
		// y 806 lies inside the share button, which spans 756 to 856, since 0.7 of 1080 is 756 and
		// the button is 100 tall.
		touch(MotionEvent.ACTION_DOWN, 960, 1080 * 0.7f + 50);
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("7"));
		assertEquals(2, v.state);
		// A tap outside the button returns to the menu. The best stays 9, because 7 did not beat
		// it.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(0, v.state);
		assertEquals(9, v.highScore);
	}

	@Test
	public void theFirstGameRunsTheTutorialOnce() {
		Player p = startGame();
		for(int hint = 0; hint < 5; hint++) {
			assertEquals(hint, v.tutorialState);
			if(hint == 4) {
				// With the tutorial timer at 399, steering leaves the shape still for 61 ticks and
				// moves it on the 62nd.
				v.animTimers[AppVars.ANIM_TIMER_TUTORIAL] = 399;
				touch(MotionEvent.ACTION_DOWN, 1500, 300);
				float x = p.pos.x;
				tick(61);
				assertEquals(x, p.pos.x, 0);
				tick(1);
				assertNotEquals(x, p.pos.x, 0);
			}
			// At 499, one tick reaches 500 and shows the next hint.
			v.animTimers[AppVars.ANIM_TIMER_TUTORIAL] = 499;
			tick(1);
		}
		assertEquals(-1, v.tutorialState);
		assertEquals(-1, v.animTimers[AppVars.ANIM_TIMER_TUTORIAL]);
		// A new activity reads the done flag from preferences, so its game shows no hints.
		open();
		startGame();
		assertEquals(-1, v.tutorialState);
	}

	@Test
	public void aGameComesBackWhenTheActivityIsRecreated() {
		Player p = startGame();
		v.score = 5;
		v.entities.add(new EntityStrayZombiePoint(thread, new Vector2(1000, 700)));
		line(2, 1000, 300);
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// Writing the Bundle to a Parcel and reading it back forces real serialization, so the
		// restored Player is a new object.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		open(Bundle.CREATOR.createFromParcel(parcel));
		assertEquals(1, v.state);
		assertEquals(5, v.score);
		assertEquals(2, v.entities.size());
		assertNotSame(p, v.thePlayer);
		assertSame(thread, v.thePlayer.thread);
		tick(1);
		assertTrue(pixels(thread.gold.getColor()) > 0);
		// colors[12] paints pure red, since only its bit 4 counts.
		assertTrue(pixels(thread.colors[12].getColor()) > 0);
	}

	@Test
	public void aGameGoesOnInANewThreadAfterAPause() {
		startGame();
		v.score = 5;
		// The first created event starts the loop and destroyed ends it; the second created event
		// finds the thread terminated and moves the game into a new one.
		surface("created");
		surface("destroyed");
		TheView.TheThread old = thread;
		surface("created");
		assertNotSame(old, thread);
		assertTrue(thread.isAlive());
		assertEquals(1, v.state);
		assertEquals(5, v.score);
		assertSame(thread, v.thePlayer.thread);
		surface("destroyed");
	}
}
