/*
 * A free point that drifts left 10 pixels per update and joins the player's shape when it comes
 * near. If at least two player points are within 100 pixels and none is too close, it is appended
 * as a player point linked with value 7 to each point within 100 pixels, and update returns true.
 * It then walks the connection graph breadth-first from player point 1 and reports TheChain0 when
 * it counts five or more connections. EntityStrayZombiePoint reuses this update but skips the
 * drift and the exit past x = -10.
 */
package monster860.ktgt;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;

public class EntityStrayPoint implements Entity {
	private static final long serialVersionUID = 1L;
	Vector2 pos;
	transient TheView.TheThread thread;
	public EntityStrayPoint(TheView.TheThread thread, Vector2 pos) {
		this.thread = thread;
		this.pos = pos;
	}
	
	@Override
	public boolean update() {
		if(!(this instanceof EntityStrayZombiePoint))
			pos.x -= 10;
		int amountClose = 0;
		Player p = thread.appVars.thePlayer;
		boolean isTooClose = false;
		Iterator<Vector2> vec = p.points.iterator();
		while(vec.hasNext()) {
			Vector2 point = vec.next();
			// Squared distances: under 100 pixels counts as close, under about 22 (22 squared is about 500)
			// stops attaching.
			if ((((point.x + p.pos.x) - pos.x) * ((point.x + p.pos.x) - pos.x) + 
			  ((point.y + p.pos.y) - pos.y) * ((point.y + p.pos.y) - pos.y)) < 10000) {
			  amountClose++;
			}
			if ((((point.x + p.pos.x) - pos.x) * ((point.x + p.pos.x) - pos.x) + 
					  ((point.y + p.pos.y) - pos.y) * ((point.y + p.pos.y) - pos.y)) < 500) {
				isTooClose = true;
				break;
			}	
		}
		if(amountClose >= 2 && !isTooClose) {
			int idNum = p.points.size();
			// Stored relative to the player's pos, like every player point, since drawing adds pos
			// back.
			p.points.add(new Vector2(pos.x-p.pos.x,pos.y-p.pos.y));
			int idCheckNum = 0;
			vec = p.points.iterator();
			while(vec.hasNext()) {
				Vector2 point = vec.next();
				if ((((point.x + p.pos.x) - pos.x) * ((point.x + p.pos.x) - pos.x) + 
						  ((point.y + p.pos.y) - pos.y) * ((point.y + p.pos.y) - pos.y)) < 10000) {
					// The new point is already in the list at distance 0, so it is also paired
					// with itself.
					p.connections.add(new int[]{idNum, idCheckNum, 7});
				}
				idCheckNum++;
			}
			thread.appVars.shakeFactor+=5;
			ArrayList<Vector2> checkedPoints = new ArrayList<Vector2>();
			ArrayList<Vector2> pointsToCheck = new ArrayList<Vector2>();
			ArrayList<Vector2> newPointsToCheck = new ArrayList<Vector2>();
			pointsToCheck.add(thread.appVars.thePlayer.points.get(1));
			int amountOfConnections = 0;
			while(!pointsToCheck.isEmpty()) {
				checkedPoints.addAll(pointsToCheck);
				for(Vector2 pointToCheck:pointsToCheck) {
					for(int[] connection:thread.appVars.thePlayer.connections) {
						if(connection[0] == thread.appVars.thePlayer.points.indexOf(pointToCheck)) {
							if(connection[1] != 0) {
								amountOfConnections++;
								if(!checkedPoints.contains(thread.appVars.thePlayer.points.get(connection[1])))
									newPointsToCheck.add(thread.appVars.thePlayer.points.get(connection[1]));
							} else break;
						}
						if(connection[1] == thread.appVars.thePlayer.points.indexOf(pointToCheck)) {
							if(connection[0] != 0) {
								amountOfConnections++;
								if(!checkedPoints.contains(thread.appVars.thePlayer.points.get(connection[0])))
									newPointsToCheck.add(thread.appVars.thePlayer.points.get(connection[0]));
							} else break;
						}
					}
				}
				pointsToCheck.clear();
				// Swapping reuses the cleared list as the next frontier; checkedPoints stops
				// visited points from being queued again, so the loop ends once no new points are
				// reached.
				ArrayList<Vector2> temp = pointsToCheck;
				pointsToCheck = newPointsToCheck;
				newPointsToCheck = temp;
			}
			if(amountOfConnections>=5) {
				thread.setAchievementProgress("TheChain0", 100f);
			}
			return true;
		}
		
		return pos.x < -10 && !(this instanceof EntityStrayZombiePoint);
	}
	@Override
	public void draw(Canvas c) {
		thread.drawCircle(pos.x, pos.y, 10, thread.white);
	}
	@Override
	public void setThread(TheView.TheThread theThread) {
		thread = theThread;
	}

}
