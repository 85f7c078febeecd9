/*
 * A detached piece of the shape that falls under gravity, drawn from its own points and
 * connections offset by pos. Each update adds 0.3 to vertical velocity and returns true once the
 * piece is below twice the screen height; a game-over piece decrements appVars.gameOverParts at
 * that moment. thread is transient, so after deserialisation setThread has to run before update or
 * draw.
 */
package monster860.ktgt;

import android.graphics.Canvas;

import java.util.ArrayList;

public class EntityFallenParts implements Entity {

	private static final long serialVersionUID = 1L;
	public Vector2 pos = new Vector2();
	public Vector2 vel = new Vector2();
	public boolean isGameOverPart = false;
	public ArrayList<Vector2> points = new ArrayList<Vector2>();
	public ArrayList<Integer> zombificated = new ArrayList<Integer>();
	public ArrayList<int[]> connections = new ArrayList<int[]>();
	public transient TheView.TheThread thread;
	

	public EntityFallenParts(TheView.TheThread thread) {
		this.thread = thread;
	}
	
	public boolean update() {
		vel.y+= 0.3;
		pos.x+=vel.x;
		pos.y += vel.y;
		
		if(pos.y > thread.appVars.height*2) {
			if(isGameOverPart)
				thread.appVars.gameOverParts--;
			return true;
		}
		return false;
	}

	@Override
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
			// A point that is both the gold first point of a game-over part and zombified blinks,
			// showing colors[12] while bit 32 of the player's zombifTick is set and gold
			// otherwise.
			thread.drawCircle(points.get(i).x+pos.x, points.get(i).y+pos.y, 10, 
					(thread.appVars.thePlayer.zombifTick&32)!=0?
					zombificated.contains(i)?thread.colors[12]:i<(isGameOverPart?1:0)?thread.gold:thread.white:
					i<(isGameOverPart?1:0)?thread.gold:zombificated.contains(i)?thread.colors[12]:thread.white);
		}
	}

	@Override
	public void setThread(TheView.TheThread theThread) {
		thread = theThread;
		
	}

}
