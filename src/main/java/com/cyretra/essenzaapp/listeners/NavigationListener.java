/*
 * Callback that receives a selected navigation item together with its index.
 */
package com.cyretra.essenzaapp.listeners;

import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;

public interface NavigationListener {
    void onItemSelected(NavigationItem item, int index);
}
