/*
 * Service that downloads an update package on a background thread and saves it to external
 * storage. It posts its progress as a single replaceable notification, then offers installation by
 * tap or reports failure, and stops itself. downloadUrl must be set before the service is started,
 * because onStartCommand reads it once and hands it to the thread.
 */
package org.obnotra.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.obnotra.AppConfig;
import org.obnotra.generic.R;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads the new package from downloadUrl into AppConfig.AppDownloadFolder as AppName + ".apk",
 * reporting the progress in a notification; when it is done, tapping the notification installs it.
 */
public class UpdateService extends Service {

	private static final Logger LOGGER = LoggerFactory.getLogger("UpdateService");

	/**
	 * Shared by every progress, completion and failure notice, so each call replaces the previous
	 * notice instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1001;
	private static final String CHANNEL_ID = "update";

	/** Set by UpdateGlobal before startService. */
	public static String downloadUrl;

	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. notify builds with CHANNEL_ID on those versions, so the
		// channel must exist before download posts anything.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.update), NotificationManager.IMPORTANCE_LOW));
		}
		// Copied before the thread starts, so a later change to downloadUrl does not affect this
		// download.
		final String url = downloadUrl;
		new Thread() {
			@Override
			public void run() {
				download(url);
			}
		}.start();
		// If the process is killed, the service is not restarted, and the download does not
		// resume.
		return START_NOT_STICKY;
	}

	private void download(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.AppDownloadFolder);
		dir.mkdirs();
		File apk = new File(dir, AppConfig.AppName + ".apk");
		notify("正在下载：0%", 0, null);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			try {
				// getContentLength gives -1 when the size is unknown; then no percentage updates
				// appear until the final notice.
				int total = connection.getContentLength();
				try (InputStream in = connection.getInputStream();
						FileOutputStream out = new FileOutputStream(apk)) {
					byte[] buf = new byte[1024];
					int done = 0;
					int percent = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
						// The notification is renewed only when the whole percentage changes.
						if (total > 0 && done * 100L / total > percent) {
							// The long multiply avoids int overflow on large files; e.g. 5,000,000
							// of 20,000,000 bytes gives 25.
							percent = (int) (done * 100L / total);
							notify("正在下载：" + percent + "%", percent, null);
						}
					}
				}
			} finally {
				// Runs after success or an exception, so the connection is released before either
				// final notice.
				connection.disconnect();
			}
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notify("下载完成，点击安装", 100, PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_IMMUTABLE));
		} catch (Exception e) {
			LOGGER.error("Download of {} failed", url, e);
			// Removes a partial file so that a truncated package is not left to install.
			apk.delete();
			notify("下载失败", 0, null);
		}
		// Reached on success and on failure, so the service ends after its one download.
		stopSelf();
	}

	@SuppressWarnings("deprecation")
	private void notify(String text, int percent, PendingIntent onTap) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.app_name)).setContentText(text)
				.setProgress(100, percent, false).setAutoCancel(true);
		// Only the completion notice passes an intent; progress and failure notices do nothing
		// when tapped.
		if (onTap != null) {
			builder.setContentIntent(onTap);
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
