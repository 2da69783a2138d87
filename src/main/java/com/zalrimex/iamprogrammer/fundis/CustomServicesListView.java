/*
 * Shows a string array as a list: for each position, getView inflates the custom_serviceslist
 * layout and writes that entry into its servicesOfferedDisplayTextView.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomServicesListView extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] services;

    public CustomServicesListView(Activity context, String[] services) {
        super(context, R.layout.custom_serviceslist, services);

        this.context=context;
        this.services=services;


    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // A fresh row is inflated on every call and the passed-in view is not reused, so each row
        // always shows services[position].
        View rowView=inflater.inflate(R.layout.custom_serviceslist,null,true);
        TextView oneservice=rowView.findViewById(R.id.servicesOfferedDisplayTextView);

        oneservice.setText(services[position]);

        return rowView;
    }
}
