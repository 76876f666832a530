package com.evmetia.medinav3.launch;

import android.content.Intent;
import android.os.Bundle;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.ui.BaseAppActivity;

/**
 * The start: reads a deep link from the intent, if any, and opens the permissions screen.
 */
public class LauncherActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeepLinkRequest deepLinkRequest = App.helper().getDeepLinkHandler().parseIntent(getIntent());

        Intent intent = new Intent(this, StartPermissionsActivity.class);
        intent.putExtra("startedFromLauncherScreen", true);
        intent.putExtra("deepLinkRequest", deepLinkRequest);
        startActivity(intent);
        finish();
    }
}
