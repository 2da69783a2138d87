/*
 * Collects a worker's name, phone number, area and trade, and posts them to the server as a
 * registration. The spinner listeners copy the chosen labels into area_selected and work_selected.
 * The button handler checks that all four values are filled, calls registerFundi, and then polls
 * status and failed from a Handler. The HTTP callbacks in registerFundi write those two fields. On
 * success the reply text is shown as a toast and the user moves to LogInActivity; on failure the
 * form stays open after registerFundi's own toast.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class RegisterFundiActivity extends AppCompatActivity {
    EditText fullNamesET, phoneNumberET;
    Spinner areaSpinner, workSpinner;
    Button registerAsFundi;
    /**
     * Holds the reply body of a successful post and is null until then; the polling runnable keeps
     * waiting while it is null and failed is false.
     */
    String status;
    /**
     * Set when the request fails or was never sent, so that the wait ends on the form.
     */
    boolean failed;

    /**
     * Area labels for the spinner. onItemSelected indexes this array by position, so the adapter
     * must be built from this same array in this order.
     */
    String[] regions = {"Kilimani","Lavington","Hurlingham","Kileleshwa","Parklands","South B","Donholm","Riverside","Ngara",
            "Fedha","Westlands","Kitisuru","Pangani","Embakasi","Dennis Pritt","Lower Kabete","Nairobi West","Kiambu Road",
            "Athi River","Muthaiga","Gigiri","Langata","Thika Road","Upper Hill","Runda","South C","Buruburu","Kitengela",
            "Madaraka","Upper Karen","Lower Karen","Garden Estate","Juja","Thika","Kikuyu","Ruaka","Upperhill","CBD"};

    /**
     * Trade labels for the second spinner, indexed by position in the same way as regions.
     */
    String[] servicesOffered = {"Plumbing","General Repair","Appliances","Painting","Carpentry","Automobile"};

    /**
     * Both start empty, so the form check rejects a submit made before either spinner has reported
     * a selection.
     */
    String area_selected = "", work_selected = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_fundi);

        fullNamesET = findViewById(R.id.fullNamesRegisterFundiEditText);
        phoneNumberET = findViewById(R.id.phoneNumberRegisterFundiEditText);
        areaSpinner = findViewById(R.id.areaSpinner);
        workSpinner = findViewById(R.id.workAreaSpinner);
        registerAsFundi = findViewById(R.id.registerFundiButton);

        ArrayAdapter<String> arrayAdapterRegions = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, regions);
        ArrayAdapter<String> arrayAdapterServices = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, servicesOffered);

        arrayAdapterRegions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterServices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(arrayAdapterRegions);
        workSpinner.setAdapter(arrayAdapterServices);
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                area_selected = regions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        workSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                work_selected = servicesOffered[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        registerAsFundi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fullNamesET.getText().toString();
                String number = phoneNumberET.getText().toString();

                // All four values must be non-empty; text made only of spaces still counts as
                // filled, since isEmpty checks length alone.
                if (name.isEmpty() || number.isEmpty() || work_selected.isEmpty() || area_selected.isEmpty()){
                    Toast.makeText(RegisterFundiActivity.this,"Fill all fields",Toast.LENGTH_SHORT).show();
                }
                else{
                    // The request runs asynchronously and this call returns before any reply. The
                    // dialog and timer below start even when no request was sent because there was
                    // no network; failed then ends the wait on the form.
                    registerFundi(name,work_selected,area_selected,number);
                    final ProgressDialog progressDialog = new ProgressDialog(RegisterFundiActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Registering");
                    progressDialog.show();
                    // Wait a fixed time, and on while the request is under way, then show the
                    // server's reply
                    Handler handler = new Handler();
                    // The first check runs 3000 ms after the click and each later one 1000 ms
                    // apart. For example, a reply arriving at 4.2 s is picked up at the 5 s check,
                    // so the dialog shows for 5 s in all.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only onSuccess sets status.
                            if (status == null && !failed) {
                                handler.postDelayed(this, 1000);
                                return;
                            }
                            // The dialog closes on both outcomes. On failure registerFundi has
                            // already shown its toast, so nothing more is shown here.
                            progressDialog.cancel();
                            if (failed) {
                                return;
                            }
                            Toast.makeText(RegisterFundiActivity.this,status,Toast.LENGTH_SHORT).show();
                            // On success the activity finishes after starting LogInActivity, so
                            // Back does not return to this filled-in form.
                            Intent intent = new Intent(RegisterFundiActivity.this, LogInActivity.class);
                            startActivity(intent);
                            RegisterFundiActivity.this.finish();
                        }
                    },3000);
                }
            }
        });
    }

    /**
     * Checks connectivity before doing anything else. With a network it clears failed, posts name,
     * work, area and phonenumber, and returns at once; the result arrives later in onSuccess or
     * onFailure. Without a network it sets failed immediately and sends nothing.
     */
    public void registerFundi(String names, String work, String area, String number){
        ConnectivityManager connMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // Cleared before posting so that a failure left over from an earlier attempt does not
            // end the new wait at once.
            failed = false;
            AsyncHttpClient saveOnline = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.add("name",names);
            params.add("work",work);
            params.add("area",area);
            params.add("phonenumber",number);
            saveOnline.post(Servers.url("https://app-server.example/fundisapp/registerfundi.php"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Decodes the body with the platform default charset; whatever text the server
                    // sends becomes the success toast.
                    status = new String(responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // status stays null on this path, so this flag alone is what stops the polling
                    // and closes the dialog.
                    failed = true;
                    Toast.makeText(RegisterFundiActivity.this,"Registration failed, try again",Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            failed = true;
            Toast.makeText(this,"Check your Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }
}
