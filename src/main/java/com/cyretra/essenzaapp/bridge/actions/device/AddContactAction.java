package com.cyretra.essenzaapp.bridge.actions.device;

import android.content.Intent;
import android.provider.ContactsContract;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

/**
 * Opens the device contacts' new-contact screen filled in from the args: [name, phone (optional),
 * email (optional), company (optional)]. The user saves the contact there.
 */
public class AddContactAction extends UiThreadAction {
    @Override
    protected void perform() {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, getArgs().optString(0));
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, !getArgs().isNull(1) ? getArgs().optString(1) : null);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, !getArgs().isNull(2) ? getArgs().optString(2) : null);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, !getArgs().isNull(3) ? getArgs().optString(3) : null);

        getActivity().startActivity(intent);
        success("Success");
    }
}
