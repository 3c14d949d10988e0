/*
 * Click handler that opens ZoomImageActivity from the adapter's activity, passing the image URL it
 * was built with as the "url" extra.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ImageZoomClickListener implements OnClickListener {
	final ChatMessageAdapter owner ;
    private String imageUrl ;
    
    public ImageZoomClickListener(ChatMessageAdapter owner, String url) {
    	this.owner = owner ;
        this.imageUrl = url ;
    }

    @Override
    public void onClick(View v) {
    	owner.activity.startActivity(new Intent(owner.activity, ZoomImageActivity.class).putExtra("url", imageUrl)) ;
    }
}
