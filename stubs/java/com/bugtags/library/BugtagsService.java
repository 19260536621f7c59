/*
 * Stand-in for the crash-reporting SDK's background service (not served by any registry): start
 * type 100 downloads the signed-in tester's avatar from "url" into the cache folder.
 */
package com.bugtags.library;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BugtagsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null && intent.getIntExtra("start_type", 0) == 100) {
			final String url = intent.getStringExtra("url");
			final File file = new File(getCacheDir(), "btg_avatar");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream in = new URL(url).openStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						out.close();
						in.close();
					} catch (Exception e) {
						file.delete();
					}
					stopSelf(startId);
				}
			}).start();
		} else {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
