/*
 * Handles a tap on one breadcrumb of the contact browser. It trims the fragment's department path,
 * crumb views, breadcrumb layout children and saved scroll positions back to the tapped crumb,
 * then recolours the crumbs and reloads the list for that level. The four stacks must stay the
 * same length for the trimming to line up.
 */
package com.cmcc.jx.ict.contact.contact;

import android.view.View;

class FragmentBreadcrumbClickListener implements View.OnClickListener {
    final ContactFragment fragment;
    
    /**
     * Index of this crumb in departmentPath; index 0 is the root list of companies and index 1 is
     * a company.
     */
    public int position;

    public FragmentBreadcrumbClickListener(ContactFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Clicking the current last crumb does nothing.
        if (position!=this.fragment.departmentPath.size()-1) {
	        // Trims path, crumb views and breadcrumb children to position + 1 entries, e.g. size 5
	        // at position 1 removes indexes 4, 3 and 2.
	        for (int i = this.fragment.departmentPath.size(); i > this.position+1; i--) {
	            this.fragment.breadcrumbLayout.removeViewAt(i - 1);
	            this.fragment.departmentPath.pop();
                this.fragment.breadcrumbViews.pop();
	        }
            // Tells the fragment that the next load comes from going back, not from going deeper.
            this.fragment.navigatedBack = true;
	        // Scroll positions are trimmed to position + 1 entries as well, so the restored level
	        // finds its own saved offset on top.
	        for (int i = this.fragment.scrollPositions.size();i>this.position+1;i--) {
	        	this.fragment.scrollPositions.pop();
			}
	        fragment.refreshBreadcrumbColors();
	        // A size of 1 means only the root is left, so the company list comes back along with
	        // the root's header, shortcut bar and footer.
	        if (fragment.departmentPath.size()>1) {
	        	// Company root (size 2) queries parent "0"; deeper levels query the last
	        	// department.
	        	this.fragment.providerHandler.asyncQueryContactsByCompanyIDAndParentID(this.fragment.departmentPath.get(1), this.fragment.departmentPath.size()==2?"0":this.fragment.departmentPath.lastElement());
			}else {
				if (this.fragment.companyHeader.getVisibility()==View.VISIBLE) {
					this.fragment.companyHeader.setVisibility(View.GONE);
			        this.fragment.shortcutBar.setVisibility(View.VISIBLE);
				}
				if (this.fragment.hasFooter) {
					this.fragment.listView.addFooterView(this.fragment.footerView);
				}
				this.fragment.providerHandler.asyncQueryCompany();
			}
        }
    }
}
