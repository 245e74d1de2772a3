/*
 * Opens each item of the main screen's overflow popup and checks the intent it starts, plus the
 * privacy screen's online and offline loading. Each choice clicks the privacy button to build the
 * popup, then calls its item listener directly with the chosen item.
 */
package app.wallpaper.parallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParallaxMainactivityMenuTest {

    ParallaxMainactivity main;

    @Before
    public void openTheSetUpMainScreen() {
        // copydata true marks first-run setup as done, so the screen opens without copying or
        // downloading.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("copydata", true).commit();
        main = Robolectric.buildActivity(ParallaxMainactivity.class).setup().get();
    }

    void choose(int itemId) {
        main.findViewById(R.id.btn_privacy).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void privacyOpensThePolicyScreen() {
        choose(R.id.privacy);
        assertEquals(ParallaxPrivacyPolicyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsOpensTheStoreOrToastsWhenThereIsNone() {
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which the app answers with a toast instead of a started
        // activity.
        shadowOf(Host.app()).checkActivities(true);
        choose(R.id.rateus);
        assertEquals("Playstore is Not Installed...!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A store app is registered for the market intent, so the same choice now starts it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.wallpaper.parallaxwallpaper"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(market, store);
        choose(R.id.rateus);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only the action and data are compared, not the resolved component.
        assertEquals(market.getData(), started.getData());
    }

    @Test
    public void tellAFriendSharesTheTextWithThePackageName() {
        choose(R.id.tellfriend);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the share_text string with the package name appended directly, with
        // no separator.
        assertEquals(main.getString(R.string.share_text) + "app.wallpaper.parallaxwallpaper", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePolicyLoadsOnlineAndTheBundledCopyWithAToastOffline() throws Exception {
        Host.online(true);
        ParallaxPrivacyPolicyActivity online = Robolectric.buildActivity(ParallaxPrivacyPolicyActivity.class).setup().get();
        // Online, the policy web view loads the remote page, and the back button finishes the
        // screen.
        assertEquals("https://policy.example/home", shadowOf((WebView) online.findViewById(R.id.webView1)).getLastLoadedUrl());
        online.findViewById(R.id.btn_back).performClick();
        assertTrue(online.isFinishing());

        Host.online(false);
        ParallaxPrivacyPolicyActivity offline = Robolectric.buildActivity(ParallaxPrivacyPolicyActivity.class).setup().get();
        // Offline, it falls back to the bundled asset page and shows the connect toast.
        assertEquals("file:///android_asset/Privacypolicy.html", shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        // Checks the bundled page exists and is not empty.
        assertTrue(offline.getAssets().open("Privacypolicy.html").read() > 0);
    }
}
