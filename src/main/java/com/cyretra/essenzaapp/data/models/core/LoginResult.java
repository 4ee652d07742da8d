package com.cyretra.essenzaapp.data.models.core;

/**
 * Answer of the app login call: whether the user was found and, if so, the user's data as the API
 * sends it.
 */
public class LoginResult {
    public boolean success;
    public Object userData;
}
