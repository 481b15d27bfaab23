/*
 * Screen where the user sets a home place and a company/school place for the assistant's cab card
 * and toggles an assistant setting. Tapping either place row starts AddAddressActivity for a
 * result, passing a title, an "option" tag and a location flag. onResume then reloads both stored
 * pick words from secure preferences and shows them in the rows. The slider's offset is read from
 * PrefsUtil in onCreate and written back in onDestroy. The back key and the matching menu item
 * both go through confirmBack, which can ask for confirmation before leaving.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.ui.widget.SlidingButton;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.util.LocationUtil;
import com.mi.android.pocolauncher.assistant.util.SecurePrefsUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PlaceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. onActivityResult ignores REQUEST_SET_LOCATION,
     * closes the screen on an OK REQUEST_SAVE_SETTING result, and logs every other code as
     * unknown.
     */
    private static final int REQUEST_SEARCH_ADDRESS = 0;
    private static final int REQUEST_SEARCH_OFFICE = 1;
    private static final int REQUEST_SET_LOCATION = 2;
    private static final int REQUEST_SAVE_SETTING = 3;

    private static final String TAG = "PlaceActivity";

    private LinearLayout homeLayout;
    private LinearLayout companySchoolLayout;
    private TextView companySchoolTitle;
    private TextView companySchoolSymbol;
    private TextView homeSymbol;
    private TextView homeTitle;
    private SlidingButton sliderButton;
    private Button nextButton;
    /**
     * Recomputed on each row tap: "permission" when network location is enabled, otherwise empty.
     * It reaches the next screen as the "permission_location" extra.
     */
    private String locationPermission;
    /**
     * Both pick words are refreshed from secure preferences in each onResume. A null or empty
     * value means that place is not set.
     */
    private String homePickWord;
    private String schoolPickWord;
    /**
     * When true, the next button is shown, and leaving without both addresses asks for
     * confirmation first. When false, neither happens.
     */
    private boolean addressRequired = false;  // 地址是否必需

    /**
     * TextUtils.isEmpty treats null as empty, so an unread or cleared preference counts as
     * missing.
     */
    private boolean hasBothAddresses() {
        return !TextUtils.isEmpty(homePickWord) && !TextUtils.isEmpty(schoolPickWord);
    }

    private void confirmBack() {

        // For example, with addressRequired true, home set and school empty, a dialog appears. In
        // every other case the screen closes at once.
        if (addressRequired && !hasBothAddresses()) {
            new AlertDialog.Builder(this).setMessage(getResources()
                    .getString(R.string.ms_setting_dialog_title))
                    .setPositiveButton(getResources().getString(R.string.ms_setting_dialog_quit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the superclass method so that this class's
                                    // onBackPressed override, which would show the dialog again,
                                    // is skipped.
                                    PlaceActivity.super.onBackPressed();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.ms_setting_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    // The negative button only records the click. The dialog
                                    // closes and the user stays on this screen.
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SET_LOCATION: {
                break;
            }
            case REQUEST_SAVE_SETTING: {
                if (resultCode == RESULT_OK) {
                    // The preferences screen reported success, so this screen closes as well. It
                    // calls super directly so confirmBack cannot intercept.
                    super.onBackPressed();
                }
                break;
            }
            default:
                LogUtil.error(TAG, "Unknown request code!");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the same confirmation as the options-menu item.
        confirmBack();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_place_next) {
            Intent intent = new Intent();
            // Opens the preferences screen by implicit action. An OK result from it closes this
            // screen in onActivityResult.
            intent.setAction("com.mi.android.pocolauncher.assistant.PREFERENCES");
            startActivityForResult(intent, REQUEST_SAVE_SETTING);

        } else if (id == R.id.home) {
            // For example, with network location off, the extra is sent as "", and the next screen
            // receives no permission hint.
            if (LocationUtil.isNetworkLocationEnabled(this)) {
                locationPermission = "permission";
            } else {
                locationPermission = "";
            }
            // The home row sends "option_home" and request code REQUEST_SEARCH_ADDRESS. The school
            // branch below differs only in its label, "option_school" and REQUEST_SEARCH_OFFICE.
            Intent intent = new Intent(this, AddAddressActivity.class);
            intent.putExtra("title", getString(R.string.ms_setting_home_label));
            intent.putExtra("permission_location", locationPermission);
            intent.putExtra("option", "option_home");
            startActivityForResult(intent, REQUEST_SEARCH_ADDRESS);

        } else if (id == R.id.company_school) {
            if (LocationUtil.isNetworkLocationEnabled(this)) {
                locationPermission = "permission";
            } else {
                locationPermission = "";
            }
            Intent intent = new Intent(this, AddAddressActivity.class);
            intent.putExtra("title", getString(R.string.ms_setting_school_label));
            intent.putExtra("permission_location", locationPermission);
            intent.putExtra("option", "option_school");
            startActivityForResult(intent, REQUEST_SEARCH_OFFICE);
        }
        // Runs after every branch, so taps on any view with this listener are tracked, including
        // unmatched ids.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_place);
        /*
         * Request to set the location provider
         */
        if (!LocationUtil.isNetworkLocationEnabled(this)) {
            try {
                Intent intent = new Intent("com.mi.android.pocolauncher.assistant.LOCATION_SETTING");
                startActivityForResult(intent, REQUEST_SET_LOCATION);
            } catch (ActivityNotFoundException ex) {
                LogUtil.error(TAG, "Activity not found!", ex);
            }
        }

        sliderButton = findViewById(R.id.checkbox_select);
        // The stored int is both the slider offset and the checked state. For example, a stored 0
        // leaves it unchecked at offset 0, and any nonzero value also checks it.
        int checked = PrefsUtil.getInt(CabPreference.KEY_ASSISTANT, 0);
        sliderButton.setSliderOffset(checked);
        if (checked != 0) {
            sliderButton.setChecked(true);
        }

        homeLayout = findViewById(R.id.home);
        homeLayout.setOnClickListener(this);

        companySchoolLayout = findViewById(R.id.company_school);
        companySchoolLayout.setOnClickListener(this);
        // Both rows include the same layout, so the same ids are looked up inside each row rather
        // than on the whole window.
        homeSymbol = homeLayout.findViewById(R.id.place_setting_symbol);
        companySchoolSymbol = companySchoolLayout.findViewById(R.id.place_setting_symbol);
        homeTitle = homeLayout.findViewById(R.id.place_setting_title);
        homeTitle.setText(getString(R.string.ms_home));
        companySchoolTitle = companySchoolLayout.findViewById(R.id.place_setting_title);
        companySchoolTitle.setText(getString(R.string.ms_company_or_school));

        ImageView home = homeLayout.findViewById(R.id.image);
        home.setVisibility(View.VISIBLE);
        ImageView work = companySchoolLayout.findViewById(R.id.image);
        work.setVisibility(View.VISIBLE);
        home.setImageResource(R.drawable.ms_home);
        work.setImageResource(R.drawable.ms_school);
        nextButton = findViewById(R.id.btn_place_next);
        nextButton.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        if (addressRequired) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Saves the current offset so the next onCreate restores the slider as it was left.
        if (null != sliderButton) {
            int checked = sliderButton.getSliderOffset();
            PrefsUtil.putInt(CabPreference.KEY_ASSISTANT, checked);
        }
        super.onDestroy();
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item is matched by its title text, not by id. It gets the same back
        // confirmation as the back key.
        if (item.getTitle().equals(getResources().getString(R.string.ms_place_label))) {
            confirmBack();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again after returning from the address screen, so a newly saved place shows up at
        // once. If a value is empty, the row keeps whatever text it already had.
        homePickWord = SecurePrefsUtil.getSecureString(this, "pick_word_home", null, "key_encrypt_assi");
        if (!TextUtils.isEmpty(homePickWord)) {
            homeSymbol.setText(homePickWord);
        }

        schoolPickWord = SecurePrefsUtil.getSecureString(this, "pick_word_school", null, "key_encrypt_assi");
        if (!TextUtils.isEmpty(schoolPickWord)) {
            companySchoolSymbol.setText(schoolPickWord);
        }
        // Enabled when at least one place is set. For example, home set with school empty enables
        // it, and both empty disables it.
        nextButton.setEnabled(!(TextUtils.isEmpty(homePickWord) && TextUtils.isEmpty(schoolPickWord)));

    }
}
