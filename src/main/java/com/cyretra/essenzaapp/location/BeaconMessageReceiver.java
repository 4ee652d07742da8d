/*
 * Handles the broadcasts that Nearby Messages delivers to the PendingIntent built in
 * LocationTracker.beaconPendingIntent. handleIntent calls back onFound or onLost. Each callback
 * keeps only Eddystone UID messages in the reserved namespace. For every beacon geofence whose
 * stored beacon id equals the sighted UID's namespace, ignoring case, it reports an ENTERED or
 * EXITED region event. Only the namespace part of the UID is compared, matching how
 * buildBeaconFilter passes each stored id as a namespace.
 */
package com.cyretra.essenzaapp.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyretra.essenzaapp.data.models.core.GeofenceModel;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.EddystoneUid;
import com.google.android.gms.nearby.messages.MessageListener;

public class BeaconMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Nearby.Messages.handleIntent(intent, new MessageListener() {
            @Override
            public void onFound(Message message) {
                Logger.debug("BeaconReceiver", "onReceive : onFound");
                if (Message.MESSAGE_NAMESPACE_RESERVED.equals(message.getNamespace()) && Message.MESSAGE_TYPE_EDDYSTONE_UID.equals(message.getType())) {
                    EddystoneUid foundUid = EddystoneUid.from(message);
                    Logger.debug("BeaconReceiver", "Found Eddystone UID: " + foundUid);
                    // Set the shared preference context so that we can read and write
                    PreferenceStore.setContext(context);
                    // The context must be set before getGeofences, which loads the geofence list
                    // from preferences when it is not yet held in memory.
                    for (GeofenceModel geo : LocationTracker.getGeofences()) {
                        // Several geofences may share one namespace, and each match sends its own
                        // report; the geofence id is sent as a string, the same form
                        // registerGeofences uses for request ids.
                        if(geo.isBeacon() && geo.getEddystoneBeaconID().equalsIgnoreCase(foundUid.getNamespace())){
                            Logger.debug("BeaconReceiver","ReportRegionEvent : Enter - geofenceId : " + geo.getID());
                            LocationTracker.reportRegionEvent(context, String.valueOf(geo.getID()),LocationTracker.TransitionType.ENTERED);
                        }
                    }
                }
            }

            @Override
            public void onLost(Message message) {
                Logger.debug("BeaconReceiver", "onReceive : onLost");
                if (Message.MESSAGE_NAMESPACE_RESERVED.equals(message.getNamespace()) && Message.MESSAGE_TYPE_EDDYSTONE_UID.equals(message.getType())) {
                    EddystoneUid lostUid = EddystoneUid.from(message);
                    Logger.debug("BeaconReceiver", "Lost Eddystone UID: " + lostUid);
                    // Set the shared preference context so that we can read and write
                    PreferenceStore.setContext(context);
                    for (GeofenceModel geo : LocationTracker.getGeofences()) {
                        // Mirrors onFound: every geofence tied to the lost namespace gets its own
                        // EXITED report.
                        if(geo.isBeacon() && geo.getEddystoneBeaconID().equalsIgnoreCase(lostUid.getNamespace())){
                            Logger.debug("BeaconReceiver","ReportRegionEvent : Exit - geofenceId : " + geo.getID());
                            LocationTracker.reportRegionEvent(context, String.valueOf(geo.getID()),LocationTracker.TransitionType.EXITED);
                        }
                    }
                }
            }
        });
    }
}
