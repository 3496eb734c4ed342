/*
 * Sends status reports about a media item and emits socket events. sendReport checks the stored
 * report server URL and the network, then posts the report on a new thread through ReportTask.
 * buildAndPostReport gathers the device and user identifiers and posts them through HttpHelper.
 * emitSocketEvent writes to the shared socket held by Main.
 */
package com.ads.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.net.liveblob.activity.Main;

import io.socket.client.Socket;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportSender {
	public static void sendReport(Context context, String mediaNo, String status, String message) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
		String ReportServerUrl = sharedPreferences.getString("ReportServerUrl", "");
		// Reporting is skipped silently when no ReportServerUrl is stored or no network is
		// available.
		if (!ReportServerUrl.equals("") && AppUtils.isNetworkAvailable(context)) {
			new Thread(new ReportTask(sharedPreferences, context, mediaNo, status, message, ReportServerUrl)).start();
		}
	}

	/**
	 * Blocks on network I/O, so it belongs off the main thread. The six-field map is never empty,
	 * so the request is always a POST. A missing DeviceNo is sent as "0", and the server's
	 * response is ignored.
	 */
	static void buildAndPostReport(SharedPreferences sharedPreferences, Context context, String mediaNo, String status, String message, String ReportServerUrl) {
		HashMap<String, String> reportData = new HashMap<>();
		reportData.put("DeviceNo", String.valueOf(sharedPreferences.getLong("DeviceNo", 0L)));
		reportData.put("DeviceHash", sharedPreferences.getString("DeviceHash", ""));
		reportData.put("UserID", AppUtils.getUserId(context));
		reportData.put("MediaNo", mediaNo);
		reportData.put("Status", status);
		reportData.put("Message", message);
		new HttpHelper().sendHttpRequest(ReportServerUrl, reportData, null, null);
	}

	public static void emitSocketEvent(String socketEvent, JSONObject socketData) {
		Socket socket = Main.socket;
		// Events emitted while the socket is null or disconnected are dropped, not queued.
		if ((socket != null) && socket.connected()) {
			Main.socket.emit(socketEvent, socketData);
		}
	}
}
