/*
 * Checks for and installs a newer APK. checkUpdate parses latest_version, compares it with
 * getVersionCode and shows the dialog. The dialog's accept button starts download, which runs save
 * on a new thread and posts back to the main looper to call install or show a failure toast.
 * checkUpdate skips the dialog when the activity is finishing.
 */
package com.lanvenix.org.jht_app_android.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Self-update of the app. The server's answer to update_version (latest_version, url, size, must)
 * is compared with the app's versionCode; when the server has a newer version, a dialog offers it,
 * and on consent the APK at url is downloaded and handed to the package installer.
 */
public class UpdateManager {

	private final Activity activity;
	/**
	 * The server's answer as given; it is only read here.
	 */
	private final Map<String, String> info;

	/**
	 * @param info the keys latest_version (a versionCode), url (the APK), size (shown as it is) and
	 *             must ("1" when the update cannot be put off)
	 */
	public UpdateManager(Activity activity, Map<String, String> info) {
		this.activity = activity;
		this.info = info;
	}

	/**
	 * The app's versionCode, or 0 when it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Shows the update dialog when latest_version is greater than the app's versionCode. With no
	 * newer version, or a version that is not a number, nothing is shown.
	 */
	public void checkUpdate() {
		int latest;
		try {
			// String.valueOf turns a missing key into "null", which fails to parse and ends the
			// check quietly; " 12 " parses as 12 after trimming.
			latest = Integer.parseInt(String.valueOf(info.get("latest_version")).trim());
		} catch (NumberFormatException e) {
			return;
		}
		// latest_version "15" against versionCode 14 shows the dialog; an unreadable versionCode
		// is 0, so any positive latest_version offers the update.
		if (latest > getVersionCode(activity) && !activity.isFinishing()) {
			showUpdateDialog();
		}
	}

	private void showUpdateDialog() {
		// Only the exact text "1" makes the update required; "true" or a missing key do not.
		boolean must = "1".equals(info.get("must"));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("发现新版本");
		String message = "有新版本可以更新";
		if (info.get("size") != null && info.get("size").length() > 0) {
			message += "，大小：" + info.get("size");
		}
		if (must) {
			message += "。此版本必须更新后才能继续使用";
		}
		builder.setMessage(message);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes when the button is pressed, so the download continues with no
				// dialog shown.
				download(info.get("url"));
			}
		});
		// A required update can only be accepted.
		if (must) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("以后再说", null);
		}
		builder.create().show();
	}

	/**
	 * Downloads url on a worker thread into the app's cache and then opens it with the package
	 * installer. A failed download only shows a toast.
	 */
	private void download(final String url) {
		Toast.makeText(activity, "正在下载新版本...", Toast.LENGTH_SHORT).show();
		// The application context and a main-looper handler are captured so that the result can be
		// shown from the worker thread's post.
		final Context context = activity.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because save blocks on the network and the disk.
				final File apk = save(context, url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (apk == null) {
							Toast.makeText(context, "下载失败,请稍后再试", Toast.LENGTH_SHORT).show();
						} else {
							install(apk);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Writes the body of url to a file; null when the download failed or was empty.
	 */
	private static File save(Context context, String url) {
		// The external cache is preferred, with the internal cache when there is none; each
		// download overwrites the same file name.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File apk = new File(dir, "jht_update.apk");
		try {
			// getFile reads the whole answer with HttpURLConnection; it is empty unless the
			// status was 200.
			InputStream in = new ParseXmlService().getFile(url);
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[4096];
			int count;
			long total = 0;
			try {
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
				}
			} finally {
				// The finally block closes both streams even when a read or write throws; the
				// outer catch then leads to the partial file being deleted.
				out.close();
				in.close();
			}
			// An empty body, which getFile gives for a status other than 200, is not an APK, so it
			// falls through to delete and return null.
			if (total > 0) {
				return apk;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		apk.delete();
		return null;
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the installer is started from the application context, not
		// from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			// No installer, or the system refuses a file address (Android 7 and later need a
			// content provider, which the app does not declare).
			Toast.makeText(activity.getApplicationContext(), "下载完成，请手动安装：" + apk.getPath(),
					Toast.LENGTH_LONG).show();
		}
	}
}
