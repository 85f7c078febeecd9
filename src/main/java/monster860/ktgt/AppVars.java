/*
 * Shared mutable game state that the entities and the player reach through the thread's appVars:
 * level, score, screen size, the player, the live and pending entity lists, and the animation
 * timers. The constructor sets every animation timer to -1 and sizes inGameTimers to match,
 * marking only the tutorial slot true.
 */
package monster860.ktgt;

import java.util.ArrayList;

public class AppVars {
	
	public static final int ANIM_TIMER_MENU_ROTATION = 0;
	public static final int ANIM_TIMER_STARTUP = 0;
	public static final int ANIM_TIMER_LEVEL_UP = 1;
	public static final int ANIM_TIMER_TUTORIAL = 2;
	public static final boolean IS_AMAZON_APP = false;
	
	
	public float lineChance = 0.03f;
	public int gameOverParts = -1;
	public int level = 0;
	public int state = 3;
	public int decrashTimer = 0;
	public boolean isReadyForStartup = false; 
	
	// One timer per animation, so each can run independently
	public int[] animTimers = new int[3];
	
	public int score = 0;
	public int highScore = 0;
	
	public float width = 1920f;
	public float topBarSize = 100;
	public float height;
	
	public Player thePlayer;
	
	public int tutorialState = -1;
	
	public int timeSinceLastPoint;
	public int adTimer = 0;
	
	public ArrayList<Entity> entities = new ArrayList<Entity>();
	/**
	 * Entities created inside another entity's update, such as the hit toasts from EntityLine, are
	 * queued here instead of in entities.
	 */
	public ArrayList<Entity> pendingEntities = new ArrayList<Entity>();
	public boolean[] inGameTimers;
	
	public float scaleFac;
	public float shareButtonX;
	public float shareButtonY;
	public float shakeFactor;
	public float shareButtonHeight;
	
	public AppVars() {
		for(int i = 0; i < animTimers.length; i++)
			animTimers[i] = -1;
		inGameTimers = new boolean[animTimers.length];
		inGameTimers[ANIM_TIMER_TUTORIAL] = true;
	}
	
	
	
}
