/*
 * Groups fixed integer identifiers for a self-promotion interstitial into nested holder classes
 * for view ids, a layout and strings, so other code can refer to them by name. Values assigned in
 * static blocks are not compile-time constants, so unlike the directly initialized ones javac does
 * not copy them into the code that reads them.
 */
package com.fennevan.self.ads;

public final class AdResources
{
    public static final class Ids
    {
       public static final int close_button = 2131558442;
       public static final int install_button = 2131558491;
       public static final int interstitial_image = 2131558492;
       public static final int interstitial_title = 2131558493;
       public static final int header_image = 2131558482;

       /**
        * Left blank final here and assigned exactly once in the static block below.
        */
       public static final int browse_error;

       public static final int error_title;

       static {
           browse_error = 2131558441;
           error_title = 2131558472;
       }

    }
    public static final class Layouts
    {
       public static final int self_ads_interstitial_layout;

       static
       {
           self_ads_interstitial_layout = 2131296328;
       }
    }
    public static final class Strings
    {
       public static final int logo = 2131165324;
       public static final int made_by = 2131165325;
       public static final int shadow_down = 2131165379;
       public static final int shadow_up = 2131165380;

       public static final int app_name;
       public static final int button_close;
       public static final int button_install;
       public static final int image;
       public static final int interstitial_title;

       static
       {
           app_name = 2131165215;
           button_close = 2131165264;
           button_install = 2131165265;
           image = 2131165311;
           interstitial_title = 2131165316;
       }
    }

}
