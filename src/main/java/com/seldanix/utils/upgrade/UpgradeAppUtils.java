/*
 * Decides from the cached app-init response whether to prompt for an upgrade and, once the user
 * confirms, starts DownloadApkWebActivity with the download URL. requestUpgrade converts the
 * cached version record with UpgradeInfo.convert and passes it to checkUpgrade. checkUpgrade
 * filters by platform and app name, then shows either a non-cancelable forced dialog or a
 * dismissible optional one. A nested AsyncTask can instead download the APK to external storage
 * behind a progress dialog and hand the file to the package installer.
 */
package com.seldanix.utils.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.seldanix.R;
import com.seldanix.borrower.model.CacheManager;
import com.seldanix.dto.entity.AppVersionDTOBean;
import com.seldanix.dto.response.body.AppInitResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeAppUtils {

	// 外部存储临时文件的APK命名
	private static final String APK_NAME = "com.tcsd".replaceAll("\\.", "dot")+"-Children.apk";
	
	public static boolean isForceUpgradeCancelled = false;
	/**
	 * Keeps the last optional-upgrade dialog so a later check can dismiss it before showing a new
	 * one, which stops repeated checks from stacking prompts.
	 */
	private static AlertDialog upgradeDialog;

	/**
	 * Returns true only when a dialog was shown; a missing cached response or version record
	 * yields false.
	 */
	public static boolean requestUpgrade(final Activity activity) {
		AppInitResponseBody body = CacheManager.me().getAppInitResponseBody();
		return checkUpgrade(activity, body == null ? null : body.appVersionDTO);
	}

	private static boolean checkUpgrade(final Activity activity,
										AppVersionDTOBean  appVersionDTOBean) {
		if (appVersionDTOBean == null)
			return false;
		final UpgradeInfo upgradeInfo = UpgradeInfo.convert(appVersionDTOBean);
		// 仅对android进行升级判断
		if (!UpgradeInfo.PLATFORM_ANDROID.equals(upgradeInfo.getPlatform())) {
			return false;
		}

		// 应用名称比较检查
		final String appName = activity.getString(R.string.app_name);
		if (appName == null || upgradeInfo.getAppname() == null)
			return false;
		if (!appName.equals(upgradeInfo.getAppname()))// 不同应用信息
			return false;

		// 是否强制升级
		if (upgradeInfo.getForceUpgrade() == 1) {
			// A version code of 0 also results when the server string fails to parse, so such
			// records never force an upgrade.
			if (upgradeInfo.getVersionCode() == 0)
				return false;

			// The server code is compared with the fixed value 4: versionCode 5 shows the dialog,
			// while 4 or less returns false.
			if (upgradeInfo.getVersionCode() <= 4) {
				// 服务端版本不高于本地版本 ,直接不用升级
				return false;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// Not cancelable and given only a positive button, so the back key cannot close it
				// and the only way out is starting the download.
				builder.setCancelable(false);
				builder.setPositiveButton("立即升级",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								isForceUpgradeCancelled = true;
								downloadApk(activity, upgradeInfo);
							}
						});
				builder.setTitle("版本更新提示");
				builder.setMessage("请升级到最新版，方便使用最新的功能！");
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}
		} else if (upgradeInfo.getForceUpgrade() == 0) {
			// 非强制升级,仅在服务端版本高于本地版本时提示
			if (upgradeInfo.getCheckVersionCode() == 0) {
				return false;
			}
			if (4 < upgradeInfo.getVersionCode()) {
				if (upgradeDialog != null) {
					upgradeDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setPositiveButton("立即升级",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
								downloadApk(activity, upgradeInfo);
							}
						});
				builder.setNegativeButton("暂不升级",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
							}
						});
				builder.setTitle("版本更新提示");
				builder.setMessage("请升级到最新版，方便使用最新的功能！");
				upgradeDialog = builder.create();
				upgradeDialog.show();
				return true;
			}
		}

		return false;
	}

	private static void downloadApk(Activity activity , UpgradeInfo upgradeInfo) {
		final Intent intent = new Intent(activity,
				DownloadApkWebActivity.class);

		intent.putExtra("KEY_UPGRADE_DOWNLOAD_URL",
				upgradeInfo.getUrlUpgrade());
		activity.startActivity(intent);
	}

	/**
	 * Downloads from the first execute argument, shows percent progress on a modal ProgressDialog,
	 * and installs on success. progressBar is created in onPreExecute, which AsyncTask runs first,
	 * so the later callbacks can use it.
	 */
	static class ApkDownloadUpdate extends AsyncTask<String, Integer, Boolean> {

		Activity activity;
		ProgressDialog progressBar = null;

		public ApkDownloadUpdate(Activity activity) {
			super();
			this.activity = activity;
		}

		public Activity getActivity() {
			return activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar = new ProgressDialog(getActivity());
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setMax(100);
			progressBar.setCancelable(false);
			progressBar.setCanceledOnTouchOutside(false);
			progressBar.setTitle("提示信息");
			progressBar.setMessage("正在下载中，请稍后...");
			progressBar.show();
		}

		// 不是在主线程执行的，也就是子线程
		@Override
		protected Boolean doInBackground(String... strings) {
			HttpURLConnection connection = null;
			BufferedInputStream input = null;
			OutputStream output = null;
			try {

				URL u = new URL(strings[0]);

				connection = (HttpURLConnection) u.openConnection();
				connection.setConnectTimeout(1000 * 30);
				connection.connect();

				// 建立数据输入流,读取数据
				int fileLength = connection.getContentLength();
				input = new BufferedInputStream(
						connection.getInputStream());

				File apkfile = new File(Environment.
						getExternalStorageDirectory(),APK_NAME);
				if (!apkfile.getParentFile().exists())
					apkfile.getParentFile().mkdirs();
				if (apkfile.exists()) {
					apkfile.delete();
				}
				if (!apkfile.exists())
					apkfile.createNewFile();

				output = new FileOutputStream(apkfile);

				byte data[] = new byte[1024];
				int total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
					// Multiplying by 100L keeps the arithmetic in long; for example, 30,000,000
					// bytes times 100 would overflow an int.
					publishProgress((int) (total * 100L / fileLength));
				}

				input.close();
				output.close();
				return true;

			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				try {
					if (input != null)
						input.close();
					if (output != null)
						output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return false;
		}

		// 下载完成后调用，也就是主线程
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressBar.dismiss();
			if (result)
				installApk(this.activity);
		}

		// 更新进度时调用
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0];

			// Clamps to 0..100; for example, 1024 bytes with a length of -1 gives -102400, which
			// becomes 0.
			if (progress < 0)
				progress = 0;
			if (progress > 100)
				progress = 100;
			progressBar.setProgress(progress);// 更新进度

		}

	}

	/**
	 * Opens the file with the package-archive MIME type so the system installer handles it; the
	 * path is built from the fixed /sdcard/ prefix plus APK_NAME.
	 */
	private static void installApk(Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(
				Uri.fromFile(new File("/sdcard/" + APK_NAME)),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
	
}
