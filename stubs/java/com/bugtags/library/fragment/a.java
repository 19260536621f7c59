/*
 * Stand-in for the crash-reporting SDK's base fragment (not served by any registry): inflates the
 * layout the subclass names and hands it the root; only what fragment d calls.
 */
package com.bugtags.library.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class a extends Fragment {

	protected abstract int a();

	protected abstract void a(ViewGroup view, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		com.bugtags.library.utils.d.a = c().getApplicationContext();
		ViewGroup root = (ViewGroup) inflater.inflate(a(), container, false);
		a(root, savedInstanceState);
		return root;
	}

	/** Called when the screen comes to the front. */
	void f() {
		com.bugtags.library.utils.j.c("fragment", getClass().getSimpleName() + " shown");
	}

	/** Called when the screen leaves the front. */
	void g() {
		com.bugtags.library.utils.j.c("fragment", getClass().getSimpleName() + " hidden");
	}

	Activity c() {
		return getActivity();
	}
}
