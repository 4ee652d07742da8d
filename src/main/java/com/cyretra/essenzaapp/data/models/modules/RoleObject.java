package com.cyretra.essenzaapp.data.models.modules;

import java.util.List;

/**
 * Role names that decide who may use a module: Grant opens it, Deny overrides Grant, and View
 * shows it to users who must log in first. Serialised by field name.
 */
public class RoleObject {
    private List<String> Grant;
    private List<String> Deny;
    private List<String> View;

    public List<String> getGrant() {
        return Grant;
    }

    public List<String> getDeny() {
        return Deny;
    }

    public List<String> getView() {
        return View;
    }
}
