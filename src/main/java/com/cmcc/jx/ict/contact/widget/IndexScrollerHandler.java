/*
 * Drives the index scroller's fade animation: each message moves alpha one step for the current
 * state, redraws the list and schedules the next step with fadeAfter(10).
 */
package com.cmcc.jx.ict.contact.widget;

import android.os.Handler;
import android.os.Message;

class IndexScrollerHandler extends Handler {
    final IndexScroller indexScroller;
    
    IndexScrollerHandler(IndexScroller indexScroller) {
   	    this.indexScroller = indexScroller;
    }
    
    public void handleMessage(Message msg) {
    	super.handleMessage(msg);
    	switch(indexScroller.state) {
	    	case 1:
	    		// fading in
	    		indexScroller.alpha += (1 - indexScroller.alpha) * 0.2;
	    		// Each tick closes 20% of the gap to 1, for example 0, 0.2, 0.36, 0.488; above 0.9
	    		// alpha snaps to 1.
	    		if(indexScroller.alpha > 0.9) {
	    			indexScroller.alpha = 1;
	    			indexScroller.setState(2);
	    		}
	    		indexScroller.listView.invalidate();
	    		indexScroller.fadeAfter(10);
	    		break;
	    	case 2:
	    		indexScroller.setState(3);
	    		break;
	    	case 3:
	    		// fading out
	    		indexScroller.alpha -= indexScroller.alpha * 0.2;
	    		// Each tick removes 20% of alpha, for example 1, 0.8, 0.64; below 0.1 it snaps to
	    		// 0 and the scroller goes idle.
	    		if(indexScroller.alpha < 0.1) {
	    			indexScroller.alpha = 0;
	    			indexScroller.setState(0);
	    		}
	    		indexScroller.listView.invalidate();
	    		indexScroller.fadeAfter(10);
	    		break;
	    	default:
	    		break;
    	}
    }
}
