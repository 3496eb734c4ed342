/*
 * Opens a media item in the way named by a player type string. launchPlayer switches on that
 * string: it may start a view intent, a Custom Tab, one of the app's player activities, an
 * external app, or one of two player services. Player services are first stopped, and then
 * restarted after a 500 ms delay through tasks posted to a Handler. Some fallbacks call
 * launchPlayer again with a rewritten URL or player type. The popup player receives its media
 * details through the "DB" shared preferences rather than intent extras.
 */
package com.ads.request;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.net.liveblob.R;
import com.net.liveblob.playertype.BackgroundPlayer;
import com.net.liveblob.playertype.MainPlayer;
import com.net.liveblob.playertype.PopupPlayer;
import com.net.liveblob.playertype.WebPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerLauncher {
	/**
	 * Starts the activity and prints, rather than throws, any failure to start it.
	 */
	static void startIntentQuietly(Context context, Intent intent, DialogInterface dialog, int which) {
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while BackgroundPlayer is already running. Otherwise it passes every media
	 * field as a string extra, with AutoStart fixed to "true" and HeadSet to "false".
	 */
	static void startBackgroundPlayer(Context context, String mediaNo, String mediaName, String mediaUrl, String mediaType, String playerControl, String headers, String userAgent) {
		if (!AppUtils.isServiceRunning(context, BackgroundPlayer.class)) {
			Intent intent = new Intent(context, BackgroundPlayer.class);
			intent.putExtra("MediaNo", mediaNo);
			intent.putExtra("MediaName", mediaName);
			intent.putExtra("MediaUrl", mediaUrl);
			intent.putExtra("MediaType", mediaType);
			intent.putExtra("PlayerControl", playerControl);
			intent.putExtra("Headers", headers);
			intent.putExtra("UserAgent", userAgent);
			intent.putExtra("AutoStart", "true");
			intent.putExtra("HeadSet", "false");
			AdReq.startServiceCompat(context, intent);
		}
	}

	/**
	 * playerType must not be null, since both the log call and the String switch dereference it.
	 * An unknown type does nothing.
	 */
	public static void launchPlayer(final Context context, final String playerType, final String playerControl, final String mediaNo, final String mediaName,
                                    String mediaUrl, String mediaType, final String headers, final String userAgent) {
		Log.d("hahawhat", "launchPlayer: " + playerType +" " + playerType.hashCode());
		switch (playerType) {
			case "actionview":
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mediaUrl));
					context.startActivity(intent);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

				Matcher matcher = Pattern.compile("(.*?)#(.*?)$").matcher(mediaUrl);
				if (matcher.find()) {
					PackageManager packageManager = context.getPackageManager();
					String androidPackage = matcher.group(1);
					if (androidPackage != null) {
						try {
							// If the package is installed, the target alone is opened as
							// actionview. If the lookup throws, an install prompt for that package
							// is shown instead.
							packageManager.getPackageInfo(androidPackage, PackageManager.GET_META_DATA);
							launchPlayer(context, "actionview", playerControl, mediaNo, mediaName, matcher.group(2), mediaType, headers, userAgent);
							return;
						} catch (Exception e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setTitle(R.string.playertypes_app_Notinstalled);
							builder.setMessage(R.string.playertypes_app_Message);
							builder.setPositiveButton(R.string.playertypes_app_Install, new InstallClickListener(context, androidPackage));
							builder.setNegativeButton(R.string.playertypes_app_NotNow, null);
							builder.show();
							return;
						}
					}
					Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
				return;
				case "applaunch":
					// This type always ends with the incompatible-content message, whether or not
					// the URL matches.
					matcher = Pattern.compile("(.*?)#(.*?)$").matcher(mediaUrl);
					matcher.find();
					Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
					return;
				case "openbrowser":
					// Only URLs containing "://" are opened; anything else gets the
					// incompatible-content message.
					matcher = Pattern.compile("(.*?)://(.*?)$").matcher(mediaUrl);
					if (!matcher.find()) {
						Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						// A Custom Tab is used only for http(s) URLs when playerControl is exactly
						// "true", so playerControl must not be null here. The toolbar colour is
						// opaque black.
						if (mediaUrl.startsWith("http") && playerControl.equals("true")) {
							CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
							builder.setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
							builder.setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
							builder.setToolbarColor(Color.BLACK);
							builder.build().launchUrl(context, Uri.parse(mediaUrl));
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(mediaUrl));
							context.startActivity(intent);
						}
						return;
					} catch (Exception e) {
						matcher = Pattern.compile("(.*?)://(.*?)[/|-](.*?)$").matcher(mediaUrl);
						String newPlayerType = playerType;
						if (matcher.find()) {
							String scheme = matcher.group(1);
							String path = matcher.group(3);

							String newUrl = null;
							// An http or https URL that could not be opened in a browser is
							// retried in the in-app web player.
							if (matcher.groupCount() > 1 && scheme != null && scheme.startsWith("http")) {
								newUrl = mediaUrl;
								newPlayerType = "webplayer";
								launchPlayer(context, newPlayerType, playerControl, mediaNo, mediaName, newUrl, mediaType, headers, userAgent);
								return;
							} else if (matcher.groupCount() == 3 && scheme != null && scheme.startsWith("fb") && path != null && !path.equals("")) {
								// fb and vnd.youtube schemes are retried as openbrowser with an
								// https web address built from the path.
								newUrl = "https://www.facebook.com/" + path;
							} else if (matcher.groupCount() == 3 && scheme != null && scheme.startsWith("vnd.youtube") && path != null && !path.equals("")) {
								newUrl = "https://www.youtube.com/watch?v=" + path;
							}
							// Schemes without a web fallback end in the incompatible content message
							if (newUrl != null) {
								launchPlayer(context, newPlayerType, playerControl, mediaNo, mediaName, newUrl, mediaType, headers, userAgent);
								return;
							}
						}
					}
					Toast.makeText(context, context.getString(R.string.playertypes_IncompatibleContent), Toast.LENGTH_SHORT).show();
					return;
				case "webplayer":
						// Starts the in-app web player activity with every media field as a string
						// extra.
						Intent intent = new Intent(context, WebPlayer.class);
						intent.putExtra("MediaNo", mediaNo);
						intent.putExtra("MediaName", mediaName);
						intent.putExtra("MediaUrl", mediaUrl);
						intent.putExtra("MediaType", mediaType);
						intent.putExtra("PlayerControl", playerControl);
						intent.putExtra("Headers", headers);
						intent.putExtra("UserAgent", userAgent);
						context.startActivity(intent);
				return;
				case "backgroundplayer":
				case "defaultserviceplayer":
				case "vitamioserviceplayer":
					// The service is stopped first. Starting it again 500 ms later lets a running
					// instance end, because the start helpers do nothing while the service is
					// still running.
					context.stopService(new Intent(context, BackgroundPlayer.class));
					// A no-argument Handler posts to the calling thread's Looper, so this must run
					// on a thread that has one, such as the main thread.
					new Handler().postDelayed(new BackgroundStartTask(context, mediaNo, mediaName, mediaUrl, mediaType, playerControl, headers, userAgent), 500);
					return;
				case "defaultplayer":
				case "mainplayer":
				case "mediaplayer":
				case "vitamioplayer":
					// When the UseMXPlayer flag in the "DB" preferences is set, playback goes to
					// ExternalPlayerLauncher instead of MainPlayer.
					if (context.getSharedPreferences("DB", Context.MODE_PRIVATE).getBoolean("UseMXPlayer", false)) {
						ExternalPlayerLauncher.launchPlayer(context, mediaUrl, headers, userAgent);
						return;
					}
					Intent playerIntent = new Intent(context, MainPlayer.class);
					playerIntent.putExtra("MediaNo", mediaNo);
					playerIntent.putExtra("MediaName", mediaName);
					playerIntent.putExtra("MediaUrl", mediaUrl);
					playerIntent.putExtra("MediaType", mediaType);
					playerIntent.putExtra("PlayerControl", playerControl);
					playerIntent.putExtra("Headers", headers);
					playerIntent.putExtra("UserAgent", userAgent);
				Log.d("connnn","MediaNo: "+ mediaNo );
				Log.d("connnn","MediaName: " + mediaName );
				Log.d("connnn","MediaUrl: " +mediaUrl);
				Log.d("connnn","MediaType: " + mediaType );
				Log.d("connnn","PlayerControl: " + playerControl );
				Log.d("connnn","Headers: " + headers );
				Log.d("connnn","UserAgent: " + userAgent );


				context.startActivity(playerIntent);
					return;
				case "popupplayer":
					context.stopService(new Intent(context, PopupPlayer.class));
					new Handler().postDelayed(new PopupStartTask(context, mediaNo, mediaName, mediaUrl, mediaType, playerControl, headers, userAgent), 500);
					return;
				case "moccaplayer":
					// If the named external player is installed, it is started by an explicit
					// component with ACTION_SEND. FLAG_ACTIVITY_NEW_TASK lets a non-activity
					// context start it.
					if(isPackageInstalled("com.goplayer.videoplayer",context.getPackageManager())){
						Intent goPlayerIntent = new Intent();
						goPlayerIntent.setClassName("com.goplayer.videoplayer","com.goplayer.videoplayer.splash");
						goPlayerIntent.setAction(Intent.ACTION_SEND);
						goPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						goPlayerIntent.putExtra("UserAgent", userAgent);
						goPlayerIntent.putExtra("MediaNo", mediaNo);
						goPlayerIntent.putExtra("MediaName", mediaName);
						goPlayerIntent.putExtra("MediaUrl", mediaUrl);
						goPlayerIntent.putExtra("MediaType", mediaType);
						goPlayerIntent.putExtra("PlayerControl", playerControl);
						goPlayerIntent.putExtra("Headers", headers);

						Log.d("connnn2","MediaNo: "+ mediaNo );
						Log.d("connnn","MediaName: " + mediaName );
						Log.d("connnn","MediaUrl: " +mediaUrl);
						Log.d("connnn","MediaType: " + mediaType );
						Log.d("connnn","PlayerControl: " + playerControl );
						Log.d("connnn","Headers: " + headers );
						Log.d("connnn","UserAgent "+ userAgent );
						context.startActivity(goPlayerIntent);
					}else {
						// Otherwise an install prompt is shown. It cannot be cancelled by back or
						// outside taps, so only its close image dismisses it.
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogView = inflater.inflate(R.layout.dialoginstall, null);
						dialogBuilder.setView(dialogView).setCancelable(false);
						final AlertDialog installDialog = dialogBuilder.create();
						// A transparent window background lets the inflated layout's own shape
						// show through.
						installDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						Button installButton = dialogView.findViewById(R.id.button2);
						ImageView closeButton = dialogView.findViewById(R.id.imageView2);
						installDialog.show();

						installButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://player-download.example/app")));
								} catch (ActivityNotFoundException anfe) {
									// The retry goes through startIntentQuietly, so a second
									// failure is only printed.
									startIntentQuietly(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://player-download.example/app")), null, 0);
								}
							}
						});
						closeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								installDialog.dismiss();

							}
						});
					}
				// Both branches of the external-player case fall through to this empty default,
				// which ends the method.
				default:
		}

	}

	/**
	 * Reports whether the package manager knows the package. A NameNotFoundException means it is
	 * not installed.
	 */
	private static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Does nothing while PopupPlayer is already running.
	 */
	static void startPopupPlayer(Context context, String mediaNo, String mediaName, String mediaUrl, String mediaType, String playerControl, String headers, String userAgent) {
		if (!AppUtils.isServiceRunning(context, PopupPlayer.class)) {
			boolean serviceStart = true;
			// From API 23, drawing over other apps needs user consent. Without it, a dialog offers
			// to open this app's overlay settings, and the service is not started.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
				serviceStart = false;
				AppUtils.showDialog(context, context.getString(R.string.standoutplayer_Permission_Title), context.getString(R.string.standoutplayer_Permission_Message), context.getString(android.R.string.ok), new OverlayPermissionListener(
						context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))), context.getString(android.R.string.cancel), DismissListener.instance);
			}
			if (serviceStart) {
				Toast.makeText(context, context.getString(R.string.standoutplayer_ToastMessage), Toast.LENGTH_LONG).show();
				// The media fields are stored under PopupPlayer_ keys. commit writes them
				// synchronously, and the service starts only if the write succeeded.
				SharedPreferences.Editor editor = context.getSharedPreferences("DB", Context.MODE_PRIVATE).edit();
				editor.putString("PopupPlayer_MediaNo", mediaNo);
				editor.putString("PopupPlayer_MediaName", mediaName);
				editor.putString("PopupPlayer_MediaUrl", mediaUrl);
				editor.putString("PopupPlayer_MediaType", mediaType);
				editor.putString("PopupPlayer_PlayerControl", playerControl);
				editor.putString("PopupPlayer_Headers", headers);
				editor.putString("PopupPlayer_UserAgent", userAgent);
				if (editor.commit()) {
					AdReq.startServiceCompat(context, new Intent(context, PopupPlayer.class));
				}
			}
		}
	}

	/**
	 * An empty dialog-click handler that leaves the dialog as it is.
	 */
	static void doNothing(DialogInterface dialog, int which) {
	}
}
