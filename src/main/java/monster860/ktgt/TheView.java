/*
 * Runs the game on a SurfaceView: a worker thread ticks the game state and draws a frame about
 * every 16 ms, while touches arrive on the UI thread. All game data lives in one AppVars held by
 * TheThread, and update, draw, onTouch, setSurfaceSize and the state save and restore are
 * synchronized on that thread. surfaceChanged sets the virtual scale, surfaceCreated starts the
 * loop, and surfaceDestroyed stops it and waits. The state field goes from 3 (startup) to 0
 * (menu), to 1 (playing) on a tap, to 2 (game over) when the gold points part, and back to 0 on a
 * tap.
 */
package monster860.ktgt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import games.GamesService;

public class TheView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * surfaceCreated may replace this after a pause, so callers read it afresh rather than keeping
	 * an old reference.
	 */
	public TheThread thread;

	public TheView(Context context) {
		super(context);
		getHolder().addCallback(this);
		thread = new TheThread();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return thread.onTouch(event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Back from a pause the old thread has ended, so a new one takes over its state.
		if(thread.getState() == Thread.State.TERMINATED) {
			// A Java thread cannot be started twice, so the game is copied into a new thread by
			// saving to a Bundle and restoring from it.
			Bundle state = new Bundle();
			thread.saveState(state);
			thread = new TheThread();
			thread.restoreState(state);
		}
		thread.running = true;
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// running is volatile, so the loop sees this at its next check and exits after finishing
		// the current frame.
		thread.running = false;
		// Retries join until it returns without interruption, so no frame is drawn after the
		// surface is gone.
		while(true) {
			try {
				thread.join();
				return;
			} catch(InterruptedException e) {
			}
		}
	}

	public class TheThread extends Thread {
		/**
		 * Preference keys: the best score, and whether every hint has been shown once.
		 */
		private static final String HIGH_SCORE = "highScore";
		private static final String TUTORIAL_DONE = "tutorialDone";
		private static final float SHARE_BUTTON_WIDTH = 300;
		/**
		 * Shown one at a time, indexed by tutorialState; -1 hides them.
		 */
		private static final String[] HINTS = {
			"Keep your two gold points joined",
			"A line clears its colour's bits from what it hits",
			"A connection breaks at 0, and what is cut off falls",
			"White points join near two of yours, red ones infect",
			"Touch to steer toward your finger"
		};

		public AppVars appVars = new AppVars();
		/**
		 * Indexed by colour bits: bit 4 gives red, 2 green and 1 blue, so colors[7] is white,
		 * colors[1] blue and colors[12] red; bit 8 is ignored, so 8 to 15 repeat 0 to 7.
		 */
		public Paint[] colors = new Paint[16];
		public Paint gold = new Paint();
		public Paint white = new Paint();
		public Paint toastFont = new Paint();
		/**
		 * Set outside update to ask for a connectivity check on the next tick; update clears it
		 * before checking.
		 */
		public boolean checkDisconnections;
		/**
		 * Written on the UI thread and read by run, hence volatile.
		 */
		volatile boolean running;
		/**
		 * Needs the enclosing view's context, so a TheThread exists only inside a TheView.
		 */
		private final SharedPreferences prefs = getContext().getSharedPreferences("ktgt", Context.MODE_PRIVATE);
		/**
		 * Set by draw. The drawLine, drawCircle and drawText helpers paint on whatever canvas draw
		 * last received.
		 */
		private Canvas canvas;
		// The finger in virtual coordinates, null while no finger is down.
		private Vector2 finger;

		public TheThread() {
			for(int i = 0; i < colors.length; i++) {
				colors[i] = new Paint();
				colors[i].setColor(Color.rgb((i&4)!=0?255:0, (i&2)!=0?255:0, (i&1)!=0?255:0));
				colors[i].setStrokeWidth(5);
			}
			gold.setColor(Color.rgb(255, 215, 0));
			white.setColor(Color.WHITE);
			white.setTextSize(60);
			white.setTextAlign(Paint.Align.CENTER);
			toastFont.setColor(Color.WHITE);
			toastFont.setTextSize(40);
			toastFont.setTextAlign(Paint.Align.CENTER);
			// highScore is not in the saved Bundle, so each new thread reads the current best from
			// preferences here.
			appVars.highScore = prefs.getInt(HIGH_SCORE, 0);
		}

		@Override
		public void run() {
			while(running) {
				long start = System.currentTimeMillis();
				update();
				// lockCanvas returns null while the surface cannot be drawn; that frame is
				// skipped, but the game still advances.
				Canvas c = getHolder().lockCanvas();
				if(c != null) {
					draw(c);
					getHolder().unlockCanvasAndPost(c);
				}
				// Paces frames at 16 ms: 5 ms of work sleeps 11 ms, and 16 ms or more does not
				// sleep at all.
				long wait = 16 - (System.currentTimeMillis() - start);
				if(wait > 0) {
					try {
						sleep(wait);
					} catch(InterruptedException e) {
					}
				}
			}
		}

		public synchronized void setSurfaceSize(int w, int h) {
			// Keeps the virtual width fixed and scales the height by the same factor, so a surface
			// twice as wide as appVars.width gives scaleFac 2 and height h / 2.
			appVars.scaleFac = w / appVars.width;
			appVars.height = h / appVars.scaleFac;
			appVars.shareButtonHeight = 100;
			// The share button, 300 wide and 100 tall, is centred horizontally at 70% of the
			// height; onTouch hit-tests the same rectangle.
			appVars.shareButtonX = (appVars.width - SHARE_BUTTON_WIDTH) / 2;
			appVars.shareButtonY = appVars.height * 0.7f;
			// Lets update start the startup timer, so the intro waits until the size is known.
			appVars.isReadyForStartup = true;
		}

		/**
		 * One tick of the game.
		 */
		public synchronized void update() {
			AppVars v = appVars;
			// Timers at -1 are stopped. Timers flagged in inGameTimers advance only while playing;
			// the rest advance in any state.
			for(int i = 0; i < v.animTimers.length; i++)
				if(v.animTimers[i] >= 0 && (v.state == 1 || !v.inGameTimers[i]))
					v.animTimers[i]++;
			// Stops the level-up banner after 120 ticks, about two seconds at the frame pace.
			if(v.animTimers[AppVars.ANIM_TIMER_LEVEL_UP] > 120)
				v.animTimers[AppVars.ANIM_TIMER_LEVEL_UP] = -1;
			if(v.state == 3) {
				// Once started, the startup timer counts one per tick, and the menu follows when
				// it reaches 60.
				if(v.isReadyForStartup && v.animTimers[AppVars.ANIM_TIMER_STARTUP] < 0)
					v.animTimers[AppVars.ANIM_TIMER_STARTUP] = 0;
				if(v.animTimers[AppVars.ANIM_TIMER_STARTUP] >= 60)
					v.state = 0;
			}
			if(v.state == 1) {
				Player p = v.thePlayer;
				// The pull aims pos 200 units left of the finger. For example, finger (1500, 300)
				// and pos (200, 540) add 11 to vel.x and -2.4 to vel.y this tick.
				if(finger != null) {
					p.vel.x += (finger.x - p.pos.x - 200) / 100;
					p.vel.y += (finger.y - p.pos.y) / 100;
				}
				p.update();
				// lineChance is a per-tick probability; the colour is a single bit, 1, 2 or 4.
				if(Math.random() < v.lineChance)
					v.entities.add(new EntityLine(this, new Vector2(v.width / 4, randomY()), 1 << (int)(Math.random() * 3)));
				// Every 120 ticks a point enters just past the right edge, at a random height
				// below the top bar; one in five is a zombie point.
				if(++v.timeSinceLastPoint >= 120) {
					v.timeSinceLastPoint = 0;
					Vector2 pos = new Vector2(v.width + 10, randomY());
					v.entities.add(Math.random() < 0.2 ? new EntityStrayZombiePoint(this, pos) : new EntityStrayPoint(this, pos));
				}
			}
			if(v.state == 1 || v.state == 2) {
				// Counts the player's points before the entities act, so each point they add in
				// this tick scores one.
				int pointsBefore = v.thePlayer.points.size();
				// An entity's update returns true when it is to be dropped. Entities queued in
				// pendingEntities join only after this pass, so the list is not changed while
				// removeIf walks it.
				v.entities.removeIf(Entity::update);
				v.entities.addAll(v.pendingEntities);
				v.pendingEntities.clear();
				for(int i = pointsBefore; i < v.thePlayer.points.size(); i++) {
					// Every tenth point raises the level, adds 0.01 to the per-tick line chance
					// and starts the level-up banner. For example, score 9 plus one point gives
					// 10, the level rises and lineChance goes from 0.03 to 0.04.
					if(++v.score % 10 == 0) {
						v.level++;
						v.lineChance += 0.01f;
						v.animTimers[AppVars.ANIM_TIMER_LEVEL_UP] = 0;
					}
				}
			}
			if(v.state == 1 && checkDisconnections) {
				checkDisconnections = false;
				boolean[] reached = reachedFromGold(v.thePlayer);
				// Point 1 is the second gold point; if it cannot be reached from point 0, the game
				// ends.
				if(!reached[1])
					gameOver(reached);
				else {
					fall(reached, false, false);
					// Removes from the highest index down, so earlier removals do not shift the
					// indices still to be removed.
					for(int i = reached.length - 1; i > 0; i--)
						if(!reached[i])
							v.thePlayer.removePoint(i);
				}
			}
			// Each hint shows for 500 ticks. After the last one, the tutorial is marked done in
			// preferences and newGame skips it.
			if(v.state == 1 && v.tutorialState >= 0 && v.animTimers[AppVars.ANIM_TIMER_TUTORIAL] >= 500) {
				v.animTimers[AppVars.ANIM_TIMER_TUTORIAL] = 0;
				if(++v.tutorialState == HINTS.length) {
					v.tutorialState = -1;
					v.animTimers[AppVars.ANIM_TIMER_TUTORIAL] = -1;
					prefs.edit().putBoolean(TUTORIAL_DONE, true).apply();
				}
			}
			// Shake decays by 10% per tick, for example 10, then 9, then 8.1.
			v.shakeFactor *= 0.9f;
		}

		private float randomY() {
			// Uniform between the bottom of the top bar and the bottom of the screen.
			return appVars.topBarSize + (float)Math.random() * (appVars.height - appVars.topBarSize);
		}

		/**
		 * Which of the player's points are joined to point 0 through connections.
		 */
		private boolean[] reachedFromGold(Player p) {
			// Flood fill in which the first two entries of a connection are point indices and
			// count in either direction. Each pass marks both ends of any connection that has
			// exactly one end reached, and it stops after a pass marks nothing, so there are at
			// most as many passes as points. Afterwards no connection joins a reached point to an
			// unreached one.
			boolean[] reached = new boolean[p.points.size()];
			reached[0] = true;
			for(boolean grew = true; grew;) {
				grew = false;
				for(int[] connection:p.connections) {
					if(reached[connection[0]] != reached[connection[1]])
						reached[connection[0]] = reached[connection[1]] = grew = true;
				}
			}
			return reached;
		}

		/**
		 * The points whose reached flag is side fall off as one part, renumbered in index order,
		 * unless there is no such point.
		 */
		private void fall(boolean[] reached, boolean side, boolean isGameOverPart) {
			Player p = appVars.thePlayer;
			EntityFallenParts part = new EntityFallenParts(this);
			// Copies, so the part moves on from the player's current position and speed without
			// sharing the player's vectors.
			part.pos = new Vector2(p.pos.x, p.pos.y);
			part.vel = new Vector2(p.vel.x, p.vel.y);
			part.isGameOverPart = isGameOverPart;
			// newIndex packs the chosen points into 0, 1, and so on. For example, reached {T, T,
			// F, T, F} with side false maps point 2 to 0 and point 4 to 1.
			int[] newIndex = new int[reached.length];
			for(int i = 0; i < reached.length; i++) {
				if(reached[i] != side)
					continue;
				newIndex[i] = part.points.size();
				// Point vectors are shared with the player, not copied.
				part.points.add(p.points.get(i));
				if(p.zombificated.contains(i))
					part.zombificated.add(newIndex[i]);
			}
			for(int[] connection:p.connections) {
				// Checking only the first end is enough, because after reachedFromGold both ends
				// of every connection are on the same side.
				if(reached[connection[0]] == side)
					part.connections.add(new int[]{newIndex[connection[0]], newIndex[connection[1]], connection[2]});
			}
			// An empty side adds nothing; for example, a check in which every point is reached
			// adds no part.
			if(!part.points.isEmpty())
				appVars.entities.add(part);
		}

		private void gameOver(boolean[] reached) {
			AppVars v = appVars;
			// Point 0 is always on the true side and point 1 on the false side, so both parts are
			// non-empty and gameOverParts starts at 2. Touches and the game-over screen wait until
			// it is back to 0.
			fall(reached, true, true);
			fall(reached, false, true);
			v.thePlayer.points.clear();
			v.thePlayer.connections.clear();
			v.thePlayer.zombificated.clear();
			v.gameOverParts = 2;
			v.state = 2;
			if(v.score > v.highScore) {
				v.highScore = v.score;
				prefs.edit().putInt(HIGH_SCORE, v.score).apply();
			}
		}

		private void newGame() {
			AppVars v = appVars;
			v.score = 0;
			v.level = 0;
			v.lineChance = 0.03f;
			v.entities.clear();
			v.pendingEntities.clear();
			v.thePlayer = new Player(this);
			v.thePlayer.pos = new Vector2(200, v.height / 2);
			v.state = 1;
			if(!prefs.getBoolean(TUTORIAL_DONE, false)) {
				// The tutorial runs only until it has been completed once.
				v.tutorialState = 0;
				v.animTimers[AppVars.ANIM_TIMER_TUTORIAL] = 0;
			}
		}

		public synchronized boolean onTouch(MotionEvent event) {
			AppVars v = appVars;
			// Converts to virtual units, the same space that update and draw use.
			float x = event.getX() / v.scaleFac;
			float y = event.getY() / v.scaleFac;
			int action = event.getActionMasked();
			// Any event except up or cancel, including a move, sets the steering target; up or
			// cancel lets go.
			finger = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? null : new Vector2(x, y);
			// Only a new press acts on the menu or game-over screen. Returning true keeps Android
			// sending the rest of the gesture here.
			if(action != MotionEvent.ACTION_DOWN)
				return true;
			if(v.state == 0) {
				newGame();
			} else if(v.state == 2 && v.gameOverParts == 0) {
				// A tap inside the share button opens a share chooser and stays on the game-over
				// screen; a tap anywhere else returns to the menu.
				if(x >= v.shareButtonX && x <= v.shareButtonX + SHARE_BUTTON_WIDTH && y >= v.shareButtonY && y <= v.shareButtonY + v.shareButtonHeight) {
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					send.putExtra(Intent.EXTRA_TEXT, "I scored " + v.score + " points!");
					getContext().startActivity(Intent.createChooser(send, "Share"));
				} else {
					v.state = 0;
				}
			}
			return true;
		}

		/**
		 * Draws one frame on c, in the virtual coordinates that are appVars.width wide.
		 */
		public synchronized void draw(Canvas c) {
			AppVars v = appVars;
			float centerX = v.width / 2;
			float centerY = v.height / 2;
			canvas = c;
			c.drawColor(Color.BLACK);
			c.save();
			// Scaling first lets everything below draw in virtual units. The random offset of up
			// to shakeFactor each way makes the screen shake.
			c.scale(v.scaleFac, v.scaleFac);
			c.translate((float)(Math.random() * 2 - 1) * v.shakeFactor, (float)(Math.random() * 2 - 1) * v.shakeFactor);
			if(v.state == 3 || v.state == 0) {
				// The timer serves as degrees, one full turn per 360 ticks, while the size grows
				// from 0 to 1 over the first 60 ticks. For example, at 30 the line is 50 long and
				// the circles have radius 5.
				int timer = v.animTimers[AppVars.ANIM_TIMER_MENU_ROTATION];
				float size = Math.min(Math.max(timer, 0) / 60f, 1);
				double angle = Math.toRadians(timer);
				float dx = (float)Math.sin(angle) * 50 * size;
				float dy = (float)Math.cos(angle) * 50 * size;
				drawLine(centerX + dx, centerY - dy, centerX - dx, centerY + dy, colors[7]);
				drawCircle(centerX + dx, centerY - dy, 10 * size, gold);
				drawCircle(centerX - dx, centerY + dy, 10 * size, gold);
			}
			if(v.state == 0) {
				drawText("Tap to play", centerX, v.height * 0.75f, white);
				drawText("Best: " + v.highScore, centerX, v.height * 0.75f + 80, white);
			}
			if(v.state == 1) {
				drawLine(0, v.topBarSize, v.width, v.topBarSize, white);
				drawText("Score: " + v.score, v.width / 4, v.topBarSize * 0.7f, white);
				drawText("Level " + v.level, v.width * 3 / 4, v.topBarSize * 0.7f, white);
				v.thePlayer.draw(c);
			}
			if(v.state == 1 || v.state == 2) {
				for(Entity e:v.entities)
					e.draw(c);
			}
			if(v.state == 1 && v.animTimers[AppVars.ANIM_TIMER_LEVEL_UP] >= 0)
				drawText("Level " + v.level, centerX, centerY, white);
			if(v.state == 1 && v.tutorialState >= 0)
				drawText(HINTS[v.tutorialState], centerX, v.topBarSize + 80, white);
			// The results and the share button wait until the falling parts are done; the button
			// is drawn in colors[1], which is blue.
			if(v.state == 2 && v.gameOverParts == 0) {
				drawText("Game over", centerX, v.height * 0.3f, white);
				drawText("Score: " + v.score, centerX, v.height * 0.3f + 80, white);
				drawText("Best: " + v.highScore, centerX, v.height * 0.3f + 160, white);
				c.drawRect(v.shareButtonX, v.shareButtonY, v.shareButtonX + SHARE_BUTTON_WIDTH, v.shareButtonY + v.shareButtonHeight, colors[1]);
				drawText("Share", centerX, v.shareButtonY + v.shareButtonHeight * 0.7f, white);
			}
			c.restore();
		}

		public void drawLine(float x1, float y1, float x2, float y2, Paint p) {
			canvas.drawLine(x1, y1, x2, y2, p);
		}

		public void drawCircle(float x, float y, float r, Paint p) {
			canvas.drawCircle(x, y, r, p);
		}

		public void drawText(String text, float x, float y, Paint p) {
			canvas.drawText(text, x, y, p);
		}

		public void setAchievementProgress(String id, float percent) {
			// GamesService keeps only the highest percent reported for each id, so a lower value
			// changes nothing.
			GamesService.setProgress(id, percent);
		}

		/**
		 * highScore, shakeFactor and the finger are not saved. The Player and the entity list go
		 * in as Serializable objects.
		 */
		public synchronized void saveState(Bundle b) {
			AppVars v = appVars;
			b.putInt("state", v.state);
			b.putInt("score", v.score);
			b.putInt("level", v.level);
			b.putFloat("lineChance", v.lineChance);
			b.putInt("tutorialState", v.tutorialState);
			b.putInt("gameOverParts", v.gameOverParts);
			b.putInt("timeSinceLastPoint", v.timeSinceLastPoint);
			b.putIntArray("animTimers", v.animTimers);
			b.putSerializable("thePlayer", v.thePlayer);
			b.putSerializable("entities", v.entities);
		}

		@SuppressWarnings("unchecked")
		public synchronized void restoreState(Bundle b) {
			AppVars v = appVars;
			v.state = b.getInt("state");
			v.score = b.getInt("score");
			v.level = b.getInt("level");
			v.lineChance = b.getFloat("lineChance");
			v.tutorialState = b.getInt("tutorialState");
			v.gameOverParts = b.getInt("gameOverParts");
			v.timeSinceLastPoint = b.getInt("timeSinceLastPoint");
			v.animTimers = b.getIntArray("animTimers");
			v.thePlayer = (Player)b.getSerializable("thePlayer");
			v.entities = (ArrayList<Entity>)b.getSerializable("entities");
			// Restored objects act and draw through their thread, so each is pointed at this one,
			// since the thread that saved them no longer drives the game.
			if(v.thePlayer != null)
				v.thePlayer.thread = this;
			for(Entity e:v.entities)
				e.setThread(this);
		}
	}
}
