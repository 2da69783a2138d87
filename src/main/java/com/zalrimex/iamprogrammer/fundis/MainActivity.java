/*
 * Home screen after login. It shows the category names from ExpandableListDataPump.getData() in a
 * list, and a tap opens a dialog listing that category's services; picking one starts
 * SelectRegionActivity with the service name as TYPEOFHELP. The history button opens
 * ShowOrderHistoryActivity. Log out clears the saved users through main_handler before going back
 * to LogInActivity. Both buttons finish this screen.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the service categories; a category offers its services, and a service opens
 * SelectRegionActivity with it as TYPEOFHELP.
 */
public class MainActivity extends AppCompatActivity {
    ListView servicesLV;
    Button historyButton, logOutButton;
    DBHandler main_handler = new DBHandler(this);
    HashMap<String, List<String>> services = ExpandableListDataPump.getData();
    /**
     * One array feeds both the adapter and the click lookup, so a list position always names the
     * same key; the order is whatever the map's key set yields.
     */
    String[] categories = services.keySet().toArray(new String[0]);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        servicesLV = findViewById(R.id.servicesListView);
        historyButton = findViewById(R.id.orderHistoryButton);
        logOutButton = findViewById(R.id.logOutButton);

        servicesLV.setAdapter(new CustomServicesListView(this, categories));
        servicesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copied to an array so the dialog items and the index i passed back to onClick
                // line up; it is final so the listener can capture it.
                final String[] categoryServices = services.get(categories[position]).toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(categories[position]);
                builder.setItems(categoryServices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(MainActivity.this, SelectRegionActivity.class);
                        intent.putExtra("TYPEOFHELP", categoryServices[i]);
                        startActivity(intent);
                    }
                });
                builder.create().show();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ShowOrderHistoryActivity.class));
                // This screen is finished here, so the categories come back only when
                // ShowOrderHistoryActivity starts MainActivity again, as OrderingTest expects on
                // Back.
                finish();
            }
        });
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved login is cleared before LogInActivity starts; the tests expect
                // userExists() to return 0 afterwards.
                main_handler.deleteUsers();
                startActivity(new Intent(MainActivity.this, LogInActivity.class));
                finish();
            }
        });
    }
}
