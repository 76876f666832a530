/*
 * Shows a permissions screen with three tiles for Bluetooth, location and Wi-Fi, a Start button,
 * and an optional consent line for a privacy policy and terms of use. Each tile tap turns its
 * service on or off or asks the system to. Each tile's look is refreshed 500 ms after creation,
 * focus changes, taps and results. The refreshers and updateMissingPermissionName share
 * missingPermissionName, which onStartClick uses to offer a dialog for the first missing service.
 * wantToStart makes each later enable result retry the start. Closing either hands off a deep
 * link, blocks on missing consent, opens campus selection or just finishes, depending on how the
 * screen was launched.
 */
package com.evmetia.medinav3.launch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.WebViewActivity;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;

public class StartPermissionsActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * Uses the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Request code for the runtime location permission prompt, matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 1000;

    // Request codes for Enabling Bluetooth and Location services
    private static final int REQUEST_ENABLE_BLUETOOTH = 101;
    /**
     * Passed to startResolutionForResult for the location settings dialog and matched in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_LOCATION  = 102;

    /**
     * Set to true only when the user taps Enable in the missing-service dialog, and never cleared
     * in this class. From then on, each successful enable result re-runs onStartClick.
     */
    private boolean wantToStart = false;
    /**
     * Decides whether the consent row is shown and is forwarded to campus selection.
     */
    private boolean paramStartedFromLauncherScreen = false;

    /**
     * Kept so a second Start tap does not stack another dialog over one that is still showing.
     */
    private Dialog missingPermissionDialog;
    /**
     * Holds a localized display name, such as the bluetooth or location string resource. It is
     * compared with those same strings to pick which enable action the dialog runs. It is only
     * overwritten, never cleared.
     */
    private String missingPermissionName;
    /**
     * UI-only off switch for location: while true, the location tile shows off and Start is
     * refused even if location really works.
     */
    private boolean locationManuallyDisabled = false;
    /**
     * Defaults to true and is overridden only when a venue config supplies a permission screen.
     */
    private boolean isCheckboxRequired = true;

    /**
     * While false, Wi-Fi is not passed as required to canAppStartSafely and is never chosen as the
     * missing service by updateMissingPermissionName.
     */
    private static final boolean IS_WIFI_REQUIRED = false; // Enable only if wifi is required

    /**
     * When present, closing the screen from the launcher hands this request to the deep link
     * handler instead of opening campus selection.
     */
    private DeepLinkRequest deepLinkRequest;
    /**
     * Non-null only when a venue config supplies both terms and privacy entries. It then selects
     * the span-based text and the terms-specific consent message.
     */
    private String termsOfUseAndPrivacyPolicy = null;
    /**
     * Built together with termsOfUseAndPrivacyPolicy; it carries one clickable span for terms and
     * one for privacy.
     */
    private SpannableString spannableString;
    /**
     * Computed in initViews and reused by the consent gate in closePermissionsScreen.
     */
    private boolean hasPrivacyPolicyOrTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_permissions);

        // Must run before initViews, which reads the launcher flag, the checkbox flag and the
        // terms text set here.
        initParams(getIntent().getExtras());
        initViews();
    }

    private void initParams(Bundle extras) {
        if(null != extras) {
            paramStartedFromLauncherScreen = extras.getBoolean("startedFromLauncherScreen", false);
            deepLinkRequest = extras.getParcelable("deepLinkRequest");
        }

        // Runs even without extras, so the venue config is always scanned.
        setTermsOfUseAndPrivacyPolicy();
    }

    private void initViews() {

        // Bluetooth button
        findViewById(R.id.layoutPermissionsBluetooth).setOnClickListener(this);
        // Each update call posts its work 500 ms ahead, so the tiles show their default look until
        // then.
        updateBluetoothButtonState();

        // Location button
        findViewById(R.id.layoutPermissionsLocation).setOnClickListener(this);
        updateLocationButtonState();

        // Wifi button
        findViewById(R.id.layoutPermissionsWifi).setOnClickListener(this);
        updateWifiButtonState();

        // Start button
        Button btnStart = findViewById(R.id.btnPermissionsStart);
        // The colour is applied only when the whole config chain is non-null and non-empty.
        // Color.parseColor throws on a string it cannot parse.
        if(null != App.ui().getGeneral() && null != App.ui().getGeneral().getNavBar() && !TextUtils.isEmpty(App.ui().getGeneral().getNavBar().getBgColor())) {
            btnStart.setBackgroundColor(Color.parseColor(App.ui().getGeneral().getNavBar().getBgColor()));
        }
        btnStart.setOnClickListener(this);

        // Agree to Privacy Policy
        hasPrivacyPolicyOrTerms = App.config().getBoolean("CONFIG_HAS_PRIVACY_POLICY", false) || termsOfUseAndPrivacyPolicy != null;
        if(hasPrivacyPolicyOrTerms) {
            findViewById(R.id.layoutPermissionsAgreePrivacy).setVisibility(paramStartedFromLauncherScreen ? View.VISIBLE : View.GONE);
        } else {
            findViewById(R.id.layoutPermissionsAgreePrivacy).setVisibility(View.GONE);
        }

        // Reads back the visibility just set, so the checkbox and text are wired only when the row
        // is shown.
        if (findViewById(R.id.layoutPermissionsAgreePrivacy).getVisibility() == View.VISIBLE) {
            CheckBox chkAgree = findViewById(R.id.chkPermissionsAgreePrivacy);
            // When no checkbox is required, it is hidden, and the consent gate in
            // closePermissionsScreen is skipped too.
            if(isCheckboxRequired) {
                chkAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Every toggle is persisted at once; closePermissionsScreen reads the
                        // stored consent, not the checkbox.
                        App.helper().setPrivacyPolicyConsent(isChecked);
                    }
                });
                // Set after the listener is attached, so a change here writes the stored value
                // straight back.
                chkAgree.setChecked(App.helper().hasPrivacyPolicyConsent());
            } else {
                chkAgree.setVisibility(View.GONE);
            }

            TextView txtAgree = findViewById(R.id.txtPermissionsAgreePrivacy);
            // Without config text, the default HTML string is used and the whole line opens
            // privacy_policy_url in a browser.
            if(termsOfUseAndPrivacyPolicy == null) {
                txtAgree.setText(Html.fromHtml(getString(R.string.agree_to_privacy_policy)));
                txtAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = getString(R.string.privacy_policy_url);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
            } else {
                txtAgree.setText(spannableString);
                // LinkMovementMethod is what routes taps on the text to its ClickableSpans.
                txtAgree.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus returns after system dialogs, such as the Bluetooth enable prompt or the
        // permission prompt, close, so all three tiles are re-read here.
        super.onWindowFocusChanged(hasFocus);
        updateBluetoothButtonState();
        updateLocationButtonState();
        updateWifiButtonState();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.layoutPermissionsBluetooth) {
            onBluetoothClick();
        } else if(view.getId() == R.id.layoutPermissionsLocation) {
            onLocationClick();
        } else if(view.getId() == R.id.layoutPermissionsWifi) {
            onWifiClick();
        } else if(view.getId() == R.id.btnPermissionsStart) {
            onStartClick();
        }
    }

    private void onStartClick() {
        // Start succeeds only when SysHelper allows it and location is not switched off in the UI.
        // Otherwise a dialog appears only if a missing name is known. Within the first 500 ms no
        // refresh has run yet, the name is still null, and the tap does nothing.
        if (SysHelper.canAppStartSafely(getApplicationContext(), IS_WIFI_REQUIRED) && !locationManuallyDisabled) {
            closePermissionsScreen();
        } else if (!TextUtils.isEmpty(missingPermissionName)) {
            // Reuses nothing from an old dialog: a fresh one is built each time none is showing.
            if (null == missingPermissionDialog || !missingPermissionDialog.isShowing()) {
                missingPermissionDialog = new Dialog(this);
                missingPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                missingPermissionDialog.setContentView(R.layout.dialog_services_required);

                TextView txtTitle = missingPermissionDialog.findViewById(R.id.txtPermissionsDialogEnable);
                // Title is "Enable" plus the service name, joined by a space, e.g. "Enable
                // Location".
                txtTitle.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.enable), missingPermissionName));
                missingPermissionDialog.findViewById(R.id.btnPermissionsDialogEnable).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        missingPermissionDialog.dismiss();
                        // Flags the intent to start, then runs the matching tile action. Its
                        // result callback recomputes the missing name and calls onStartClick
                        // again.
                        wantToStart = true;
                        if (missingPermissionName.equals(getString(R.string.bluetooth))){
                            onBluetoothClick();
                        } else if(missingPermissionName.equals(getString(R.string.location))) {
                            onLocationClick();
                        } else {
                            onWifiClick();
                        }
                    }
                });

                missingPermissionDialog.findViewById(R.id.txtPermissionsDialogNotNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Not now skips the service and continues closing; the consent gate can
                        // still keep the screen open.
                        missingPermissionDialog.dismiss();
                        closePermissionsScreen();
                    }
                });

                missingPermissionDialog.show();
            }
        }
    }

    private void closePermissionsScreen() {
        // Reads the launcher flag from the intent again; it matches
        // paramStartedFromLauncherScreen.
        Bundle extras = getIntent().getExtras();
        if(null != extras && extras.getBoolean("startedFromLauncherScreen", false)) {
            // A deep link takes precedence over the consent check and is honoured only when
            // launched from the launcher.
            if (null != deepLinkRequest) {
                App.helper().getDeepLinkHandler().handleDeepLinkAndFinish(this, deepLinkRequest);
                return;
            }
            // Blocks only when a checkbox is required, a policy or terms exist, and no consent is
            // stored. The message mentions terms only when config text exists, and returning keeps
            // the screen open.
            if(isCheckboxRequired && hasPrivacyPolicyOrTerms && !App.helper().hasPrivacyPolicyConsent()) {
                if(null == termsOfUseAndPrivacyPolicy) {
                    Snackbar.make(getRootView(), getString(R.string.need_to_agree_to_privacy_policy), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(getRootView(), getString(R.string.need_to_agree_to_privacy_policy_and_terms), Snackbar.LENGTH_LONG).show();
                }
                return;
            }
            startCampusSelectionActivity();
        } else {
            // Opened from elsewhere, the screen just finishes and returns to the caller.
            finish();
        }
    }

    /**
     * The update is posted with a delay so that the reported state can catch up with the actual
     * device status before the UI is updated.
     */
    private void updateBluetoothButtonState() {
        // The Handler binds to the calling thread's looper, so the runnable runs on the UI thread.
        // Each call posts its own runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The tile counts as on only when the adapter is enabled and the BLUETOOTH
                // permission is held.
                boolean hasPermission = (SysHelper.hasPermission(getApplicationContext(), Manifest.permission.BLUETOOTH));
                boolean isBluetoothActive = SysHelper.isBluetoothEnabled() && hasPermission;

                View btn = findViewById(R.id.layoutPermissionsBluetooth);
                ImageView img = findViewById(R.id.imgPermissionsBluetooth);
                TextView txt = findViewById(R.id.txtPermissionsBluetooth);

                if(isBluetoothActive) {
                    btn.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_on));
                    img.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_bluetooth_on));
                    findViewById(R.id.imgPermissionsBluetoothEnabled).setVisibility(View.VISIBLE);
                    txt.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.bluetooth), getString(R.string.enabled)));
                    txt.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_off));
                    img.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_bluetooth_off));
                    findViewById(R.id.imgPermissionsBluetoothEnabled).setVisibility(View.INVISIBLE);
                    txt.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.enable), getString(R.string.bluetooth)));
                    txt.setTextColor(getResources().getColor(R.color.app_color_btn_permissions));

                    // Only the off branch writes the name. Refreshes posted together run in order,
                    // so if Bluetooth and location are both off, location's later write wins.
                    missingPermissionName = getString(R.string.bluetooth);
                }
            }
        }, 500);
    }

    /**
     * The update is posted with a delay so that the reported state can catch up with the actual
     * device status before the UI is updated.
     */
    private void updateLocationButtonState() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Either coarse or fine location permission is enough.
                boolean hasPermission = (SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        || SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION));
                boolean isLocationActive = SysHelper.isLocationEnabled(getApplicationContext()) && hasPermission;

                View btn = findViewById(R.id.layoutPermissionsLocation);
                ImageView img = findViewById(R.id.imgPermissionsLocation);
                TextView txt = findViewById(R.id.txtPermissionsLocation);

                // A manual UI switch-off forces the off look even when location is working, and
                // the off branch then names location as missing.
                if(isLocationActive && !locationManuallyDisabled) {
                    btn.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_on));
                    img.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_location_on));
                    findViewById(R.id.imgPermissionsLocationEnabled).setVisibility(View.VISIBLE);
                    txt.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.location), getString(R.string.enabled)));
                    txt.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_off));
                    img.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_location_off));
                    findViewById(R.id.imgPermissionsLocationEnabled).setVisibility(View.INVISIBLE);
                    txt.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.enable), getString(R.string.location)));
                    txt.setTextColor(getResources().getColor(R.color.app_color_btn_permissions));

                    missingPermissionName = getString(R.string.location);
                }
            }
        }, 500);
    }

    /**
     * The update is posted with a delay so that the reported state can catch up with the actual
     * device status before the UI is updated.
     */
    private void updateWifiButtonState() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Only the enabled state is checked, and the off branch does not set
                // missingPermissionName.
                boolean isWifiActive = SysHelper.isWiFiEnabled(getApplicationContext());

                View btn = findViewById(R.id.layoutPermissionsWifi);
                ImageView img = findViewById(R.id.imgPermissionsWifi);
                TextView txt = findViewById(R.id.txtPermissionsWifi);

                if(isWifiActive) {
                    btn.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_on));
                    img.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_wifi_on));
                    findViewById(R.id.imgPermissionsWifiEnabled).setVisibility(View.VISIBLE);
                    txt.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.wifi), getString(R.string.enabled)));
                    txt.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_off));
                    img.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_wifi_off));
                    findViewById(R.id.imgPermissionsWifiEnabled).setVisibility(View.INVISIBLE);
                    txt.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.enable), getString(R.string.wifi)));
                    txt.setTextColor(getResources().getColor(R.color.app_color_btn_permissions));
                }
            }
        }, 500);
    }

    private void onBluetoothClick() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth; emulators get a fixed English
        // message.
        if (null == bluetoothAdapter) {
            String text = (SysHelper.isEmulator()) ? "Bluetooth is not available on emulator." : getString(R.string.bluetooth_not_available);
            Snackbar.make(getRootView(), text, Snackbar.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            displayBluetoothEnableRequest();
        } else {
            bluetoothAdapter.disable();
        }
        updateBluetoothButtonState();
    }

    private void displayBluetoothEnableRequest() {
        Log.w("MEDINAV_SDK", "Asking user to enable Bluetooth...");
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK with wantToStart set, the missing name is recomputed at once because the
        // delayed tile refresh has not run yet, and then Start is retried.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            updateBluetoothButtonState();
            if (resultCode == RESULT_OK && wantToStart) {
                updateMissingPermissionName();
                onStartClick();
            }
        } else if (requestCode == REQUEST_ENABLE_LOCATION) {
            // Coming back from the location settings dialog clears the manual switch-off whatever
            // the result.
            locationManuallyDisabled = false;
            updateLocationButtonState();
            if (resultCode == RESULT_OK) {
                boolean hasPermission = (SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        || SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION));
                // Settings were turned on but permission is still missing, so the runtime request
                // follows; its answer arrives in onRequestPermissionsResult.
                if (!hasPermission) {
                    displayLocationPermissionsRequest();
                } else {
                    if (wantToStart) {
                        updateMissingPermissionName();
                        onStartClick();
                    }
                }
            }
        }
    }

    private void onLocationClick() {

        boolean locationPermissionsEnabled = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) || SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isLocationActive = SysHelper.isLocationEnabled(this);

        // Acts only when permission or the location setting is missing; when both are fine, a tap
        // does nothing.
        if (!locationPermissionsEnabled || !isLocationActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PermissionAlertDialog);
            builder.setMessage(getString(R.string.dialog_request_location));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the state captured when the tile was tapped, not the state when OK is
                    // pressed.
                    requestLocationPermission(isLocationActive, locationPermissionsEnabled);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void requestLocationPermission(boolean isLocationActive, boolean locationPermissionsEnabled) {
        // Settings come before permission. If both are missing, the settings dialog runs first,
        // and onActivityResult then asks for permission after RESULT_OK.
        if (!isLocationActive) {
            displayLocationSettingsEnableRequest(this);
        } else if (!locationPermissionsEnabled) {
            displayLocationPermissionsRequest();
        } else {
            // user wants to disable tracking. this is a dummy disable which will just disable the button
            // location services should be switched off from the settings itself
            locationManuallyDisabled = !locationManuallyDisabled;
            updateLocationButtonState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // Re-reads the real grant state rather than grantResults; either coarse or fine counts
            // as granted.
            boolean hasPermission = (SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    || SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION));
            if (!hasPermission) {
                // The application context is used so the toast does not depend on this activity.
                Toast.makeText(App.get(), getString(R.string.app_require_permission_to_run), Toast.LENGTH_LONG).show();
            } else {
                locationManuallyDisabled = false;
                if (wantToStart) {
                    updateMissingPermissionName();
                    onStartClick();
                }
            }
            updateLocationButtonState();
        }

        // Called after handling, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void displayLocationPermissionsRequest() {
        // All three location permissions are requested in one prompt; the answer returns with
        // PERMISSIONS_REQUEST_LOCATION.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.ACCESS_BACKGROUND_LOCATION"},
                PERMISSIONS_REQUEST_LOCATION);
    }

    private void displayLocationSettingsEnableRequest(final Activity activity) {

        // Checks settings against a high-accuracy request with a 10 s interval and a 5 s fastest
        // interval.
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        // The check is asynchronous. The listeners below are registered with this activity, so the
        // Tasks API removes them when it stops.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied.
                Log.i("MEDINAV_SDK", "All location settings are satisfied.");
                // On success only the tile is refreshed; no permission request is chained from
                // here.
                updateLocationButtonState();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        Log.i("MEDINAV_SDK", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Shows the system dialog; its outcome comes back to onActivityResult
                        // under REQUEST_ENABLE_LOCATION.
                        resolvable.startResolutionForResult(activity, REQUEST_ENABLE_LOCATION);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.i("MEDINAV_SDK", "Error while showing location setting");
                    }
                } else {
                    Log.i("MEDINAV_SDK", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                }
            }
        });
    }

    private void onWifiClick() {
        // Toggles Wi-Fi. Start is retried only after enabling, right away, with no result
        // callback.
        if (SysHelper.isWiFiEnabled(this)) {
            SysHelper.disableWiFi(this);
        } else {
            SysHelper.enableWiFi(this);
            if (wantToStart) {
                updateMissingPermissionName();
                onStartClick();
            }
        }
        updateWifiButtonState();
    }

    private void startCampusSelectionActivity() {
        // Location tracking restarts before leaving so campus selection begins with fresh
        // tracking.
        App.helper().restartLocationTracking();
        // The target class comes from the factory, and CLEAR_TOP plus finish keep this screen off
        // the back stack.
        final Intent intent = new Intent(this, App.factory().get(BaseClassFactory.CLASS_CAMPUS_SELECTION_ACTIVITY));
        intent.putExtra("startedFromLauncherScreen", paramStartedFromLauncherScreen);
        intent.putExtra("initialTarget", App.ui().getGeneral().getInitialTarget());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void updateMissingPermissionName() {
        // Priority is Bluetooth, then location, then Wi-Fi (only when required). Only on/off state
        // is checked, not permissions. With Bluetooth on and location off, the name becomes
        // location; with all on, the old value stays.
        boolean checkWifi = (!SysHelper.isWiFiEnabled(this) && IS_WIFI_REQUIRED);
        boolean checkBluetooth = (!SysHelper.isBluetoothEnabled());
        boolean checkLocation = (!SysHelper.isLocationEnabled(this));

        if (checkBluetooth) {
            missingPermissionName = getString(R.string.bluetooth);
        } else if (checkLocation) {
            missingPermissionName = getString(R.string.location);
        } else if (checkWifi) {
            missingPermissionName = getString(R.string.wifi);
        }
    }

    private void setTermsOfUseAndPrivacyPolicy() {
        VenueConfig.PermissionScreen permissionScreen = null;
        // Venues are scanned in DAO order, and the first config with a permission screen wins.
        for (Venue venue : new MapDao().getVenues()) {
            // Each venue's config JSON is parsed into a VenueConfig on every pass.
            VenueConfig venueConfig = JsonUtils.jsonToObject(new TypeToken<VenueConfig>(){}, venue.getConfig());
            if (venueConfig.getPermissionScreen() != null) {
                permissionScreen = venueConfig.getPermissionScreen();
                break;
            }

        }

        // No permission screen leaves the defaults: checkbox required and no config text.
        if (permissionScreen == null) {
            Log.e(TAG, "getTermsOfUseAndPrivacyPolicy - No Permission Screen found on mod_venue.config. Check database");
            return;
        } else {
            // Set before the terms and privacy check, so the flag applies even when their text is
            // invalid.
            isCheckboxRequired = permissionScreen.isCheckboxRequire();
        }

        // Both entries are needed; if either is missing, the text stays null and the default HTML
        // line is used.
        if(permissionScreen.getTerms() == null || permissionScreen.getPrivacy() == null) {
            Log.e(TAG, "getTermsOfUseAndPrivacyPolicy - Either Terms or Privacy is invalid on mod_venue.config. Check database");
            return;
        }

        // Terms of use URL string
        String termsOfUseUrl = permissionScreen.getTerms().getValue();
        String termsOfUseText = permissionScreen.getTerms().getText();

        // Privacy policy URL string
        String privacyPolicyUrl = permissionScreen.getPrivacy().getValue();
        String privacyPolicyText = permissionScreen.getPrivacy().getText();

        String formattedTermsOfUseAndPrivacyPolicy = permissionScreen.getFormat().replace("%terms", termsOfUseText).replace("%privacy", privacyPolicyText);

        // Spans are built before the field is set, so a non-null text always has a matching
        // spannableString.
        setSpannableActions(formattedTermsOfUseAndPrivacyPolicy, termsOfUseText, termsOfUseUrl, privacyPolicyText, privacyPolicyUrl);

        termsOfUseAndPrivacyPolicy = formattedTermsOfUseAndPrivacyPolicy;
    }

    private void setSpannableActions(String formattedTermsOfUseAndPrivacyPolicy, String termsOfUseText, String termsOfUseUrl, String privacyPolicyText, String privacyPolicyUrl) {
        // One intent and one bundle are shared by both spans. Each click overwrites the url and
        // title before starting, so the tapped link's values are the ones sent.
        Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
        Bundle bundle = new Bundle();
        ClickableSpan termsOfUse = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                bundle.putSerializable("url", termsOfUseUrl);
                intent.putExtra(ContainerActivity.getBundleTag(), bundle);
                intent.putExtra(ContainerActivity.getToolbarTitleTag(), termsOfUseText);
                startActivity(intent);
            }
        };

        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                bundle.putSerializable("url", privacyPolicyUrl);
                intent.putExtra(ContainerActivity.getBundleTag(), bundle);
                intent.putExtra(ContainerActivity.getToolbarTitleTag(), privacyPolicyText);
                startActivity(intent);
            }
        };

        spannableString = new SpannableString(formattedTermsOfUseAndPrivacyPolicy);

        // indexOf finds the first match. In the example, "Terms" starts at 9 and the span covers 9
        // to 14. If the text is absent, indexOf gives -1 and setSpan throws.
        int startIndexOfLink = formattedTermsOfUseAndPrivacyPolicy.indexOf(termsOfUseText);
        spannableString.setSpan(termsOfUse, startIndexOfLink, startIndexOfLink + termsOfUseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // In the example, "Privacy Policy" starts at 19 and its span covers 19 to 33. If privacy
        // text also occurs earlier in the string, the span lands on that earlier copy.
        int startIndexOfPrivacy = formattedTermsOfUseAndPrivacyPolicy.indexOf(privacyPolicyText);
        spannableString.setSpan(privacyPolicy, startIndexOfPrivacy, startIndexOfPrivacy + privacyPolicyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
