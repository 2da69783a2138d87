/*
 * Registers either a private user or a property-management company, with a clickable text whose
 * label marks which mode is active. The register button checks the four fields, the terms box and
 * the email's shape. It then calls registerUser with "user" or "property management", which posts
 * the same four fields to one of two endpoints. A Handler polls the status and failed fields that
 * the HTTP callbacks write. On success it shows the reply and opens LogInActivity for users, or
 * PropertyManagementActivity with the typed name for companies. A failure leaves the form open.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class RegisterUserActivity extends AppCompatActivity {

    EditText fullNamesET, emailET, passwordET, phoneET;
    Button registerButton;
    CheckBox termsCB;
    TextView termsconditionsTV, companyRegister;
    /**
     * The inputs are copied into these fields on each click, so the delayed success path can still
     * read names after the click handler has returned. status holds the reply body and stays null
     * until a success arrives.
     */
    String names, email, password, number, status;
    /**
     * Set when the request fails or was never sent, so that the wait ends on the form.
     */
    boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);

        fullNamesET = findViewById(R.id.fullNamesRegisterEditText);
        emailET = findViewById(R.id.emailAddressRegisterEditText);
        passwordET = findViewById(R.id.passwordRegisterEditText);
        phoneET = findViewById(R.id.phoneNumberRegisterEditText);
        registerButton = findViewById(R.id.registerButton);
        termsCB = findViewById(R.id.termsCheckbox);
        termsconditionsTV = findViewById(R.id.termsAndConditionsTextView);
        companyRegister = findViewById(R.id.registerCompanyTextView);

        termsconditionsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resolveActivity check keeps startActivity from being called when no
                // installed app can open the page, a case in which it would throw.
                Uri webpage = Uri.parse("http://app-server.example/tcs/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        // The link text tells which registration mode is currently active
        companyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label "Or register as property management" means user mode is active, and
                // "Or register as a user" means company mode. A click flips the label and swaps
                // all four hints to match, leaving any text already typed in place.
                if (companyRegister.getText().equals("Or register as property management")){
                    companyRegister.setText("Or register as a user");
                    fullNamesET.setHint("Enter company name");
                    emailET.setHint("Enter company email address");
                    passwordET.setHint("Enter company password");
                    phoneET.setHint("Enter company phonenumber");
                }
                else if (companyRegister.getText().equals("Or register as a user")){
                    companyRegister.setText("Or register as property management");
                    fullNamesET.setHint("Enter your full names");
                    emailET.setHint("Enter your email address");
                    passwordET.setHint("Enter your password");
                    phoneET.setHint("Enter your phonenumber");
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                names = fullNamesET.getText().toString();
                email = emailET.getText().toString();
                password = passwordET.getText().toString();
                number = phoneET.getText().toString();

                // The checks run in this order, and only the first one that fails shows a toast:
                // empty fields, then the unticked terms box, then the email's shape.
                if (names.isEmpty() || email.isEmpty() || password.isEmpty() || number.isEmpty()){
                    Toast.makeText(RegisterUserActivity.this,"Fill all fields",Toast.LENGTH_SHORT).show();
                }
                else if (!termsCB.isChecked()){
                    Toast.makeText(RegisterUserActivity.this,"Check Terms & Conditions",Toast.LENGTH_SHORT).show();
                }
                else if (!email.contains("@") || !email.contains(".")){
                    Toast.makeText(RegisterUserActivity.this,"Enter a valid email",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The current label decides the account type: user mode sends "user", and
                    // company mode sends "property management".
                    if (companyRegister.getText().equals("Or register as property management")){
                        registerUser(names,email,password,number,"user");
                    }
                    else if (companyRegister.getText().equals("Or register as a user")){
                        registerUser(names,email,password,number,"property management");
                    }

                    // The dialog and the 3-second wait run even if registerUser found no network
                    // and sent nothing; failed then ends the wait on the form.
                    final ProgressDialog progressDialog = new ProgressDialog(RegisterUserActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Registering");
                    progressDialog.show();
                    // Wait a fixed time, and on while the request is under way, then show the
                    // server's reply
                    Handler handler = new Handler();
                    // The first check runs 3000 ms after the click, then once a second while
                    // status is still null and failed is false. For example, a reply at 6.5 s is
                    // picked up at the 7 s check.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (status == null && !failed) {
                                handler.postDelayed(this, 1000);
                                return;
                            }
                            progressDialog.cancel();
                            if (failed) {
                                return;
                            }

                            // The label is read again here to choose the next screen, so it has to
                            // still show the mode that was active when the request was sent.
                            if (companyRegister.getText().equals("Or register as property management")) {
                                Toast.makeText(RegisterUserActivity.this,status,Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegisterUserActivity.this, LogInActivity.class);
                                startActivity(intent);
                                RegisterUserActivity.this.finish();
                            }
                            else if (companyRegister.getText().equals("Or register as a user")){
                                Toast.makeText(RegisterUserActivity.this,status,Toast.LENGTH_SHORT).show();
                                // Company accounts go on to PropertyManagementActivity with the
                                // names field under the key "COMPANY NAME"; the user branch above
                                // passes no extras.
                                Intent intent = new Intent(RegisterUserActivity.this, PropertyManagementActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("COMPANY NAME",names);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                RegisterUserActivity.this.finish();
                            }
                        }
                    },3000);
                }
            }
        });
    }

    /**
     * Returns before any reply arrives. With a network it clears failed and posts names, email,
     * password and phonenumber, and type picks the endpoint. Only "user" and "property management"
     * send anything. The callbacks then write status or failed for the polling runnable in
     * onCreate.
     */
    public void registerUser(String names, String email, String password, String number, String type){
        ConnectivityManager connMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // Cleared so that a failure left over from an earlier attempt does not end the new
            // wait straight away.
            failed = false;
            AsyncHttpClient saveOnline = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.add("names",names);
            params.add("email",email);
            params.add("password",password);
            params.add("phonenumber",number);
            if (type.equals("user")) {
                saveOnline.post(Servers.url("https://app-server.example/fundisapp/registeruser.php"), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is turned into a String with the platform default charset and
                        // later shown as the success toast.
                        status = new String(responseBody);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // status stays null on this path, so failed alone is what stops the
                        // polling and closes the dialog.
                        failed = true;
                        Toast.makeText(RegisterUserActivity.this,"Registration failed, try again",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else if (type.equals("property management")){
                saveOnline.post(Servers.url("https://app-server.example/fundisapp/registercorporates.php"), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Same handling as the user endpoint: the reply text becomes status, which
                        // the runnable shows before opening the company screen.
                        status = new String(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        failed = true;
                        Toast.makeText(RegisterUserActivity.this,"Registration failed, try again",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // No network means no request; the caller's wait ends on the form.
            failed = true;
            Toast.makeText(this,"Check your Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }
}
