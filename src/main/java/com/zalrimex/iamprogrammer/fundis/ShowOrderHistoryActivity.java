/*
 * Lists past orders from the local database, one row per order showing issue, area and time. After
 * getAllData runs, the handler's separate lists are read and joined by index into display strings
 * for a simple list adapter. Back returns to the main screen.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ShowOrderHistoryActivity extends AppCompatActivity {
    ListView historyLV;
    DBHandler history_handler = new DBHandler(this);
    ArrayList<String> userIssues = new ArrayList<String>();
    ArrayList<String> userArea = new ArrayList<String>();
    ArrayList<String> userTimes = new ArrayList<String>();
    ArrayList<String> userId = new ArrayList<String>();
    ArrayList<String> oneString = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_order_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        historyLV = findViewById(R.id.showOrderHistoryListView);

        history_handler.getAllData();
        //receive the arraylists from the db
        userIssues = history_handler.getAllUserIssuesArrayList();
        userArea = history_handler.getAllUserAreasArrayList();
        userTimes = history_handler.getAllTimePlaceOrdersArrayList();
        userId = history_handler.getAllOrderIdArrayList();

        //now find the size of the arraylist and list accordingly

        for (int i=0;i<userIssues.size();i++){
            oneString.add(userIssues.get(i)+"\n"+
                    userArea.get(i)+"\n"+userTimes.get(i));
        }

        //finally set up the adapter
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,oneString);
        historyLV.setAdapter(arrayAdapter);
    }

    /**
     * Back opens the main screen and finishes this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ShowOrderHistoryActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
