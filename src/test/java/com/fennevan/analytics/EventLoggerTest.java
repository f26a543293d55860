/*
 * Checks that one logEvent call writes exactly one line under the EventLogger log tag, and that
 * the line holds both arguments and the word action.
 */
package com.fennevan.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    @Test
    public void logEventWritesOneLogLine() {
        new EventLogger(RuntimeEnvironment.getApplication()).logEvent("level", "start");
        // ShadowLog collects log lines per tag, so lines under other tags don't count.
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("EventLogger");
        assertEquals(1, lines.size());
        String line = lines.get(0).msg;
        assertTrue(line, line.contains("level") && line.contains("start") && line.contains("action"));
    }
}
