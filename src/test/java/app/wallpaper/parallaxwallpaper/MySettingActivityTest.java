/*
 * Drives each control of the settings screen and checks the stored preference value, then reopens
 * the screen to check that the stored values are shown again. Sections are checked to expand on a
 * header tap and collapse on a second one after their animation ends.
 */
package app.wallpaper.parallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {

    SharedPreferences prefs;
    MySettingActivity settings;

    @Before
    public void open() {
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // Each test gets a fresh activity; setup() runs create, start and resume, so the views
        // already show what is stored.
        settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
    }

    void slide(int seekBarId, int progress) {
        SeekBar bar = settings.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly
        // as a finished drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void everyChangeIsStoredAtOnceAndShownAgainOnReopening() {
        // Defaults with nothing stored: roll level 5, home panning on, original shader.
        assertEquals(5, ((SeekBar) settings.findViewById(R.id.seekbar)).getProgress());
        assertTrue(((CheckBox) settings.findViewById(R.id.ch_homepanning)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.original)).isChecked());

        slide(R.id.seekbar, 8);
        slide(R.id.seekbar2, 2);
        // Each box is clicked once, flipping it; home panning starts checked, so it alone ends
        // unchecked.
        int[] boxes = {R.id.ch_invertroll, R.id.ch_invertpitch, R.id.ch_homepanning, R.id.ch_invertlayerspeed, R.id.ch_showhud};
        for (int box : boxes) {
            settings.findViewById(box).performClick();
        }
        ColorPicker picker = settings.findViewById(R.id.picker);
        picker.setColor(Color.rgb(200, 40, 40));
        // Read back from the picker rather than taken from the rgb literal, so the stored text is
        // compared with what the picker actually holds.
        int chosen = picker.getColor();
        settings.findViewById(R.id.blue_only).performClick();

        assertEquals(8, prefs.getInt("rolllevel_seek", 0));
        assertEquals(2, prefs.getInt("pitchlevel_seek", 0));
        assertTrue(prefs.getBoolean("invertroll", false));
        assertTrue(prefs.getBoolean("invertpitch", false));
        assertFalse(prefs.getBoolean("homepanning", true));
        assertTrue(prefs.getBoolean("invertlayerspeed", false));
        assertTrue(prefs.getBoolean("showhud", false));
        // Stored as red;green;blue;alpha decimals, for example 255;255;255;255 for opaque white.
        assertEquals(String.format("%d;%d;%d;%d", Color.red(chosen), Color.green(chosen), Color.blue(chosen), Color.alpha(chosen)),
                prefs.getString("pref_lightcolor", null));
        assertEquals("-blue.glsl", prefs.getString("shaderpref", null));

        // A new activity reads everything back from the same preferences.
        settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        assertEquals(8, ((SeekBar) settings.findViewById(R.id.seekbar)).getProgress());
        assertEquals(2, ((SeekBar) settings.findViewById(R.id.seekbar2)).getProgress());
        for (int box : boxes) {
            // Every box except home panning is expected checked.
            assertEquals(box != R.id.ch_homepanning, ((CheckBox) settings.findViewById(box)).isChecked());
        }
        assertEquals(chosen, ((ColorPicker) settings.findViewById(R.id.picker)).getColor());
        assertTrue(((RadioButton) settings.findViewById(R.id.blue_only)).isChecked());
    }

    @Test
    public void eachShaderRadioStoresItsFileSuffix() {
        int[] radios = {R.id.gray_scale, R.id.red_only, R.id.green_only, R.id.blue_only, R.id.original};
        // Suffixes are in the same order as the radios they belong to.
        String[] suffixes = {"-grayscale.glsl", "-red.glsl", "-green.glsl", "-blue.glsl", "-default.glsl"};
        for (int i = 0; i < radios.length; i++) {
            settings.findViewById(radios[i]).performClick();
            assertEquals(suffixes[i], prefs.getString("shaderpref", null));
        }
    }

    @Test
    public void resetStoresOpaqueWhiteAndSetsThePicker() {
        ColorPicker picker = settings.findViewById(R.id.picker);
        picker.setColor(Color.rgb(20, 90, 200));
        // Reset overrides whatever the picker was set to just before.
        settings.findViewById(R.id.img_pref_lightcolor_reset).performClick();

        assertEquals("255;255;255;255", prefs.getString("pref_lightcolor", null));
        assertEquals(Color.WHITE, picker.getColor());
    }

    @Test
    public void aHeaderTapExpandsItsSectionAndASecondCollapsesIt() {
        // Pairs of header image id and expandable body id.
        int[][] sections = {{R.id.img_rolllevel, R.id.expandable_rolllevel}, {R.id.img_pitchlevel, R.id.expandable_pitchlevel},
                {R.id.img_pref_lightcolor, R.id.expand_lightcolor}, {R.id.img_shaderpref, R.id.expand_shaderpref}};
        for (int[] section : sections) {
            View body = settings.findViewById(section[1]);
            assertEquals(View.GONE, body.getVisibility());
            settings.findViewById(section[0]).performClick();
            assertEquals(View.VISIBLE, body.getVisibility());
            // 400 ms of looper time lets the expand animation end, after which the body keeps a
            // non-zero height.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            assertTrue(body.getHeight() > 0);

            settings.findViewById(section[0]).performClick();
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            // Only after the collapse animation ends is the body set to GONE.
            assertEquals(View.GONE, body.getVisibility());
        }
    }
}
