/*
 * Shows the wallpaper's settings screen and keeps each control in step with the app's default
 * SharedPreferences. onCreate reads each stored value to set the starting state of the two seek
 * bars, the check boxes, the colour picker and the shader radio group. It then attaches listeners
 * that write every change back through one shared editor and commit it at once. Icon clicks open
 * and close four expandable sections.
 */
package app.wallpaper.parallaxwallpaper;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import app.zallanex.expandablelayout.ExpandableLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class MySettingActivity extends AppCompatActivity{

	SharedPreferences preferences;
	/**
	 * Created once in onCreate and reused by every listener; each put is followed by commit, so a
	 * change is written synchronously before the listener returns.
	 */
	SharedPreferences.Editor preferencesEditor;

	CheckBox invertRollCheckBox, invertPitchCheckBox, homePanningCheckBox, invertLayerSpeedCheckBox, showHudCheckBox;

	RadioGroup shaderGroup;
	RadioButton originalRadio, grayScaleRadio, redOnlyRadio, greenOnlyRadio, blueOnlyRadio;

	ImageView lightColorImage;


    //expandable
    ExpandableLayout rollLevelLayout;
    ExpandableLayout pitchLevelLayout;
    ExpandableLayout lightColorLayout;
    ExpandableLayout shaderPrefLayout;


    //seekbar
    private SeekBar rollSeekBar, pitchSeekBar;
	/**
	 * Seek bar positions map to stored values as value = progress * step + min; with these numbers
	 * (0 to 10, step 1) progress equals the stored value and the bar has 11 positions.
	 */
	private int rollMax = 10;
	private int pitchMax = 10;
	private int rollMin = 0;
	private int pitchMin = 0;
	private int rollStep = 1;
	private int pitchStep = 1;
	private int rollDefault = 5;
	private int pitchDefault = 5;
    //color picker
    private ColorPicker colorPicker;
    private SaturationBar saturationBar;
    private ValueBar valueBar;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		// The back button does the same as the system back key.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		preferencesEditor = preferences.edit();

		rollSeekBar = findViewById(R.id.seekbar);
		pitchSeekBar = findViewById(R.id.seekbar2);

		// Max is the count of steps between min and max, and a stored value is turned back into a
		// position index on load; e.g. a stored 7 gives progress (7 - 0) / 1 = 7.
		rollSeekBar.setMax((rollMax - rollMin) / rollStep);
		rollSeekBar.setProgress((preferences.getInt("rolllevel_seek", rollDefault) - rollMin) / rollStep);
		rollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved only when the finger is lifted, not in onProgressChanged, so one drag
				// leads to one write.
				preferencesEditor.putInt("rolllevel_seek", rollSeekBar.getProgress() * rollStep + rollMin);
				preferencesEditor.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

		});

		// Same mapping and save-on-release as the roll bar, with the pitch fields and key.
		pitchSeekBar.setMax((pitchMax - pitchMin) / pitchStep);
		pitchSeekBar.setProgress((preferences.getInt("pitchlevel_seek", pitchDefault) - pitchMin) / pitchStep);
		pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				preferencesEditor.putInt("pitchlevel_seek", pitchSeekBar.getProgress() * pitchStep + pitchMin);
				preferencesEditor.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

		});

		//invert roll
		invertRollCheckBox = findViewById(R.id.ch_invertroll);
		// The saved state is set before the listener is attached, so restoring it does not write
		// it back; unset flags read as false, except homepanning, which defaults to true.
		invertRollCheckBox.setChecked(preferences.getBoolean("invertroll", false));
		invertRollCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferencesEditor.putBoolean("invertroll", isChecked);
				preferencesEditor.commit();
			}
		});
		//invert Pitch
		invertPitchCheckBox = findViewById(R.id.ch_invertpitch);
		invertPitchCheckBox.setChecked(preferences.getBoolean("invertpitch", false));
		invertPitchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferencesEditor.putBoolean("invertpitch", isChecked);
				preferencesEditor.commit();
			}
		});
		//home panning
		homePanningCheckBox = findViewById(R.id.ch_homepanning);
		homePanningCheckBox.setChecked(preferences.getBoolean("homepanning", true));
		homePanningCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferencesEditor.putBoolean("homepanning", isChecked);
				preferencesEditor.commit();
			}
		});
		//invert Layer speed
		invertLayerSpeedCheckBox = findViewById(R.id.ch_invertlayerspeed);
		invertLayerSpeedCheckBox.setChecked(preferences.getBoolean("invertlayerspeed", false));
		invertLayerSpeedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferencesEditor.putBoolean("invertlayerspeed", isChecked);
				preferencesEditor.commit();
			}
		});

		//light color
        lightColorImage = findViewById(R.id.img_pref_lightcolor);
		// Light colour is stored as "r;g;b;a" with 0-255 parts, and Color.argb takes alpha first,
		// hence arr[3] leads; unset means opaque white, and a string with fewer than four fields
		// throws ArrayIndexOutOfBoundsException here.
		String[] arr = preferences.getString("pref_lightcolor", "255;255;255;255").split(";");
		int lightColor = Color.argb(Integer.parseInt(arr[3]), Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));


        colorPicker = findViewById(R.id.picker);
        saturationBar = findViewById(R.id.saturationbar);
        valueBar = findViewById(R.id.valuebar);
        colorPicker.addSaturationBar(saturationBar);
        colorPicker.addValueBar(valueBar);

		// The stored colour is applied before the change listener exists, so loading it does not
		// trigger a save.
		colorPicker.setColor(lightColor);

        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);

                // Written in the same r;g;b;a order the loader parses; e.g. opaque red is saved as
                // "255;0;0;255".
                preferencesEditor.putString("pref_lightcolor", String.format("%d;%d;%d;%d", r, g, b, a));
                preferencesEditor.commit();
            }
        });

		//show hud
		showHudCheckBox = findViewById(R.id.ch_showhud);
		showHudCheckBox.setChecked(preferences.getBoolean("showhud", false));
		showHudCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferencesEditor.putBoolean("showhud", isChecked);
				preferencesEditor.commit();
			}
		});

		//shader
		String shaderDiff = preferences.getString("shaderpref", "-default.glsl");
		int checkedRadio = -1;
		shaderGroup = findViewById(R.id.radios_shaderpref);
		originalRadio = shaderGroup.findViewById(R.id.original);
		grayScaleRadio = shaderGroup.findViewById(R.id.gray_scale);
		redOnlyRadio = shaderGroup.findViewById(R.id.red_only);
		greenOnlyRadio = shaderGroup.findViewById(R.id.green_only);
		blueOnlyRadio = shaderGroup.findViewById(R.id.blue_only);
		switch (shaderDiff) {
		case "-default.glsl":
			checkedRadio = 0;
			break;
		case "-grayscale.glsl":
			checkedRadio = 1;
			break;
		case "-red.glsl":
			checkedRadio = 2;
			break;
		case "-green.glsl":
			checkedRadio = 3;
			break;
		case "-blue.glsl":
			checkedRadio = 4;
			break;
		}
		// A value matching none of the five suffixes leaves checkedRadio at -1, so no radio is
		// checked.
		switch (checkedRadio) {
		case 0:
			originalRadio.setChecked(true);
			break;
		case 1:
			grayScaleRadio.setChecked(true);
			break;
		case 2:
			redOnlyRadio.setChecked(true);
			break;
		case 3:
			greenOnlyRadio.setChecked(true);
			break;
		case 4:
			blueOnlyRadio.setChecked(true);
			break;
		}
		// Attached after the saved choice is restored, so the restore does not rewrite the
		// preference.
		shaderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.original:
					preferencesEditor.putString("shaderpref", "-default.glsl");
					break;
				case R.id.gray_scale:
					preferencesEditor.putString("shaderpref", "-grayscale.glsl");
					break;
				case R.id.red_only:
					preferencesEditor.putString("shaderpref", "-red.glsl");
					break;
				case R.id.green_only:
					preferencesEditor.putString("shaderpref", "-green.glsl");
					break;
				case R.id.blue_only:
					preferencesEditor.putString("shaderpref", "-blue.glsl");
					break;
				// Any id outside the five buttons returns without committing.
				default:
					return;
				}
				preferencesEditor.commit();
			}
		});

        rollLevelLayout = findViewById(R.id.expandable_rolllevel);
        findViewById(R.id.img_rolllevel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rollLevelLayout.toggle();
            }
        });

        pitchLevelLayout = findViewById(R.id.expandable_pitchlevel);
        findViewById(R.id.img_pitchlevel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pitchLevelLayout.toggle();
            }
        });

        lightColorLayout = findViewById(R.id.expand_lightcolor);
        // The light colour section is opened by tapping the colour preview image rather than a
        // separate icon.
        lightColorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lightColorLayout.toggle();
            }
        });

        shaderPrefLayout = findViewById(R.id.expand_shaderpref);
        findViewById(R.id.img_shaderpref).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shaderPrefLayout.toggle();
            }
        });

        // Reset stores opaque white, commits, then reads and parses the preference back so the
        // picker shows exactly the stored value.
        findViewById(R.id.img_pref_lightcolor_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferencesEditor.putString("pref_lightcolor", String.format("%d;%d;%d;%d", 255, 255, 255, 255));
                preferencesEditor.commit();

                String[] arr = preferences.getString("pref_lightcolor", "255;255;255;255").split(";");
                int lightColor = Color.argb(Integer.parseInt(arr[3]), Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
                colorPicker.setColor(lightColor);
            }
        });
	}
}
