/*
 * Adds and removes user roles on request. Arguments 0 and 1 are JSON arrays of role names, and
 * argument 2 can skip the server update. Both lists are parsed and the removal list is filtered
 * before updateRoles runs with a callback that reports success.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddRemoveUserRolesAction extends UiThreadAction {

    @Override
    protected void perform()  {
        // Goes on when at least one list is present; only when both are null does the action stop
        // here.
        if(getArgs().isNull(0) && getArgs().isNull(1)) {
            Logger.warn("AddRemoveUserRolesAction", "args[0] (rolesToAdd) and args[1] (rolesToRemove) are both null! Exiting...");
        }
        else {
            addRemoveRoles();
        }
    }
    private void addRemoveRoles() {
        JSONArray rolesToAddJson = this.getArgs().optJSONArray(0);
        JSONArray rolesToRemoveJson = this.getArgs().optJSONArray(1);
        boolean skipUpdatingServerRoles = false;
        // A missing or null third argument leaves the flag false.
        if(!getArgs().isNull(2)) {
            skipUpdatingServerRoles = getArgs().optBoolean(2);
        }
        // The copy is needed because skipUpdatingServerRoles is reassigned, so the anonymous
        // Runnable below can't read it.
        boolean skipUpdating = skipUpdatingServerRoles;
        List<String> rolesToAdd = null;
        List<String> rolesToRemove = null;
        try {
            Logger.info("AddRemoveUserRolesAction", String.format("rolesToAddJson: %s", rolesToAddJson != null ? rolesToAddJson.join(",") : "null!"));
            Logger.info("AddRemoveUserRolesAction", String.format("rolesToRemoveJson: %s", rolesToRemoveJson != null ? rolesToRemoveJson.join(",") : "null!"));
            Logger.info("AddRemoveUserRolesAction", String.format("skipUpdatingServerRoles: %s", skipUpdatingServerRoles));

            rolesToAdd = parseRoles(rolesToAddJson);
            rolesToRemove = filterRoles(parseRoles(rolesToRemoveJson));

        }
        catch(JSONException e) {
            // After a parse failure both lists can stay null, and the check below then stops the
            // action; if only the removal list fails to parse, rolesToAdd stays set and is still
            // applied.
            Logger.error("AddRemoveUserRolesAction", "Error reading JSON in addRemoveRoles.", e);
        }

        if(rolesToAdd == null && rolesToRemove == null) {
            Logger.warn("AddRemoveUserRolesAction", "rolesToAdd and rolesToRemove are both null! Exiting...");
        }
        else {

            getApplication().updateRoles(rolesToAdd, rolesToRemove, skipUpdatingServerRoles, new Runnable() {
                public void run() {
                    // The main activity is told of the change only when the server update is
                    // skipped; success is reported in both cases.
                    if (skipUpdating) {
                        getMainActivity().onUserDataChanged();
                    }
                    success("Success");
                }
            });
        }
    }

    /**
     * Drops "Everyone" in any letter case and empty names, and passes null through; for example
     * ["everyone", "admin", ""] becomes ["admin"].
     */
    private List<String> filterRoles(List<String> roles) {
        List<String> resultClean = roles;
        if(roles != null) {
            resultClean = new ArrayList<String>();
            for (String role : roles) {
                if (!role.equalsIgnoreCase("Everyone") && !role.isEmpty()) {
                    resultClean.add(role);
                }
            }
        }
        return resultClean;
    }

    /**
     * Returns null for a null array, otherwise each element as a string; a JSONException from
     * getString propagates to addRemoveRoles.
     */
    private List<String> parseRoles(JSONArray jsonRoles) throws JSONException {
        List<String> result = null;
        if(jsonRoles != null) {
            result = new ArrayList<>();
            for(int i = 0; i < jsonRoles.length(); i++) {
                result.add(jsonRoles.getString(i));
            }
        }
        return result;
    }
}
