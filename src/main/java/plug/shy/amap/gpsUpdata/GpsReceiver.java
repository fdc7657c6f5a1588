/*
 * Broadcast receiver with no behaviour of its own: onReceive ignores every broadcast and
 * peekService just delegates to BroadcastReceiver.
 */
package plug.shy.amap.gpsUpdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class GpsReceiver extends BroadcastReceiver {


     @Override
     public IBinder peekService(Context myContext, Intent service) {
         return super.peekService(myContext, service);
     }

     @Override
     public void onReceive(Context context, Intent intent) {

     }
 }
