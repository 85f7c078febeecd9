/*
 * Floating text that rises one pixel every 6 updates and fades from full alpha to transparent,
 * finishing on its 121st update.
 */
package monster860.ktgt;

import android.graphics.Canvas;

public class EntityToast implements Entity {
	
	private static final long serialVersionUID = 1L;
	
	public int timer;
	public Vector2 pos;
	public transient TheView.TheThread thread;
	public String text;
	

	public EntityToast(Vector2 pos, TheView.TheThread thread, String text) {
		this.pos = pos;
		this.thread = thread;
		this.text = text;
	}
	
	@Override
	public boolean update() {
		return ++timer>120;
	}

	@Override
	public void draw(Canvas c) {
		// toastFont belongs to the thread and every toast draws with it, so the alpha is set right
		// before each draw.
		thread.toastFont.setAlpha(255-(int)(timer/120f*255f));
		thread.drawText(text, pos.x, pos.y-timer/6, thread.toastFont);
		
	}
	
	public void setThread(TheView.TheThread theThread) {
		thread = theThread;
	}

}
