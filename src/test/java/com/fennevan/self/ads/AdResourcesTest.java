/*
 * Checks that the AdResources constants point at the app's generated resources. The test inflates
 * the interstitial layout, finds each view id in it, reads the two button labels and resolves each
 * string. It then compares the constants with the R fields in the same order.
 */
package com.fennevan.self.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.fennevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdResourcesTest {

    @Test
    public void layoutViewsAndStringsResolveToTheGeneratedIds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null parent is enough here, since only view lookups follow.
        View layout = activity.getLayoutInflater().inflate(AdResources.Layouts.self_ads_interstitial_layout, null);
        int[] ids = {AdResources.Ids.header_image, AdResources.Ids.interstitial_image, AdResources.Ids.interstitial_title,
                AdResources.Ids.install_button, AdResources.Ids.close_button, AdResources.Ids.error_title,
                AdResources.Ids.browse_error};
        // Each id must exist in this layout, not merely in R.
        for (int id : ids) assertNotNull(layout.findViewById(id));
        assertEquals("Install", ((Button) layout.findViewById(AdResources.Ids.install_button)).getText().toString());
        assertEquals("Close", ((Button) layout.findViewById(AdResources.Ids.close_button)).getText().toString());
        int[] strings = {AdResources.Strings.app_name, AdResources.Strings.button_close, AdResources.Strings.button_install,
                AdResources.Strings.image, AdResources.Strings.interstitial_title, AdResources.Strings.logo,
                AdResources.Strings.made_by, AdResources.Strings.shadow_down, AdResources.Strings.shadow_up};
        // getString throws for an id that is not defined, so reaching each check already shows
        // that the string resolves.
        for (int id : strings) assertNotNull(activity.getString(id));

        // The R arrays must list the fields in the same order as ids and strings, because
        // assertArrayEquals compares position by position.
        assertEquals(R.layout.self_ads_interstitial_layout, AdResources.Layouts.self_ads_interstitial_layout);
        assertArrayEquals(new int[] {R.id.header_image, R.id.interstitial_image, R.id.interstitial_title,
                R.id.install_button, R.id.close_button, R.id.error_title, R.id.browse_error}, ids);
        assertArrayEquals(new int[] {R.string.app_name, R.string.button_close, R.string.button_install, R.string.image,
                R.string.interstitial_title, R.string.logo, R.string.made_by, R.string.shadow_down, R.string.shadow_up}, strings);
    }
}
