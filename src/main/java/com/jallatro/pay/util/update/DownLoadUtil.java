/*
 * Queues an APK download with Android's DownloadManager and records it in the "downloadcomplete"
 * preferences. One instance is created when the class loads. downLoadAPK sets up a request that
 * shows progress and completion notifications and allows mobile, Wi-Fi and roaming networks. It
 * then enqueues the request, registers an UpdataBroadcastReceiver for ACTION_DOWNLOAD_COMPLETE,
 * and saves the download id, adid and APK URL.
 */
package com.jallatro.pay.util.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

public class DownLoadUtil {
	public static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/xoupdate";
	/***
	 * 单例
	 */
	private static DownLoadUtil downLoadUtil = new DownLoadUtil();

	public static DownLoadUtil getInstance() {
		return downLoadUtil;

	}

	/***
	 * 下载apk并登记下载完成的广播
	 * */
	public void downLoadAPK(TgGameBean gameBean, Context context) {
		// 1.得到下载服务
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		// 创建下载请求
		Uri uri = Uri.parse(gameBean.getApkUrl());

		// The title serves as both the notification text and the file name: title "Game" saves to
		// the app's external files directory as xoupdate/Game.apk.
		final String apkname = gameBean.getTitle();
		// 创建一个请求
		final DownloadManager.Request down = new DownloadManager.Request(uri);

		// 在通知栏中显示这个请求
		down.setShowRunningNotification(true);
		down.setTitle(apkname);
		// 是否在下载UI可见
		down.setVisibleInDownloadsUi(true);
		// 设置允许网络下载
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		// 是否允许漫游下载
		down.setAllowedOverRoaming(true);
		// 下载状态限制
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		// 设置下载类型
		down.setMimeType("application/vnd.android.package-archive");

		// 设置是否允许媒体广播扫描，
		// 如果设置为true, 下载的文件可以被媒体扫描器发现。
		down.allowScanningByMediaScanner();
		// 设置保存路径
		down.setDestinationInExternalFilesDir(context, "xoupdate", apkname
				+ ".apk");

		// 把任务放入下载队列中，会返回一个id标示
		long reference = manager.enqueue(down);

		// Each call registers another receiver instance on the given context.
		UpdataBroadcastReceiver rece = new UpdataBroadcastReceiver();
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(rece, filter);
		SharedPreferences sPreferences = context.getSharedPreferences(
				"downloadcomplete", Context.MODE_PRIVATE);
		// Each value is committed separately, and the id is stored under the key spelled
		// "refernece", which readers must match exactly.
		sPreferences.edit().putLong("refernece", reference).commit(); 
		sPreferences.edit().putString("adid", gameBean.getAdid()).commit(); 
		sPreferences.edit().putString("apkurl", gameBean.getApkUrl()).commit(); 
		
		
	}

}
