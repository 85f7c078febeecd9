/*
 * Per-frame game object; update returns true once it is finished.
 */
package monster860.ktgt;

import android.graphics.Canvas;

import java.io.Serializable;

public interface Entity extends Serializable {
	public boolean update();
	public void draw(Canvas c);
	public void setThread(TheView.TheThread t);
}
