/*
 * Reports crashes and extra context to Crashlytics only when AppConfig.loggingEnabled is true;
 * when it is false, every method returns without doing anything. initCrashReporting starts Fabric
 * and must run before the other methods. setUserDetails attaches user, device and partner keys to
 * later reports from a background thread. logException and logMessage send non-fatal reports.
 */
package com.cyretra.essenzaapp.download;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.User;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

import io.fabric.sdk.android.Fabric;

public class CrashReporter {

    public static void initCrashReporting(Context context) {
        if (AppConfig.loggingEnabled) {
            Fabric.with(context, new Crashlytics());
            Crashlytics.setString("VersionSuffix", "r");
        }
    }

    public static void setUserDetails(final User user) {
        if (AppConfig.loggingEnabled) {
            // Runs on a new thread. The user keys are skipped when user is null, and the device
            // and partner keys are skipped until the payload is ready; each check is made on its
            // own.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(user != null) {
                        Crashlytics.setString("UserName", user.getName());
                        Crashlytics.setString("UserId", user.getId());
                        Crashlytics.setString("UserRoles", user.getRolesString());
                    }
                    if (PayloadRepository.isPayloadReady()) {
                        // Once the payload is ready, its device, unique id and partner client must
                        // all be present, or this background thread throws NullPointerException.
                        Crashlytics.setString("EssenzaUniqueDeviceId", PayloadRepository.getPayload().getDevice().getEssenzaUniqueId().toString());
                        Crashlytics.setUserIdentifier(PayloadRepository.getPayload().getDevice().getEssenzaUniqueId().toString());
                        Crashlytics.setInt("PartnerClientId", PayloadRepository.getPayload().getPartnerClient().getID());
                    }
                }
            }).start();
        }
    }

    public static void logException (Throwable throwable) {
        if (AppConfig.loggingEnabled) {
            Crashlytics.logException(throwable);
        }
    }

    public static void logMessage(String message) {
        if (AppConfig.loggingEnabled) {
            // Wraps the text in a new Exception so it is recorded as a non-fatal report whose
            // stack trace points at this line.
            Crashlytics.logException(new Exception(message));
        }
    }
}
