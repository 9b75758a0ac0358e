/*
 * Sends one timestamp tag per call to the push service through PushManager.sendTags on a
 * background AsyncTask, with only one send in flight at a time. mSyncObject guards the task and
 * status fields that the caller and the callbacks share. The status holds a string resource ID
 * looked up by name and moves from started to success or error. Either outcome clears mTask so
 * that another submit can run.
 */
package com.ixviro.promos;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.exception.PushWooshException;
import com.arellomobile.android.push.tags.SendPushTagsCallBack;
import com.ixviro.core.Constants;

import java.util.HashMap;
import java.util.Map;

public class SendTagsHelper implements SendPushTagsCallBack {

    private final Object mSyncObject = new Object();
    private AsyncTask<Void, Void, Void> mTask;
    private int mSendTagsStatus;
    private Resources resources;

    public boolean canSendTags() {
        synchronized (mSyncObject) {
            return mTask == null;
        }
    }

    public void submitTags(final Context context, final String gameName) {
        synchronized (mSyncObject) {
            // canSendTags enters the same monitor again, which Java allows because the lock is
            // reentrant. While a task is pending, the call does nothing.
            if (canSendTags()) {
                resources = context.getResources();
                // resources is stored here for use by the callbacks, so submitTags must run before
                // any of them. getIdentifier returns 0 if no string with that name exists.
                mSendTagsStatus = resources.getIdentifier("status_started", "string", Constants.PACKAGE_NAME);

                final Map<String, Object> tags = generateTags(gameName);
                
                mTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        PushManager.sendTags(context, tags, SendTagsHelper.this);
                        return null;
                    }
                };
                mTask.execute((Void) null);
            }
        }
    }

    public int getSendTagsStatus() {
        synchronized (mSyncObject) {
            return mSendTagsStatus;
        }
    }
    
    @Override
    public void taskStarted() {
        synchronized (mSyncObject) {
            mSendTagsStatus = resources.getIdentifier("status_started", "string", Constants.PACKAGE_NAME);
        }
    }

    @Override
    public void onSentTagsSuccess(Map<String, String> tags) {
        synchronized (mSyncObject) {
            mSendTagsStatus = resources.getIdentifier("status_success", "string", Constants.PACKAGE_NAME);
            mTask = null;
        }
    }

    @Override
    public void onSentTagsError(PushWooshException eception) {
        synchronized (mSyncObject) {
            mSendTagsStatus = resources.getIdentifier("status_error", "string", Constants.PACKAGE_NAME);
            if (eception != null) {
                eception.printStackTrace();
            }
            mTask = null;
        }
    }

    private Map<String, Object> generateTags(String gameName)
    {
        Map<String, Object> tags = new HashMap<String, Object>();
        String tagName = "TAG_" + gameName + "_LAUNCHED";
        // The value is Unix seconds cast to int, so 1700000000123 ms becomes 1700000000.
        tags.put(tagName, (int)(System.currentTimeMillis()/1000));
        return tags;
    }
}
