/*
 * Posts a role change for a device as JSON to the Devices endpoint and parses the updated Device
 * from the reply. GsonRequest's constructor sets GET, so this request is a POST only because of
 * the getMethod override here.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.Response;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.data.models.core.DeviceAddRemoveRolesModel;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

/**
 * Request for adding/removing roles for a device.
 */
public class DeviceAddRemoveRolesRequest extends GsonRequest<Device> {

    private static final String devicesUrl = String.format("%sDevices/", AppConfig.apiBaseUrl);

    private DeviceAddRemoveRolesModel rolesModel;

    public DeviceAddRemoveRolesRequest(DeviceAddRemoveRolesModel rolesModel, Response.Listener<Device> listener,
                                       Response.ErrorListener errorListener) {
        super(devicesUrl, Device.class, null, listener, errorListener);
        this.rolesModel = rolesModel;
        Logger.log("Vendor.DeviceAddRemoveRolesRequest", String.format("In DeviceAddRemoveRolesRequest. Url: %s", devicesUrl));
    }

    @Override
    public int getMethod() {
        // POST
        return Method.POST;
    }

    @Override
    public byte[] getBody() {
        // The body is serialized each time Volley asks for it, so it reflects rolesModel's state
        // when the request is sent.
        String bodyString = rolesModel.toJsonString();
        Logger.log("Vendor.DeviceAddRemoveRolesRequest", String.format("Body for DeviceAddRemoveRolesRequest: %s", bodyString));
        return bodyString.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Credentials come from the payload that PayloadRepository holds at send time, not at
        // construction.
        return getSessionHeaders();
    }
}
