/*
 * Handles incoming push messages by saving each one's question as an unread "answer" record and
 * then telling the user. broadMessage is the entry point: it calls storeMessage, then either posts
 * a notification when the app is in the background or plays a sound and sends one local broadcast
 * per message when it is in the foreground. storeMessage also writes the "atime" preference.
 * loadAndOpenMessage fetches a question over HTTP and opens a three-screen back stack for it,
 * while lauchAndOpenMessage starts the app's launch activity with the message in a "notification"
 * bundle.
 */
package com.eltevik.club.client.xpush.util;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.AnswerActivity;
import com.eltevik.club.client.activity.MainActivity;
import com.eltevik.club.client.activity.QuestionActivity;
import com.eltevik.club.client.dao.MessageDao;
import com.eltevik.club.client.entity.QRecord;
import com.eltevik.club.client.entity.Question;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.xpush.entity.XMsg;
import com.eltevik.club.client.xpush.notify.Notifications;

public class XMsgUtil {
	public static final int MSG_NOTIF_ID = 1024;

	/**
	 * Extra keys set on each intent that broadMessage broadcasts in the foreground.
	 */
	public static String MSG_CLICK_QID = "qid";
	public static String MSG_CLICK_SRC = "src";
	/**
	 * Preference keys under which broadMessage keeps the qid and src of the last message in a
	 * background batch.
	 */
	public static String MSG_SAVE_QID = "save:qid";
	public static String MSG_SAVE_SRC = "save:src";

	public static final String MSG_TITLE = "星芽客户端";
	public static final String MSG_SHORT = "您有新消息，请注意查收!";

	/**
	 * Returns xmsg.length, or 0 if anything throws. A null array throws inside the try and returns
	 * 0, and records written before an exception stay written. An empty array returns 0 but still
	 * updates "atime", so broadMessage treats it as nothing stored.
	 */
	public static int storeMessage(final Context ctx, final XMsg[] xmsg) {
		Log.e("####PUSH SERVICE##", "开始持久化推送消息");

		try {
			for (int i = 0; i < xmsg.length; i++) {
				XMsg temp = xmsg[i];
				// A qid that already has an "answer" record is marked unread again instead of
				// being added twice. If a batch holds the same qid twice, only one record results.
				if (!MessageDao.existQRecord(ctx, temp.getQid(), "answer")) {
					QRecord record = new QRecord();
					record.setQid(temp.getQid());
					record.setCate("answer");
					record.setSrc(temp.getSrc());
					record.setRead("0");
					MessageDao.addQRecord(ctx, record);
				} else {
					MessageDao.modQRecord(ctx, temp.getQid(), "answer", "0");
				}
			}
			// Reached only after every message in the batch is written.
			PrefUtil.putLong("atime", DateUtil.now(), ctx);
			return xmsg.length;
		} catch (Exception e) {
			Log.e("####PUSH SERVICE##", "解析消息异常" + e.getMessage());
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 接受到消息,打开消息界面
	 * @param ctx
	 * @param qid
	 * @param src
     */
	public static void loadAndOpenMessage(final Context ctx, final String qid, final String src) {
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(String result) {
				if (ErrUtil.hasError(result)) {
					ErrUtil.handleError(result, ctx);
				} else {
					final Question entity = EntityUtil.toQuestion(result);
					if (entity != null) {
						// The array order builds the back stack: AnswerActivity is shown on top,
						// and Back goes to QuestionActivity and then to MainActivity.
						// FLAG_ACTIVITY_NEW_TASK on the first intent lets ctx be a non-Activity
						// context such as a service.
						Intent[] intents = new Intent[3];
						Intent mainIntent = new Intent(ctx, MainActivity.class);
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intents[0] = mainIntent;

						Intent listIntent = new Intent(ctx, QuestionActivity.class);
						listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intents[1] = listIntent;

						Intent answerIntent = new Intent(ctx, AnswerActivity.class);
						answerIntent.putExtra("qid", entity.getId());
						answerIntent.putExtra("tid", entity.getRid());
						answerIntent.putExtra("cate", entity.getCate());
						answerIntent.putExtra("name", entity.getRname());
						answerIntent.putExtra("subject", entity.getSubject());
						answerIntent.putExtra("image", entity.getAttach());
						answerIntent.putExtra("state", entity.getState());
						intents[2] = answerIntent;

						// Nothing opens if the response fails to parse into a Question.
						ctx.startActivities(intents);
					}
				}
			}

			@Override
			public void error(String error) {
				// On a request failure only a toast-style error is shown and no screen opens.
				PubUtil.show(ctx, PubUtil.ERR_GET_DATA);
			}
		});
		String uid = LoginUtil.getUid(ctx);
		String skey = LoginUtil.getSkey(ctx);

		// The path carries the logged-in uid and the question id, and skey goes in the separate
		// parameter string.
		helper.get(ApiUrl.BASE_URL + "/client/question/info/" + uid + "/" + qid, "skey=" + skey);
	}

	//自动启动应用
	public static void lauchAndOpenMessage(Context ctx, final String qid, final String src) {
		PackageManager packageManager = ctx.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage("com.eltevik.club.client");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Bundle data = new Bundle();
		data.putString("cate", "answer");
		data.putString("qid", qid);
		data.putString("src", src);
		intent.putExtra("notification", data);

		ctx.startActivity(intent);
	}

	public static void playSound(Context ctx) {
		// The player releases itself once playback completes.
		final MediaPlayer player = MediaPlayer.create(ctx, R.raw.qq);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.start();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			/**
			 * 音频播放完成后,释放播放器
			 */
			public void onCompletion(MediaPlayer mp) {
				player.reset();
				player.release();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			/**
			 * 音频播放出错时,重新开始
			 */
			public boolean onError(MediaPlayer mp, int what, int extra) {
				player.start();
				return false;
			}
		});
	}


	public static void broadMessage(Context ctx, XMsg[] xmsg, Intent intent) {
		// Null or empty input does nothing.
		if (xmsg != null && xmsg.length > 0) {
			// For example, with three messages in the background all three are stored, but only
			// xmsg[2] is notified and saved in preferences. In the foreground the sound plays once
			// per batch, and each message gets its own broadcast.
			if (XPushUtil.isBackground(ctx)) {
				if (storeMessage(ctx, xmsg) > 0) {
					final XMsg msg = xmsg[xmsg.length - 1];
					Intent openIntentSave = new Intent("com.eltevik.club.client.NOTIFICATION_OPENED");
					PrefUtil.putString(MSG_SAVE_QID, msg.getQid(), ctx);
					PrefUtil.putString(MSG_SAVE_SRC, msg.getSrc(), ctx);
					Notifications.ME.notify(msg, openIntentSave);
				}
			} else {
				if (storeMessage(ctx, xmsg) > 0) {
					playSound(ctx);
					// The local broadcast is delivered later, so each send takes a copy that keeps
					// the current message's qid and src.
					for (int i = 0; i < xmsg.length; i++) {
						intent.putExtra(MSG_CLICK_QID, xmsg[i].getQid());
						intent.putExtra(MSG_CLICK_SRC, xmsg[i].getSrc());
						sendBroadcastMessage(ctx, new Intent(intent));
					}
				}
			}
		}
	}

	/**
	 * Only receivers registered with LocalBroadcastManager inside this app process get the intent.
	 */
	private static void sendBroadcastMessage(Context ctx, Intent intent) {
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}
}
