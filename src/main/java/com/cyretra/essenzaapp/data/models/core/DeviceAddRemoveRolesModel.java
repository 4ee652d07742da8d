/*
 * Carries a role-change request for one device: roles to add, roles to remove, the device's UUID,
 * and a flag for updating notification channels. The request is serialized with Gson through
 * toJsonString.
 */
package com.cyretra.essenzaapp.data.models.core;

import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

public class DeviceAddRemoveRolesModel {
    /**
     * AddRoles is private while the other three fields are public. Gson reads fields directly, so
     * visibility does not matter for the JSON, though null lists are omitted by default and the
     * boolean is always written.
     */
    private List<String> AddRoles;
    public List<String> RemoveRoles;
    public UUID EssenzaUniqueId;
    public boolean UpdateNotificationChannels;

    public List<String> getAddRoles() {
        return AddRoles;
    }

    public void setAddRoles(List<String> addRoles) {
        AddRoles = addRoles;
    }

    public List<String> getRemoveRoles() {
        return RemoveRoles;
    }

    public void setRemoveRoles(List<String> removeRoles) {
        RemoveRoles = removeRoles;
    }

    public UUID getEssenzaUniqueId() {
        return EssenzaUniqueId;
    }

    public void setEssenzaUniqueId(UUID essenzaUniqueId) {
        EssenzaUniqueId = essenzaUniqueId;
    }

    public boolean isUpdateNotificationChannels() {
        return UpdateNotificationChannels;
    }

    public void setUpdateNotificationChannels(boolean updateNotificationChannels) {
        UpdateNotificationChannels = updateNotificationChannels;
    }

    public String toJsonString() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }
}
