/*
 * The player's shape: points relative to pos, connections as {indexA, indexB, value} where the
 * value picks the line colour and a connection is removed when it reaches 0, and the indices of
 * zombified points. update applies velocity with 0.95 damping and pushes the shape back within 20
 * pixels of any screen edge. Every 300 ticks each zombified point lowers its connections by one,
 * removing those at 0 and zombifying the far point. Points 0 and 1 are the gold starting points;
 * infecting one starts the DefyDeath0 count.
 */
package monster860.ktgt;

import android.graphics.Canvas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class Player implements Serializable {
	
	
	private static final int START_POINTS_X = 200;
	private static final long serialVersionUID = 1L;
	public Vector2 pos = new Vector2();
	public Vector2 vel = new Vector2(0,0);
	public ArrayList<Vector2> points = new ArrayList<Vector2>();
	public ArrayList<Integer> zombificated = new ArrayList<Integer>();
	public ArrayList<int[]> connections = new ArrayList<int[]>();
	int zombifTick = 0;
	int zombielessTicks = 0;
	int infectedGoldPointTimer = 0;
	boolean infectedGoldPoint = false;
	boolean hitByLine = false;
	public transient TheView.TheThread thread;
	
	public Player(TheView.TheThread theThread) {
		thread = theThread;
		points.add(new Vector2(START_POINTS_X,-50));
		points.add(new Vector2(START_POINTS_X,50));
		connections.add(new int[]{0,1,7});
	}
	
	public void update() {
		// Movement is frozen during part of the movement tutorial
		if(!(
			thread.appVars.tutorialState == 4 &&
			thread.appVars.animTimers[AppVars.ANIM_TIMER_TUTORIAL] >= 400 &&
			thread.appVars.animTimers[AppVars.ANIM_TIMER_TUTORIAL] <= 460
			)) {
			pos.x +=vel.x;
			pos.y +=vel.y;
		}
		vel.x*=0.95f;
		vel.y*=0.95f;
		
		if(zombificated.size()==0) {
			zombielessTicks++;
		} else zombielessTicks = 0;
		zombifTick++;
		if(zombifTick>=300) {
			zombifTick=0;
			// New infections go into a separate set because zombificated is being iterated; they
			// start spreading next round and are added once even if reached by several
			// connections.
			HashSet<Integer> newZombif = new HashSet<Integer>();
			for(int zombif:zombificated) {
				Iterator<int[]> connections = this.connections.iterator();
				while(connections.hasNext()) {
					int[] connection = connections.next();
					if(connection[0] == zombif) {
						connection[2]--;
						if(connection[2] == 0) {
							if(!zombificated.contains(connection[1])) {
								newZombif.add(connection[1]);
								if(connection[1] < 2) {
									infectedGoldPoint = true;
								}
							}
							connections.remove();
							thread.checkDisconnections = true;
						}
					} if(connection[1] == zombif) {
						connection[2]--;
						if(connection[2] == 0) {
							if(!zombificated.contains(connection[0])) {
								newZombif.add(connection[0]);
								if(connection[0] < 2) {
									infectedGoldPoint = true;
								}
							}
							connections.remove();
							thread.checkDisconnections = true;
						}
					}
				}
			}
			zombificated.addAll(newZombif);
		}
		if(infectedGoldPoint) infectedGoldPointTimer++;
		// Counts updates since a gold point was infected; after 5400 the achievement is reported
		// on every update.
		if(infectedGoldPointTimer>5400) {
			thread.setAchievementProgress("DefyDeath0", 100);
		}
		if(pos.x<=20) vel.x+=10; 
		if(pos.y<=20) vel.y+=10; 
		if(pos.x>=thread.appVars.width-20) vel.x-=10; 
		if(pos.y>=thread.appVars.height-20) vel.y-=10; 
	}

	public void draw(Canvas c) {
		for(int i = 0; i < connections.size(); i++) {
			thread.drawLine(
					points.get(connections.get(i)[0]).x+pos.x, 
					points.get(connections.get(i)[0]).y+pos.y, 
					points.get(connections.get(i)[1]).x+pos.x, 
					points.get(connections.get(i)[1]).y+pos.y, 
					thread.colors[connections.get(i)[2]]
							);
			
		}
		for(int i = 0; i < points.size(); i++){
			thread.drawCircle(points.get(i).x+pos.x, points.get(i).y+pos.y, 10, 
					(zombifTick&32)!=0?
					zombificated.contains(i)?thread.colors[12]:i<2?thread.gold:thread.white:
					i<2?thread.gold:zombificated.contains(i)?thread.colors[12]:thread.white
							);
		}
	}

	/**
	 * Drops connections touching i and shifts higher indices down so they keep naming the same
	 * points; removing point 2 turns {1,3,7} into {1,2,7}. Zombified entries equal to i are
	 * removed and larger ones lowered by one.
	 */
	public void removePoint(int i) {
		points.remove(i);
		Iterator<int[]> iter = connections.iterator();
		while(iter.hasNext()) {
			int[] connection = iter.next();
			if(connection[0] == i || connection[1] == i)
				iter.remove();
			if(connection[1] > i)
				connection[1]--;
			if(connection[0] > i)
				connection[0]--;
		}
		ArrayList<Integer> subtractions = new ArrayList<Integer>();
		Iterator<Integer> iterzombif = zombificated.iterator();
		while(iterzombif.hasNext()) {
			int zombif = iterzombif.next();
			if(zombif == i)
				iterzombif.remove();
		}
		iterzombif = zombificated.iterator();
		while(iterzombif.hasNext()) {
			int zombif = iterzombif.next();
			if(zombif >= i)
				subtractions.add(zombificated.indexOf(zombif));
		}
		for(int sub:subtractions) {
			zombificated.set(sub, zombificated.get(sub)-1);
		}
	}

	public float getMass() {
		// The two-point starting shape weighs 1.0; hits push by 0.75/mass, so larger shapes move
		// less.
		return 0.6f+(points.size()*0.2f);
	}

}
