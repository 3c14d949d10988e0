/*
 * Builds each row of an email suggestion dropdown by joining what the user has typed before any
 * "@" with the string stored at that position. A row reuses convertView and inflates the
 * auto_email layout only when none is passed in. The typed text is read again from the linked
 * EmailEditText on every call, so rows follow the input as it changes.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

class EmailSuggestionAdapter extends ArrayAdapter<String> {
	
	final EmailEditText emailInput;
	
    public EmailSuggestionAdapter(EmailEditText email, Context context, int resId, String[] objects) {
    	super(context, resId, objects);
    	emailInput = email;
    }
    	
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.auto_email, null);
        }
        TextView txtView = (TextView)  convertView.findViewById(R.id.setting_email_textView);
        
        String tempEmail = emailInput.getText().toString();
        int iOfSymbol = tempEmail.indexOf("@");     
        if(iOfSymbol != -1)
        {
            tempEmail = tempEmail.substring(0, iOfSymbol);
        }
        txtView.setText(tempEmail + getItem(position));
        return convertView;
    }
}
