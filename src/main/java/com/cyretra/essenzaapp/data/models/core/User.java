package com.cyretra.essenzaapp.data.models.core;

import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.models.modules.RoleObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app user: id, name, free key/value data and the roles that decide which modules the user
 * may open. Stored as JSON by field name, so renaming a field loses the saved value.
 */
public class User {
    /**
     * Every user holds this role, so modules granted to it are open to anyone.
     */
    public static final String DEFAULT_ROLE = "Everyone";

    private String Id;
    private String Name;
    private HashMap<String, String> Data;
    private ArrayList<String> RolesArray;

    /**
     * A new anonymous user holding only the default role.
     */
    public static User getDefaultUser() {
        User user = new User();
        user.Data = new HashMap<>();
        user.ensureRoleListPopulated();
        return user;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public Map<String, String> getData() {
        return Data;
    }

    /**
     * A null value removes the key.
     */
    public void setData(String key, String value) {
        if (Data == null) {
            Data = new HashMap<>();
        }

        if (value == null) {
            Data.remove(key);
        } else {
            Data.put(key, value);
        }
    }

    public ArrayList<String> getRolesArray() {
        return RolesArray;
    }

    /**
     * Replaces the roles; a null list leaves only the default role.
     */
    public void setRoleList(ArrayList<String> roles) {
        RolesArray = roles != null ? new ArrayList<>(roles) : new ArrayList<String>();
        ensureRoleListPopulated();
    }

    /**
     * Adds the roles not held yet and removes the given ones, compared case-insensitively. Either
     * list may be null. The default role is always kept.
     */
    public void addRemoveUserRoles(List<String> rolesToAdd, List<String> rolesToRemove) {
        ensureRoleListPopulated();

        if (rolesToAdd != null) {
            for (String role : rolesToAdd) {
                if (!containsRole(RolesArray, role)) {
                    RolesArray.add(role);
                }
            }
        }

        if (rolesToRemove != null) {
            for (String role : rolesToRemove) {
                for (int i = RolesArray.size() - 1; i >= 0; i--) {
                    if (RolesArray.get(i).equalsIgnoreCase(role)) {
                        RolesArray.remove(i);
                    }
                }
            }
        }

        ensureRoleListPopulated();
    }

    /**
     * Makes the role list non-null and holding the default role, e.g. after loading from JSON.
     */
    public void ensureRoleListPopulated() {
        if (RolesArray == null) {
            RolesArray = new ArrayList<>();
        }

        if (!containsRole(RolesArray, DEFAULT_ROLE)) {
            RolesArray.add(0, DEFAULT_ROLE);
        }
    }

    /**
     * The roles joined with ", ", for example "Everyone, Member".
     */
    public String getRolesString() {
        StringBuilder builder = new StringBuilder();

        if (RolesArray != null) {
            for (String role : RolesArray) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(role);
            }
        }

        return builder.toString();
    }

    /**
     * True if the checked roles include one of roles and none of deniedRoles, compared
     * case-insensitively. The checked roles are userRoles, or this user's roles when userRoles is
     * null. A null or empty roles list grants nothing; a null deniedRoles denies nothing.
     */
    public boolean isInRoles(List<String> roles, List<String> deniedRoles, List<String> userRoles) {
        List<String> rolesToCheck = userRoles != null ? userRoles : RolesArray;

        if (roles == null || rolesToCheck == null) {
            return false;
        }

        boolean granted = false;
        for (String role : rolesToCheck) {
            if (containsRole(deniedRoles, role)) {
                return false;
            }
            if (containsRole(roles, role)) {
                granted = true;
            }
        }

        return granted;
    }

    /**
     * True if the module's roles grant it to this user or let this user view it. A view-only
     * module opens the login module instead (see MainActivity.loadModuleFragment).
     */
    public boolean canSee(PartnerClientModule module) {
        RoleObject roleObject = module.getRoleObject();

        return isInRoles(roleObject.getGrant(), roleObject.getDeny(), null)
                || isInRoles(roleObject.getView(), null, null);
    }

    private static boolean containsRole(List<String> roles, String role) {
        if (roles != null) {
            for (String candidate : roles) {
                if (candidate != null && candidate.equalsIgnoreCase(role)) {
                    return true;
                }
            }
        }

        return false;
    }
}
