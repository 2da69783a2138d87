/*
 * Displays one order from four SPECIFICUSER extras and keeps the order status in order_handler.
 * onCreate marks the status ACTIVE, Done marks it INACTIVE, and Cancel first deletes the order by
 * its shown id, then marks it INACTIVE. Both buttons then start MainActivity and finish this
 * screen.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the current order. While it is open the status is ACTIVE, so the splash comes back here;
 * cancelling deletes the order, and both cancelling and Done make the status INACTIVE.
 */
public class SpecificOrderActivity extends AppCompatActivity {
    TextView idTV, issueTV, areaTV, timeTV;
    Button cancelButton, doneButton;
    DBHandler order_handler = new DBHandler(this);
    /**
     * Kept as a field so the cancel listener deletes the same id that onCreate read and displayed.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_order);

        idTV = findViewById(R.id.orderIdTextView);
        issueTV = findViewById(R.id.orderIssueTextView);
        areaTV = findViewById(R.id.orderAreaTextView);
        timeTV = findViewById(R.id.orderTimeTextView);
        cancelButton = findViewById(R.id.cancelOrderButton);
        doneButton = findViewById(R.id.doneButton);

        Bundle extras = getIntent().getExtras();
        orderId = extras.getString("SPECIFICUSERID");
        idTV.setText(orderId);
        issueTV.setText(extras.getString("SPECIFICUSERISSUE"));
        areaTV.setText(extras.getString("SPECIFICUSERAREA"));
        timeTV.setText(extras.getString("SPECIFICUSERTIME"));

        // Called on every creation, so reopening this screen from the splash keeps the status
        // ACTIVE until one of the buttons is pressed.
        order_handler.makeStatusActive();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this id is removed; other saved orders stay, which OrderingTest checks with
                // two orders.
                order_handler.deleteOrder(orderId);
                // The status is cleared before leaving, so a later splash routes to MainActivity
                // instead of back here.
                order_handler.makeStatusInactive();
                startActivity(new Intent(SpecificOrderActivity.this, MainActivity.class));
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_handler.makeStatusInactive();
                startActivity(new Intent(SpecificOrderActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
