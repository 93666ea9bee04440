/*
 * Forwards each broadcast's qid and src extras, which are null if absent, to the IPushMsgCallBack
 * given to setMsgCallBack. onReceive uses that callback without a null check, so it must be set
 * before any broadcast arrives.
 */
package com.eltevik.club.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltevik.club.client.callback.IPushMsgCallBack;

/**
 * 消息接收者
 */
public class MessageReceiver extends BroadcastReceiver {

    private IPushMsgCallBack msgCallBack;

    public void setMsgCallBack(IPushMsgCallBack msgCallBack){
        this.msgCallBack = msgCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String qid = intent.getStringExtra("qid");
        String src = intent.getStringExtra("src");

        msgCallBack.onPushMessage(qid , src);
    }
}
