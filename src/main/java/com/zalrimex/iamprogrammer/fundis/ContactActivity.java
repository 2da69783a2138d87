/*
 * Reads a phone number, prefilled from contact_handler.getLastNumber(), and an optional
 * description. When the number is not empty, it copies every extra of the starting Intent into a
 * new Intent for SelectTimeActivity and adds the two values as USERCONTACT and EXTRADESCRIPTION.
 * An empty number only shows a Toast, and the screen stays open.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Takes the phone number to call and a short description of the problem, and passes them on with
 * every extra it was given to SelectTimeActivity.
 */
public class ContactActivity extends AppCompatActivity {
    EditText phoneET, descriptionET;
    Button proceed;
    DBHandler contact_handler = new DBHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        phoneET = findViewById(R.id.phoneNumberContactEditText);
        descriptionET = findViewById(R.id.descriptionContactEditText);
        proceed = findViewById(R.id.proceedFromContactButton);

        // The saved number is only a default: the value sent is whatever the field holds when
        // Proceed is clicked.
        phoneET.setText(contact_handler.getLastNumber());

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneET.getText().toString();
                // Only emptiness is checked here; the description may be blank and is then sent as
                // an empty string.
                if (number.isEmpty()){
                    Toast.makeText(ContactActivity.this,"Enter your phone number",Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(ContactActivity.this, SelectTimeActivity.class);
                    // Carrying every earlier extra forward keeps values set by the previous
                    // screens, such as TYPEOFHELP, available to SelectTimeActivity.
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("USERCONTACT", number);
                    intent.putExtra("EXTRADESCRIPTION", descriptionET.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }
}
