package com.fennevan.analytics;

import android.content.Context;

/**
 * Public interface for event logging; the thread and send step both do nothing.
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
        // No-op.
    }

    public void logEvent(final String category, final String event)
    {
        // The action is always the literal "action".
        sendEvent(category, event, "action");
    }
}
