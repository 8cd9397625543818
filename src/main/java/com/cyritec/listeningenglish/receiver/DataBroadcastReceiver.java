/*
 * Logs and sets the static DownloadService.dataReceived flag to true on any broadcast it receives,
 * ignoring the intent's contents.
 */
package com.cyritec.listeningenglish.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyritec.listeningenglish.services.DownloadService;

public class DataBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DataBroadcastReceiver", "onReceive");
        // Only sets the flag to true; nothing in this receiver ever clears it.
        DownloadService.dataReceived = true;
    }

}
