/*
 * Drives ExampleActivity under Robolectric through a scripted session. It first makes the store's
 * billing service resolvable and bindable, then starts the activity. Step by step, it accepts
 * consent, shows and closes the interstitial, starts and cancels a purchase and shares a link.
 * After each step, step prints and clears the activity's results, and at the end the EventLogger
 * log lines are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.StandInBillingStore;
import com.fennevan.facebook.FacebookHelper;
import com.fennevan.self.ads.AdResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts ExampleActivity under Robolectric on a device in Germany with the stand-in store
 * installed, plays the user's part and prints what each step gave back.
 * Run it with: mvn -B test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ExampleLauncher {

    @Test
    public void run() throws InterruptedException {
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // These three calls make the exact intent BillingHelper.startSetup builds resolve through
        // queryIntentServices and bind to the StandInBillingStore binder. Without them, setup
        // reports response 3.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(store, new IntentFilter(bind));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setPackage("com.android.vending"), store,
                new StandInBillingStore(RuntimeEnvironment.getApplication()));

        // setup() takes the activity through create, start and resume, so onCreate and onResume
        // have both run.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle(activity);
        step("Started", activity);
        View header = activity.findViewById(AdResources.Ids.header_image);
        System.out.println("  self-ads layout inflated: " + (header != null));
        System.out.println("  content visible: " + (activity.findViewById(android.R.id.content).getVisibility() == View.VISIBLE));

        // The cast assumes the newest dialog is the consent AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("  consent dialog: " + shadowOf(dialog).getTitle() + " / "
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step("Tapped Accept", activity);
        System.out.println("  content visible: " + (activity.findViewById(android.R.id.content).getVisibility() == View.VISIBLE)
                + ", personalized: " + activity.consent.isPersonalized());

        activity.ads.showInterstitial();
        // Half a second of looper time is also what AdManagerTest waits before the interstitial
        // dialog is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        step("Showed the interstitial", activity);
        // Dismissing the ad dialog fires the closed listener once the looper runs.
        ShadowDialog.getLatestDialog().dismiss();
        idle(activity);
        step("Closed the interstitial", activity);

        activity.billing.launchPurchaseFlow("premium");
        // Robolectric records the startIntentSenderForResult call instead of starting anything.
        // send() fires its intent, so it shows up as the next started activity.
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        buy.send();
        System.out.println("  buy intent started for result " + buy.requestCode + ": "
                + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Plays the store's answer. BillingHelper.handleActivityResult claims it only when 10001
        // equals the request code the purchase was launched with, and a cancel gives result -1005.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        step("Started a purchase and cancelled it", activity);

        FacebookHelper.shareLink(activity, "https://example.com/game".toCharArray());
        // The intent that shareLink started; the link is read from its EXTRA_TEXT below.
        Intent share = shadowOf(activity).getNextStartedActivity();
        step("Shared a link", activity);
        System.out.println("  intent started: " + share + " text=" + share.getStringExtra(Intent.EXTRA_TEXT));

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventLogger"))
            System.out.println("Event log: " + item.msg);
    }

    /**
     * Fifty rounds of running due main-looper tasks, with 10 ms sleeps between them, give other
     * threads such as BillingHelper's inventory thread about half a second to post back. A single
     * idle would miss anything posted after it returns.
     */
    private static void idle(ExampleActivity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void step(String name, ExampleActivity activity) {
        System.out.println(name + ":");
        // Splitting an empty buffer yields one empty string, which the isEmpty check skips.
        for (String line : activity.results.toString().split("\n"))
            if (!line.isEmpty()) System.out.println("  " + line);
        activity.results.setLength(0);
    }
}
