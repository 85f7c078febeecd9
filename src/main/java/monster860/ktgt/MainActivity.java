/*
 * Sets a TheView as the activity's content and passes the game state through the saved Bundle via
 * its thread, so a recreated activity resumes play.
 */
package monster860.ktgt;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	TheView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new TheView(this);
		setContentView(view);
		if(savedInstanceState != null)
			view.thread.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		view.thread.saveState(outState);
	}
}
