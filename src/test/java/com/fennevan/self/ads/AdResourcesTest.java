package com.fennevan.self.ads;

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
        View layout = activity.getLayoutInflater().inflate(AdResources.Layouts.self_ads_interstitial_layout, null);
        int[] ids = {AdResources.Ids.header_image, AdResources.Ids.interstitial_image, AdResources.Ids.interstitial_title,
                AdResources.Ids.install_button, AdResources.Ids.close_button, AdResources.Ids.error_title,
                AdResources.Ids.browse_error};
        for (int id : ids) assertNotNull(layout.findViewById(id));
        assertEquals("Install", ((Button) layout.findViewById(AdResources.Ids.install_button)).getText().toString());
        assertEquals("Close", ((Button) layout.findViewById(AdResources.Ids.close_button)).getText().toString());
        assertEquals("Fennevan", activity.getString(AdResources.Strings.app_name));

        assertEquals(R.layout.self_ads_interstitial_layout, AdResources.Layouts.self_ads_interstitial_layout);
        assertEquals(R.id.header_image, AdResources.Ids.header_image);
        assertEquals(R.id.interstitial_image, AdResources.Ids.interstitial_image);
        assertEquals(R.id.interstitial_title, AdResources.Ids.interstitial_title);
        assertEquals(R.id.install_button, AdResources.Ids.install_button);
        assertEquals(R.id.close_button, AdResources.Ids.close_button);
        assertEquals(R.id.error_title, AdResources.Ids.error_title);
        assertEquals(R.id.browse_error, AdResources.Ids.browse_error);
        assertEquals(R.string.app_name, AdResources.Strings.app_name);
        assertEquals(R.string.button_close, AdResources.Strings.button_close);
        assertEquals(R.string.button_install, AdResources.Strings.button_install);
        assertEquals(R.string.image, AdResources.Strings.image);
        assertEquals(R.string.interstitial_title, AdResources.Strings.interstitial_title);
        assertEquals(R.string.logo, AdResources.Strings.logo);
        assertEquals(R.string.made_by, AdResources.Strings.made_by);
        assertEquals(R.string.shadow_down, AdResources.Strings.shadow_down);
        assertEquals(R.string.shadow_up, AdResources.Strings.shadow_up);
    }
}
