/*
 * A coloured segment that travels back along its angle toward the player and cuts the player's
 * connections. The constructor picks the angle by level (0 below level 2, within ±37.5° at level
 * 2, within ±75° above), spawns 0.75 screen widths out along that angle from spawnPoint, and sets
 * the speed. Each update moves it, tests its 50-pixel length against every player connection, and
 * on the first hit changes that connection's value, pushes the player, queues a toast and returns
 * true.
 */
package monster860.ktgt;

import android.graphics.Canvas;

import java.util.Iterator;

public class EntityLine implements Entity {
	private static final long serialVersionUID = 1L;
	transient TheView.TheThread thread;
	Vector2 pos;
	double cos;
	double sin;
	int color;
	float speed;
	float angle;
	
	public EntityLine(TheView.TheThread thread, Vector2 spawnPoint, int color) {
		angle = thread.appVars.level == 2 ? (float)(Math.random()-0.5)*75 
				: thread.appVars.level < 2 ? 0 : (float)(Math.random()-0.5)*150;
		sin = Math.sin(Math.toRadians(angle));
		cos = Math.cos(Math.toRadians(angle));
		this.thread = thread;
		this.pos = new Vector2(
				(float)(spawnPoint.x+(cos*thread.appVars.width*0.75f)),
				(float)(spawnPoint.y+(sin*thread.appVars.width*0.75f))
					);
		this.color = color;
		// Level 0 gives 4+2 = 6; other levels pick a value in [2, level+10). Dividing by |sin|+1
		// slows angled lines, e.g. at 30° the speed is halved by 1.5.
		speed = (((thread.appVars.level==0)?4:(float)Math.random()*(thread.appVars.level+8))+2);
		speed/=(Math.abs(sin)+1);
	}
	
	@Override
	public boolean update() {
		pos.x-=speed*cos;
		pos.y-=speed*sin;
		Player p = thread.appVars.thePlayer;
		Iterator<int[]> connections = p.connections.iterator();
		while(connections.hasNext()) {
			int[] connection = connections.next();
			Vector2 upperPoint = p.points.get(connection[0]).y<p.points.get(connection[1]).y?p.points.get(connection[0]):p.points.get(connection[1]);
			Vector2 lowerPoint = p.points.get(connection[0]).y<p.points.get(connection[1]).y?p.points.get(connection[1]):p.points.get(connection[0]);
			
			upperPoint = new Vector2(upperPoint.x+p.pos.x, upperPoint.y+p.pos.y);
			lowerPoint = new Vector2(lowerPoint.x+p.pos.x, lowerPoint.y+p.pos.y);
			if(!MathHelper.doesIntersect(upperPoint, lowerPoint, 
					pos, 
					new Vector2((float)(pos.x+50*cos), (float)(pos.y+50*sin)))
								) continue;
			p.hitByLine = true;
			int oldColor = connection[2];
			// Clears the line's colour bits: a connection of 7 (111) hit by colour 2 (010) becomes
			// 7 & 5 = 5 (101). If no bit changed, the next branch subtracts one instead, so every
			// hit lowers the value; at 0 the connection is removed.
			connection[2] = connection[2]&(7-color);
			thread.appVars.shakeFactor+=5;
			thread.appVars.thePlayer.vel.x -= ((0.75f)/thread.appVars.thePlayer.getMass())*speed;
			boolean isSubtract = false;
			if(connection[2] == oldColor) {
				isSubtract = true;
				connection[2]--;
			}
			
			if(connection[2] == 0) {
				connections.remove();
				thread.appVars.shakeFactor+=20;
				thread.checkDisconnections = true;
			}
			if(isSubtract)
				thread.appVars.pendingEntities.add(
						new EntityToast(
								new Vector2(pos.x, pos.y), 
								thread, 
								oldColor+" - 1 = "+connection[2]
										)
									);
			else {
				thread.appVars.pendingEntities.add(
						new EntityToast(
								new Vector2(pos.x, pos.y), 
								thread, 
								binaryRepr(oldColor)+" & !"+binaryRepr(color)+" = "+binaryRepr(connection[2])
										)
									);
			}
			return true; 
		}
		return pos.x < -50;
	}
	
	public String binaryRepr(int color) {
		// Three-digit binary of the low three bits, e.g. 5 gives "101".
		return ""+((color&4)==0?"0":"1")+((color&2)==0?"0":"1")+((color&1)==0?"0":"1");
	}

	@Override
	public void draw(Canvas c) {
		thread.drawLine(pos.x, pos.y, (float)(pos.x+cos*50), (float)(pos.y+sin*50), thread.colors[8+color]);
	}

	@Override
	public void setThread(TheView.TheThread theThread) {
		thread = theThread;
	}

}
