/*
 * Relays show and hide progress requests through system broadcasts. A sender calls
 * broadcastProgressShowIntent or broadcastProgressHideIntent with any Context. A receiver
 * registered with the filter from getIntentFilter forwards the matching action to its
 * ProgressIntentReceivedCallbacks. setCallbacks must be called before the receiver can act; until
 * then, received intents are dropped.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ProgressIntentReceiver
    extends BroadcastReceiver
{

    public static final String PROGRESS_SHOW_INTENT = "com.pelnonix.schoolinfo.core.PROGRESS_SHOW";
    public static final String PROGRESS_HIDE_INTENT = "com.pelnonix.schoolinfo.core.PROGRESS_HIDE";


    private ProgressIntentReceivedCallbacks callbacks;


    public static IntentFilter getIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PROGRESS_SHOW_INTENT);
        intentFilter.addAction(PROGRESS_HIDE_INTENT);
        return intentFilter;
    }


    public static void broadcastProgressShowIntent( Context context )
    {
        // A null context turns the call into a no-op instead of throwing.
        if (context == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(PROGRESS_SHOW_INTENT);
        context.sendBroadcast(intent);
    }


    public static void broadcastProgressHideIntent( Context context )
    {
        if (context == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(PROGRESS_HIDE_INTENT);
        context.sendBroadcast(intent);
    }


    public void setCallbacks( ProgressIntentReceivedCallbacks callbacks )
    {
        this.callbacks = callbacks;
    }


    @Override
    public void onReceive( Context context, Intent intent )
    {
        // The two checks are independent, but an intent carries one action, so at most one
        // callback fires per broadcast.
        if (PROGRESS_SHOW_INTENT.equals(intent.getAction()) && callbacks != null)
        {
            callbacks.showProgress();
        }

        if (PROGRESS_HIDE_INTENT.equals(intent.getAction()) && callbacks != null)
        {
            callbacks.hideProgress();
        }
    }


    public interface ProgressIntentReceivedCallbacks
    {
        void showProgress();
        void hideProgress();
    }

}
