/*
 * Robolectric tests for ConsentManager under a German locale, whose country is on
 * ConsentInformation's EEA list, so a consent dialog is asked for. Callbacks are recorded as
 * strings in events. The dialogs are AlertDialogs, so the tests press their buttons through
 * getButton. Each test gets a new application, and ConsentInformation.getInstance replaces its
 * instance when the application differs, so a stored status does not carry over between tests.
 */
package com.fennevan.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ConsentManagerTest {

    private Activity activity;
    private ConsentManager consent;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each text is distinct, so every assertion shows which config field the dialog used.
        ConsentConfig config = new ConsentConfig();
        config.title = "Your data";
        config.consentMessage = "May we personalize ads?";
        config.revokeMessage = "Revoke your consent?";
        config.acceptButtonText = "Accept";
        config.declineButtonText = "Decline";
        config.policyButtonText = "Policy";
        config.privacyPolicyUrl = "https://example.com/privacy";
        consent = new ConsentManager(activity, config);
        consent.setShowCallback(context -> events.add("show"));
        consent.setCancelCallback(context -> events.add("cancel"));
        consent.setConsentReadyCallback(context -> events.add("ready"));
        // Only the status goes into the event, for example "changed PERSONALIZED". The
        // advertising-id flag is not recorded.
        consent.setConsentChangedCallback((context, status, useAdvertisingId) -> events.add("changed " + status));
    }

    /**
     * Idling the main looper runs anything that was posted before the latest dialog is read.
     * getLatestDialog gives null when no dialog was shown.
     */
    private AlertDialog requestDialog() {
        consent.requestConsentInfo();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * AlertDialog shows its message in the view with id android.R.id.message.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptStoresPersonalizedAndShowsTheContent() {
        AlertDialog dialog = requestDialog();
        // While the dialog asks, the activity's content is hidden (GONE). Accepting should make it
        // VISIBLE again.
        View content = activity.findViewById(android.R.id.content);
        assertEquals(View.GONE, content.getVisibility());
        assertTrue(dialog.isShowing());
        assertEquals("Your data", shadowOf(dialog).getTitle().toString());
        assertEquals("May we personalize ads?", text(dialog, android.R.id.message));
        assertEquals("Accept", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Decline", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Policy", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(List.of("show"), events);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        // Accepting reports the change rather than "ready", dismisses the dialog and stores the
        // personalized status.
        assertEquals(List.of("show", "changed PERSONALIZED"), events);
        assertFalse(dialog.isShowing());
        assertTrue(consent.isPersonalized());
    }

    @Test
    public void policyOpensTheLinkAndDeclineCancels() {
        AlertDialog dialog = requestDialog();
        // The policy button opens the URL in a VIEW intent and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/privacy", opened.getDataString());
        assertTrue(dialog.isShowing());

        // Declining gives "cancel", not "changed", and personalized stays false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("show", "cancel"), events);
        assertFalse(consent.isPersonalized());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void readyWithoutDialogOutsideTheEea() {
        consent.requestConsentInfo();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("ready"), events);
    }

    @Test
    public void readyWithoutDialogWhenAStatusIsStored() {
        // Any stored status other than UNKNOWN skips the dialog.
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        consent.requestConsentInfo();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("ready"), events);
    }

    @Test
    public void revokeResetsConsentAndCancelsLater() {
        // Before any consent is stored, asking to revoke shows nothing.
        consent.showRevokeConsentDialog();
        assertNull(ShadowDialog.getLatestDialog());

        // Accepting first stores a status to revoke. Clearing events leaves only what the revoke
        // causes.
        requestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        events.clear();
        consent.showRevokeConsentDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your data", shadowOf(dialog).getTitle().toString());
        assertEquals("Revoke your consent?", text(dialog, android.R.id.message));
        // The revoke dialog takes its title from the config but uses the system's OK and Cancel
        // labels.
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(android.R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // OK resets the consent and closes the dialog at once, but "cancel" comes only after 500
        // ms: nothing is recorded at 499 ms, and it arrives after 1 ms more.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(consent.isPersonalized());
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(List.of(), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("cancel"), events);
    }
}
