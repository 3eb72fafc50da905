/*
 * Static values shared across the app: ad unit id strings, share and privacy-policy texts, and
 * isActive_adMob, which Mas_SettingActivity checks before setting up its interstitial with
 * FB_INTRESTITIAL_AD_PUB_ID.
 */
package mas.passcode.secretlock;

public class Mas_const
        {
            public static String FB_INTRESTITIAL_AD_PUB_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
            public static String FB_NATIVE_PUB_ID = "YOUR_NATIVE_AD_UNIT_ID";
            public static String FB_BANNER_PUB_ID = "YOUR_BANNER_AD_UNIT_ID";
            public static String SHARE_APP = "https://play.google.com/store/apps/developer?id=Sample+Developer";
            public static String PRIVACY_POLICY = "<a href='http://apps-one.example/privacy-policy.html'>Ads by Sample Studio</a>";
            public static String PRIVACY_POLICY2 = "http://apps-two.example/privacy-policy.html";
            public static boolean isActive_adMob = true;

}
