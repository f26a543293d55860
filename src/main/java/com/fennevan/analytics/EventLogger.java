package com.fennevan.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Public interface for event logging; each event is sent to Android's log, and the thread does
 * nothing.
 */
public class EventLogger
{
    private Context context;

    public EventLogger(final Context context)
    {
        this.context = context;
        new Thread()
        {
            public void run()
            {
                // No-op.
            }
        }.start();
    }

    private void sendEvent(final String category, final String event, final String action)
    {
        Log.i("EventLogger", "category=" + category + " event=" + event + " action=" + action);
    }

    public void logEvent(final String category, final String event)
    {
        // The action is always the literal "action".
        sendEvent(category, event, "action");
    }
}
