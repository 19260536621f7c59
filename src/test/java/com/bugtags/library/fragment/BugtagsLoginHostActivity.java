/*
 * Adds an instance of d into the activity's content view when the activity is created for the
 * first time.
 */
package com.bugtags.library.fragment;

import android.app.Activity;
import android.os.Bundle;

/** The host's part, as in the README: an activity that adds the tester sign-in fragment. */
public class BugtagsLoginHostActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment itself, so adding again
		// would put a second instance on screen.
		if (savedInstanceState == null) {
			// commitNow applies the transaction before onCreate returns instead of queueing it.
			getFragmentManager().beginTransaction().add(android.R.id.content, new d()).commitNow();
		}
	}
}
