package com.cyretra.essenzaapp.bridge.actions.device;

import android.content.Intent;
import android.provider.CalendarContract;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

/**
 * Opens the device calendar's new-event screen filled in from the args: [title, begin time and
 * end time in milliseconds since the epoch, location (optional), description (optional)]. The
 * user saves the event there.
 */
public class AddCalendarEventAction extends UiThreadAction {
    @Override
    protected void perform() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, getArgs().optString(0));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, getArgs().optLong(1));
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, getArgs().optLong(2));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, !getArgs().isNull(3) ? getArgs().optString(3) : null);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, !getArgs().isNull(4) ? getArgs().optString(4) : null);

        getActivity().startActivity(intent);
        success("Success");
    }
}
