/*
 * Starts CheckWifiStatusService for any broadcast it receives, whatever the intent's action.
 */
package com.main.hotspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

 @Override
 public void onReceive(Context context, Intent intent) {
  Intent myIntent = new Intent(context, CheckWifiStatusService.class);
  context.startService(myIntent);   
   
 }
}
