/*
 * Shows the company name passed under the "COMPANY NAME" extra, then opens LogInActivity and
 * closes itself when the button is pressed.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Welcomes a newly registered property management company by the name it gave, then leads on to
 * the login.
 */
public class PropertyManagementActivity extends AppCompatActivity {
    TextView companyNameTV;
    Button proceedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_management);

        companyNameTV = findViewById(R.id.companyNameTextView);
        proceedButton = findViewById(R.id.proceedToLogInButton);

        // The key, including its space, must match the one the sender used; otherwise the extra is
        // null and the name shows empty.
        companyNameTV.setText(getIntent().getStringExtra("COMPANY NAME"));

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PropertyManagementActivity.this, LogInActivity.class));
                // Finishing means Back from the login screen does not reopen this welcome.
                finish();
            }
        });
    }
}
