/*
 * Logs a user in through one HTTP POST and a main-thread poll. The click handler checks the
 * fields. logIn sends the request only when a network is connected, and its response callbacks
 * write the reply into the shared status field. A Handler Runnable waits three seconds, then
 * rechecks status every second until it is set. A reply of exactly "user" or "property management"
 * stores the credentials with an is-company flag and replaces this screen with MainActivity; any
 * other reply, including the failure text from onFailure, is shown as a Toast and the form stays
 * open.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Posts email and password to the server; a reply of "user" or "property management" saves the
 * login and opens MainActivity, any other reply is shown.
 */
public class LogInActivity extends AppCompatActivity {
    EditText emailET, passwordET;
    Button logInButton;
    TextView registerUserTV, registerFundiTV;
    /**
     * status is shared between the response callbacks and the polling Runnable; null means no
     * reply has arrived yet.
     */
    String email, password, status;
    DBHandler login_handler = new DBHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        emailET = findViewById(R.id.emailLogInEditText);
        passwordET = findViewById(R.id.passwordLogInEditText);
        logInButton = findViewById(R.id.logInButton);
        registerUserTV = findViewById(R.id.registerUserTextView);
        registerFundiTV = findViewById(R.id.registerFundiTextView);

        registerUserTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LogInActivity.this, RegisterUserActivity.class));
            }
        });
        registerFundiTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LogInActivity.this, RegisterFundiActivity.class));
            }
        });
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailET.getText().toString();
                password = passwordET.getText().toString();

                // Empty fields stop here, before any network check or request.
                if (email.isEmpty() || password.isEmpty()){
                    Toast.makeText(LogInActivity.this,"Fill all fields",Toast.LENGTH_SHORT).show();
                }
                else if (logIn(email,password)){
                    // Declared final so the anonymous Runnable can cancel it once a reply is
                    // handled.
                    final ProgressDialog progressDialog = new ProgressDialog(LogInActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Logging in");
                    progressDialog.show();
                    // Wait a fixed time, and on while the request is under way, then act on the
                    // server's reply
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reposting this same Runnable polls once a second while the reply is
                            // still missing, and the spinner stays shown meanwhile.
                            if (status == null) {
                                handler.postDelayed(this, 1000);
                                return;
                            }
                            progressDialog.cancel();
                            // Only these two exact replies count as success, so a reply such as
                            // "Wrong email or password" falls to the Toast branch and is shown
                            // verbatim.
                            if ("user".equals(status) || "property management".equals(status)){
                                // The third value is "TRUE" only for "property management"; a
                                // plain "user" reply stores "FALSE".
                                login_handler.saveCredentials(email,password,status.equals("property management") ? "TRUE" : "FALSE");
                                startActivity(new Intent(LogInActivity.this, MainActivity.class));
                                // Finishing removes the login screen, so Back from MainActivity
                                // does not return here.
                                LogInActivity.this.finish();
                            }
                            else {
                                Toast.makeText(LogInActivity.this,status,Toast.LENGTH_SHORT).show();
                            }
                        }
                    },3000);
                }
            }
        });
    }

    /**
     * Posts only when a connected network exists; returns whether the request was sent.
     */
    public boolean logIn(String email, String password){
        ConnectivityManager connMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // Cleared before sending, so a reply left from an earlier attempt cannot satisfy the
            // new poll.
            status = null;
            AsyncHttpClient saveOnline = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.add("email",email);
            params.add("password",password);
            // Servers.url swaps in the configured server base and keeps the login path. post
            // returns at once, and the reply arrives later in one of the two callbacks.
            saveOnline.post(Servers.url("https://app-server.example/fundisapp/login.php"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The whole body is decoded with the platform default charset and later
                    // compared as is, so any extra whitespace around the word would not match
                    // either success value.
                    status = new String(responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Every failure, whatever its status code, becomes this fixed message, so
                    // status is still set and the poll ends.
                    status = "Log in failed, try again";
                }
            });
            // true only means the request was queued, not that the login succeeded.
            return true;
        }
        Toast.makeText(this,"Check your Internet Connection",Toast.LENGTH_SHORT).show();
        return false;
    }
}
