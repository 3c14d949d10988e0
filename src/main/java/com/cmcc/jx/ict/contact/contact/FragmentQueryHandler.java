/*
 * Routes finished provider queries for ContactFragment by token. All-company, contact and
 * department results replace the adapter's cursor, and the first two also restore the scroll
 * position saved when the user navigated back. A contact-version result chooses between starting
 * ContactUpdateService and a foreground download behind a progress dialog, whose listeners dismiss
 * the dialog.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.cmcc.jx.ict.contact.util.Util;
import com.cmcc.jx.ict.contact.widget.CommonProgressDialog;

class FragmentQueryHandler extends AsyncQueryHandler {
    final ContactFragment fragment;

    public FragmentQueryHandler(ContactFragment f, ContentResolver cr) {
        super(cr);
        this.fragment = f;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor c) {
        switch (token) {
            case ProviderHandler.QUERY_COMPANY:
                break;
            case ProviderHandler.QUERY_ALLCOMPANY:
                // 更新Adapter的Cursor，并恢复返回时的列表位置
                if (c != null && c.getCount() > 0) {
                    fragment.adapter.changeCursor(c);
                }
                if (fragment.navigatedBack) {
                    if (fragment.scrollPositions.size() > 0) {
                        // scrollPositions works as a stack: the last pushed position is selected
                        // and then popped, so [3, 12] selects 12 and leaves [3].
                        fragment.listView.setSelection(fragment.scrollPositions.lastElement());
                        fragment.scrollPositions.pop();
                    }
                    // Cleared even when the stack is empty, so a later result does not try to
                    // restore a position again.
                    fragment.navigatedBack = false;
                }
                break;
            case ProviderHandler.QUERY_CONTACT_VERSION:
                // The department query for company departmentPath.get(1) with parent "0" is queued
                // whatever the version result.
                fragment.providerHandler.asyncQueryDepartmentsByCompanyIDAndParentID(
                        fragment.departmentPath.get(1), "0");
                // 已有数据则后台更新，否则下载联系人
                try {
                    // A row in the version cursor means contacts exist locally. Then only a
                    // background update starts, and only if the service, checked by class name, is
                    // not already running.
                    if (c != null && c.moveToNext()) {
                        if (!Util.isServiceRunning(fragment.getActivity(),
                                "com.cmcc.jx.ict.contact.contact.ContactUpdateService")) {
                            fragment.getActivity().startService(
                                    new Intent(fragment.getActivity(), ContactUpdateService.class).putExtra(
                                            "company_id", fragment.departmentPath.get(1)));
                        }
                    } else {
                        // The dialog is created once and reused. It cannot be cancelled by back or
                        // an outside touch, so only the download listeners dismiss it.
                        if (fragment.progressDialog == null) {
                            fragment.progressDialog = new CommonProgressDialog(fragment.getActivity());
                            fragment.progressDialog.setCanceledOnTouchOutside(false);
                            fragment.progressDialog.setCancelable(false);
                            fragment.progressDialog.setMessageBody("正在下载");
                        }
                        fragment.progressDialog.show();
                        ContactUtil.getInstance(fragment.getActivity()).downloadContacts(
                                fragment.departmentPath.get(1), new DownloadErrorListener(this),
                                new DownloadCompleteListener(this));
                    }
                } finally {
                    // The version cursor is only inspected, never handed to the adapter, so it is
                    // closed here even if starting the service or the download throws.
                    if (c != null) {
                        c.close();
                    }
                }
                break;
            case ProviderHandler.QUERY_CONTACT:
                // 更新Adapter的Cursor，并恢复返回时的列表位置
                if (c != null)
                    fragment.adapter.changeCursor(c);
                if (fragment.navigatedBack) {
                    if (fragment.scrollPositions.size() > 0) {
                        fragment.listView.setSelection(fragment.scrollPositions.lastElement());
                        fragment.scrollPositions.pop();
                    }
                    fragment.navigatedBack = false;
                }
                break;
            // Department results replace the list without touching the saved scroll positions.
            case ProviderHandler.QUERY_DEPARTMENT:
                // 更新Adapter的Cursor
                if (c != null) {
                    fragment.adapter.changeCursor(c);
                }
                break;
        }
    }

}
