/*
 * A Robolectric test that builds the loading dialog and CommonProgressDialog on a plain Activity
 * under the plain Application, and checks that both inflate their views and start their
 * animations. Finding the views and seeing the animation running shows that the numbered layout,
 * animation and style resources were resolved.
 */
package com.cmcc.jx.ict.contact.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dialogs that name their layout, anim and style by number find them in the resource apk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {

    @Test
    public void numberedResourcesMakeWorkingDialogs() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        // The loading dialog must be showing, and its progress image must carry an animation once
        // shown.
        Dialog loading = LoadingDialog.createLoadingDialog(activity);
        loading.show();
        ImageView progress = (ImageView) loading.findViewById(R.id.progress);
        assertTrue(loading.isShowing());
        assertTrue(progress.getAnimation() != null);

        CommonProgressDialog dialog = new CommonProgressDialog(activity);
        dialog.setMessageBody("正在加载");
        // The message is set before show, and the label must carry it afterwards. The image's
        // AnimationDrawable must already be running.
        dialog.show();
        ImageView image = (ImageView) dialog.findViewById(R.id.cmdImageView);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        assertEquals("正在加载", ((TextView) dialog.findViewById(R.id.cmdTextView)).getText().toString());
    }
}
