/*
 * Starts the app at its launcher and walks the first screen's visible views, printing every
 * non-empty text in brackets and requiring 我的订单 among them.
 */
package com.lanvenix.org.jht_app_android;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;

import org.junit.Test;

/**
 * The start (README): the backend replacement comes up, then the app's launcher under Robolectric;
 * prints what the first screen shows.
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		MainJhtActivity_ main = startApp();
		StringBuilder shown = new StringBuilder();
		collect(main.getWindow().getDecorView(), shown);
		System.out.println("[app] " + main.getClass().getSimpleName() + " shows:" + shown);
		assertTrue(shown.toString().contains("我的订单"));
	}

	/**
	 * Depth-first and in child order; an invisible view cuts off its whole subtree, so hidden rows
	 * add nothing.
	 */
	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
