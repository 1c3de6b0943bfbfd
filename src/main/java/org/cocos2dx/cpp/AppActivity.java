/*
 * Activity that feeds every intent that opens or reaches it to AirbridgeDeeplinks, and passes
 * activity results and its own destruction on to IABHelper.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import co.ab180.airbridge.reactnative.AirbridgeDeeplinks;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    static AppActivity _ac = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _ac = this;
        // The launch intent is handled here; intents that arrive while the activity already exists
        // come through onNewIntent instead.
        AirbridgeDeeplinks.processDeeplink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AirbridgeDeeplinks.processDeeplink(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished purchase comes back here and goes on to IABHelper.onProductPurchased.
        IABHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Billing is released before super.onDestroy. IABHelperTest checks that a service
        // connection is unbound after destroy.
        IABHelper.getInstance().onDestroy();
        super.onDestroy();
    }
}
