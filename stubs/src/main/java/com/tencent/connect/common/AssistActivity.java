/*
 * Stand-in for the QQ open SDK's AssistActivity, which the manifest declares as the SDK asks
 * (gaps/res.md 5.6): it hands QQ's results back, and on a device without QQ there are none, so it
 * closes at once.
 */
package com.tencent.connect.common;

import android.app.Activity;
import android.os.Bundle;

public class AssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
