/*
 * Maps an action alias sent from a module's web code to a new CordovaAction subclass, then
 * initializes it with the caller's plugin id, Cordova interface, arguments and callback. The alias
 * is matched against one if-else chain of literals. The chosen branch only constructs the action,
 * and the single initialize call at the end runs for whichever branch matched. Module, info,
 * logging, notification and device actions come from the bridge packages, while user actions come
 * from the plugin package. The aliases here are the same 39 names listed in ActionAliases, so a
 * new action needs an entry in both places.
 */
package com.cyretra.essenzaapp.bridge;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.bridge.actions.module.BeginCommerceTransactionAction;
import com.cyretra.essenzaapp.bridge.actions.module.GetBridgeMethodNamesAction;
import com.cyretra.essenzaapp.bridge.actions.module.LoadingIndicatorAction;
import com.cyretra.essenzaapp.bridge.actions.module.NavigateToModuleAction;
import com.cyretra.essenzaapp.bridge.actions.module.NavigateToModuleByIdAction;
import com.cyretra.essenzaapp.bridge.actions.module.OnModuleReadyAction;
import com.cyretra.essenzaapp.bridge.actions.module.SandboxAppLoginAction;
import com.cyretra.essenzaapp.bridge.actions.module.SetBrandBarTextAction;
import com.cyretra.essenzaapp.bridge.actions.module.ExitModuleAction;
import com.cyretra.essenzaapp.bridge.actions.module.StartMonitoringSsoAction;
import com.cyretra.essenzaapp.bridge.actions.info.GetAllMetadataAction;
import com.cyretra.essenzaapp.bridge.actions.info.GetApplicationInfoAction;
import com.cyretra.essenzaapp.bridge.actions.info.GetEssenzaUniqueIdAction;
import com.cyretra.essenzaapp.bridge.actions.info.GetModuleInfoAction;
import com.cyretra.essenzaapp.bridge.actions.info.GetNavigationAction;
import com.cyretra.essenzaapp.bridge.actions.info.TrackAction;
import com.cyretra.essenzaapp.bridge.actions.logging.LogAction;
import com.cyretra.essenzaapp.bridge.actions.logging.ReportErrorAction;
import com.cyretra.essenzaapp.bridge.actions.notification.AddScheduledLocalNotificationAction;
import com.cyretra.essenzaapp.bridge.actions.notification.CancelScheduledLocalNotificationAction;
import com.cyretra.essenzaapp.bridge.actions.notification.ClearUnreadNotificationCountAction;
import com.cyretra.essenzaapp.bridge.actions.notification.GetUnreadNotificationCountAction;
import com.cyretra.essenzaapp.bridge.actions.device.AddCalendarEventAction;
import com.cyretra.essenzaapp.bridge.actions.device.AddContactAction;
import com.cyretra.essenzaapp.bridge.actions.device.ScanBarcodeAction;
import com.cyretra.essenzaapp.bridge.actions.device.SetShareTextAction;
import com.cyretra.essenzaapp.bridge.actions.device.ShareAction;
import com.cyretra.essenzaapp.plugin.actions.user.AddRemoveUserRolesAction;
import com.cyretra.essenzaapp.plugin.actions.user.AddUserRoleAction;
import com.cyretra.essenzaapp.plugin.actions.user.GetUserDataAction;
import com.cyretra.essenzaapp.plugin.actions.user.GetUserIdAction;
import com.cyretra.essenzaapp.plugin.actions.user.GetUserNameAction;
import com.cyretra.essenzaapp.plugin.actions.user.GetUserRolesAction;
import com.cyretra.essenzaapp.plugin.actions.user.ClearUserAuthAction;
import com.cyretra.essenzaapp.plugin.actions.user.RemoveUserRoleAction;
import com.cyretra.essenzaapp.plugin.actions.user.SetUserDataAction;
import com.cyretra.essenzaapp.plugin.actions.user.SetUserIdAction;
import com.cyretra.essenzaapp.plugin.actions.user.SetUserNameAction;
import com.cyretra.essenzaapp.download.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;

/**
 * Holds no state: create is static and builds a fresh action object on every call, so no action
 * instance is ever shared between two calls.
 */
public class CordovaActionFactory {
    /**
     * Log tag for the unknown-alias error at the end of create.
     */
    private static final String TAG = CordovaActionFactory.class.getSimpleName();

    /**
     * actionAlias picks the action class and pluginId is passed on to initialize. Returns null
     * for an unknown alias, so callers must check the result before calling execute.
     */
    public static CordovaAction create(String actionAlias, String pluginId, CordovaInterface cordova, CordovaArgs args, CallbackContext callback) {
        // Every branch, including the final else, assigns this variable, so the compiler accepts
        // the later read without an initial value.
        CordovaAction result;

        // Calling equalsIgnoreCase on the literal makes matching case-insensitive and
        // null-tolerant. For example, "ADDCALENDAREVENT" selects this branch, while a null alias
        // matches nothing and reaches the final else. No two aliases differ only in case, so the
        // order of the branches never changes which action is built.
        if ("addCalendarEvent".equalsIgnoreCase(actionAlias)) {
            result = new AddCalendarEventAction();
        }
        else if ("addContact".equalsIgnoreCase(actionAlias)) {
            result = new AddContactAction();
        }
        else if ("addUserRole".equalsIgnoreCase(actionAlias)) {
            result = new AddUserRoleAction();
        }
        else if ("obtainCC".equalsIgnoreCase(actionAlias)) {
            // The alias obtainCC does not follow the class name; it creates the commerce
            // transaction action.
            result = new BeginCommerceTransactionAction();
        }
        else if ("clearUserAuth".equalsIgnoreCase(actionAlias)) {
            result = new ClearUserAuthAction();
        }
        else if ("error".equalsIgnoreCase(actionAlias)) {
            // The short alias error creates ReportErrorAction, which is separate from the log
            // alias handled by LogAction further down.
            result = new ReportErrorAction();
        }
        else if ("exitModule".equalsIgnoreCase(actionAlias)) {
            result = new ExitModuleAction();
        }
        else if ("getAllMetadata".equalsIgnoreCase(actionAlias)) {
            result = new GetAllMetadataAction();
        }
        else if ("getApplicationInfo".equalsIgnoreCase(actionAlias)) {
            result = new GetApplicationInfoAction();
        }
        else if ("getEssenzaUniqueId".equalsIgnoreCase(actionAlias)) {
            result = new GetEssenzaUniqueIdAction();
        }
        else if ("getModuleInfo".equalsIgnoreCase(actionAlias)) {
            result = new GetModuleInfoAction();
        }
        else if ("getUserData".equalsIgnoreCase(actionAlias)) {
            result = new GetUserDataAction();
        }
        else if ("getUserId".equalsIgnoreCase(actionAlias)) {
            result = new GetUserIdAction();
        }
        else if ("getUserName".equalsIgnoreCase(actionAlias)) {
            result = new GetUserNameAction();
        }
        else if ("getUserRoles".equalsIgnoreCase(actionAlias)) {
            result = new GetUserRolesAction();
        }
        else if ("log".equalsIgnoreCase(actionAlias)) {
            result = new LogAction();
        }
        else if ("navigateToModule".equalsIgnoreCase(actionAlias)) {
            // This alias takes a module alias string, whereas navigateToModuleById further down
            // takes a numeric id.
            result = new NavigateToModuleAction();
        }
        else if ("onModuleReady".equalsIgnoreCase(actionAlias)) {
            result = new OnModuleReadyAction();
        }
        else if ("removeUserRole".equalsIgnoreCase(actionAlias)) {
            result = new RemoveUserRoleAction();
        }
        else if ("setShareText".equalsIgnoreCase(actionAlias)) {
            result = new SetShareTextAction();
        }
        else if ("setUserData".equalsIgnoreCase(actionAlias)) {
            result = new SetUserDataAction();
        }
        else if ("setUserId".equalsIgnoreCase(actionAlias)) {
            result = new SetUserIdAction();
        }
        else if ("setUserName".equalsIgnoreCase(actionAlias)) {
            result = new SetUserNameAction();
        }
        else if ("track".equalsIgnoreCase(actionAlias)) {
            result = new TrackAction();
        }
        else if ("getUnreadNotificationCount".equalsIgnoreCase(actionAlias)) {
            result = new GetUnreadNotificationCountAction();
        }
        else if ("clearUnreadNotificationCount".equalsIgnoreCase(actionAlias)) {
            result = new ClearUnreadNotificationCountAction();
        }
        else if ("getAllBridgeMethodNames".equalsIgnoreCase(actionAlias)) {
            // The alias getAllBridgeMethodNames maps to GetBridgeMethodNamesAction, which returns
            // the ActionAliases list itself.
            result = new GetBridgeMethodNamesAction();
        }
        else if ("addRemoveUserRoles".equalsIgnoreCase(actionAlias)) {
            result = new AddRemoveUserRolesAction();
        }
        else if ("sandboxAppLogin".equalsIgnoreCase(actionAlias)) {
            result = new SandboxAppLoginAction();
        }
        else if ("getNavigation".equalsIgnoreCase(actionAlias)) {
            result = new GetNavigationAction();
        }
        else if ("navigateToModuleById".equalsIgnoreCase(actionAlias)) {
            result = new NavigateToModuleByIdAction();
        }
        else if ("share".equalsIgnoreCase(actionAlias)) {
            result = new ShareAction();
        }
        else if ("scanBarcode".equalsIgnoreCase(actionAlias)) {
            result = new ScanBarcodeAction();
        }
        else if ("showLoadingIndicator".equalsIgnoreCase(actionAlias)) {
            // Show and hide share one class, and the constructor flag sets the direction: true
            // here, false in the next branch.
            result = new LoadingIndicatorAction(true);
        }
        else if ("hideLoadingIndicator".equalsIgnoreCase(actionAlias)) {
            result = new LoadingIndicatorAction(false);
        }
        else if ("addScheduledLocalNotification".equalsIgnoreCase(actionAlias)) {
            result = new AddScheduledLocalNotificationAction();
        }
        else if ("cancelScheduledLocalNotification".equalsIgnoreCase(actionAlias)) {
            result = new CancelScheduledLocalNotificationAction();
        }
        else if ("startMonitoringSSO".equalsIgnoreCase(actionAlias)) {
          result = new StartMonitoringSsoAction();
        }
        else if ("setBrandBarText".equalsIgnoreCase(actionAlias)) {
            result = new SetBrandBarTextAction();
        }
        else {
            // The alias is appended directly to the message, so "foo" logs "Invalid cordova action
            // alias!foo" and a null alias logs "...!null".
            Logger.e(TAG, "Invalid cordova action alias!" + actionAlias);
            result = null;
        }

        // Initialization runs only for a constructed action. It stores pluginId, cordova, args and
        // callback before the caller can call execute; without it, getArgs, getModuleId and
        // success would read null fields.
        if (result != null) {
            result.initialize(pluginId, cordova, args, callback);
        }

        // The action is returned unexecuted, and the caller decides when execute runs.
        return result;
    }
}
