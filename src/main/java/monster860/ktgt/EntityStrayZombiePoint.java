/*
 * A stray point that homes in on a spot 200 pixels right of the player's pos, accelerating 0.6 per
 * update along the unit direction to it, while tracking how far it has circled the player. It is
 * dropped once more than 1000 pixels from that spot and over 20 pixels off-screen; otherwise
 * EntityStrayPoint.update decides, and if that attaches it the new point is marked zombified and
 * the player gains 0.75/mass of this point's velocity.
 */
package monster860.ktgt;

import android.graphics.Canvas;

public class EntityStrayZombiePoint extends EntityStrayPoint {
	private static final long serialVersionUID = 1L;
	Vector2 vel = new Vector2(-5, 0);
	float prevOrbit;
	float orbit;
	float relOrbit;

	public EntityStrayZombiePoint(TheView.TheThread thread, Vector2 pos) {
		super(thread, pos);
		prevOrbit = (float) Math.toDegrees(Math.atan2(
				pos.y-thread.appVars.thePlayer.pos.y, 
				thread.appVars.thePlayer.pos.x-pos.x))+180;
	}
	
	public boolean update() {
		pos.x += vel.x;
		pos.y += vel.y;
		Vector2 tweakedPlayerPos = new Vector2(thread.appVars.thePlayer.pos.x+200, thread.appVars.thePlayer.pos.y);
		Vector2 towardPlayer = new Vector2(tweakedPlayerPos.x-pos.x, tweakedPlayerPos.y-pos.y);
		float hypot = (float)Math.sqrt(towardPlayer.x*towardPlayer.x+towardPlayer.y*towardPlayer.y);
		boolean ret = false;
		if(hypot > 1000 && (pos.x < -20 || pos.y < -20 || pos.x > thread.appVars.width+20 || pos.y > thread.appVars.height+20))
			return true;
		towardPlayer.x/=hypot;
		towardPlayer.y/=hypot;
		towardPlayer.x*=0.6f;
		towardPlayer.y*=0.6f;
		vel.x+=towardPlayer.x;
		vel.y+=towardPlayer.y;
		
		orbit = (float)Math.toDegrees(Math.atan2(
				pos.y-thread.appVars.thePlayer.pos.y, 
				thread.appVars.thePlayer.pos.x-pos.x))+180;
		// Unwraps the angle across the 0/360 seam: from prevOrbit 350 to orbit 10, relOrbit grows
		// by 10-(350-360) = 20 instead of falling by 340. Five full turns either way report
		// Orbit0.
		if(orbit < 90 && prevOrbit>270) {
			relOrbit+=orbit-(prevOrbit-360);
		} else {
			if(prevOrbit <90 && orbit>270) {
				relOrbit+=(orbit-360-prevOrbit);
			} else {
				relOrbit+=(orbit-prevOrbit);
			}
		}
		if(Math.abs(relOrbit)>5*360) {
			thread.setAchievementProgress("Orbit0",100f);
		}
		prevOrbit = orbit;
		int sizeBefore = thread.appVars.thePlayer.points.size();
		if(ret = super.update()) {
			if(sizeBefore != thread.appVars.thePlayer.points.size()) {
				thread.appVars.thePlayer.zombificated.add(thread.appVars.thePlayer.points.size()-1);
				thread.appVars.thePlayer.vel.x += ((0.75f)/thread.appVars.thePlayer.getMass())*vel.x;
				thread.appVars.thePlayer.vel.y += ((0.75f)/thread.appVars.thePlayer.getMass())*vel.y;
			}
		}
		return ret;
	}
	
	public void draw(Canvas c) {
		thread.colors[12].setAntiAlias(true);
		thread.drawCircle(pos.x, pos.y, 10, thread.colors[12]);
		thread.colors[12].setAntiAlias(false);
	}

}
