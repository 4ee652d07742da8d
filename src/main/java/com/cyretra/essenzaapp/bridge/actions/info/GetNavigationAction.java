package com.cyretra.essenzaapp.bridge.actions.info;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Replies with the modules of the current user's drawer navigation, in drawer order, as a JSON
 * array string. Drawer items without a module (settings, help and the like) are left out.
 */
public class GetNavigationAction extends CordovaAction {
    @Override
    protected void perform() {
        ArrayList<PartnerClientModule> modules = new ArrayList<>();

        for (NavigationItem item : NavigationItem.getDrawerNavigationFromModuleList(getPartnerClient().getModules(), getApplication().getCurrentUser(), getActivity())) {
            if (item.getPartnerClientModule() != null) {
                modules.add(item.getPartnerClientModule());
            }
        }

        success(new Gson().toJson(modules));
    }
}
