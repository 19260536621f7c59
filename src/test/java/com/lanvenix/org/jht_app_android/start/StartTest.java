package com.lanvenix.org.jht_app_android.start;

import static org.junit.Assert.assertNotNull;

import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void homeShows() throws Exception {
		MainJhtActivity_ main = startApp();
		assertNotNull(main);
	}
}
