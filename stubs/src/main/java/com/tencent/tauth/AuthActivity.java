/*
 * Stand-in for the QQ open SDK's AuthActivity, which the manifest declares as the SDK asks
 * (gaps/res.md 5.6): it receives QQ's answers, and on a device without QQ there are none, so it
 * closes at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
