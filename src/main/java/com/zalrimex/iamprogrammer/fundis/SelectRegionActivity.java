/*
 * Lets the user pick an area and enter road, apartment, phase and house number, then passes these
 * to ContactActivity along with the extras from the launching intent. The fields start from the
 * last values read through DBHandler. When getLastIsCompany returns "TRUE", the screen fetches the
 * company's properties with getApartments. It then polls the shared handler until apartmentsString
 * is set and swaps the spinner over to those properties. The spinner listener writes each choice
 * into extras under USERREGION, and the proceed button reads it back from there. onDestroy stops
 * the polling and closes the dialog.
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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class SelectRegionActivity extends AppCompatActivity {

    Spinner regionsSpinner;
    EditText apartmentET, roadET, phaseET, houseET;
    Button proceed;
    TextView questionTV;

    /**
     * Every name here can be chosen. Only those also listed in openedAreas in onClick proceed;
     * the rest get "Coming soon".
     */
    String[] regions = {"Kilimani","Lavington","Hurlingham","Kileleshwa","CBD","Westlands","Langata","Upper Karen","Lower Karen","Nairobi West",
            "Madaraka","Ngumo","Mbaghathi","Kahawa Wendani","Kahawa Sukari","Garden Estate","Gumba","Thome","Ridgeways","Komarock",
            "Kitisuru","Pangani","Embakasi","Dennis Pritt","Lower Kabete","Fedha","Kiambu Road","Athi River","Muthaiga","Gigiri",
            "Donholm","Thika Road","Upper Hill","Runda","South C","Buruburu","Kitengela","South B","Riverside","Ngara","Juja",
            "Thika","Kikuyu","Ruaka","Upperhill","Parklands"};

    /**
     * Starts as the same array object as regions, so until the property list loads both branches
     * of onItemSelected give the same name. After loading it holds the properties that the spinner
     * shows.
     */
    String[] apartmentsArray = regions;
    DBHandler region_handler = new DBHandler(this);
    /**
     * The bundle from the launching intent. The chosen values are added to it, and the whole
     * bundle, including any keys earlier screens put in it, is passed on to ContactActivity.
     */
    Bundle extras;
    /**
     * null until the property reply or a failure has come.
     */
    String apartmentsString;
    ProgressDialog progressDialog;
    /**
     * Kept as a field rather than a local so that onDestroy can remove the polling runnable queued
     * on it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_region);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        extras = intent.getExtras();

        regionsSpinner = findViewById(R.id.areaSpinner);
        roadET = findViewById(R.id.roadEditText);
        apartmentET = findViewById(R.id.apartmentEditText);
        phaseET = findViewById(R.id.phaseEditText);
        houseET = findViewById(R.id.houseNumberEditText);
        questionTV = findViewById(R.id.questionTextView);

        proceed = findViewById(R.id.proceedFromRegionsButton);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, regions);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionsSpinner.setAdapter(arrayAdapter);

        // Restores the last stored area by finding its position in this adapter; the text fields
        // take the stored strings directly.
        regionsSpinner.setSelection(arrayAdapter.getPosition(region_handler.getLastArea()));
        roadET.setText(region_handler.getLastRoad());
        apartmentET.setText(region_handler.getLastApartment());
        phaseET.setText(region_handler.getLastPhase());
        houseET.setText(region_handler.getLastHouseNumber());

        regionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the array that matches the adapter currently on the spinner, so the
                // position maps to the label the user actually sees.
                if (region_handler.getLastIsCompany().equals("TRUE")){
                    extras.putString("USERREGION",apartmentsArray[position]);
                }
                else {
                    extras.putString("USERREGION",regions[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the first twenty entries of regions, in the same order. Any later
                // entry, such as "Thika", can be chosen but is treated as not yet open.
                String[] openedAreas = {"Kilimani","Lavington","Hurlingham","Kileleshwa","CBD","Westlands","Langata","Upper Karen","Lower Karen","Nairobi West",
                        "Madaraka","Ngumo","Mbaghathi","Kahawa Wendani","Kahawa Sukari","Garden Estate","Gumba","Thome","Ridgeways","Komarock"};

                // This is null if the spinner has not yet reported a selection, and in that case
                // no opened area matches.
                String area = extras.getString("USERREGION");
                String apartment = apartmentET.getText().toString();
                boolean area_is_activated = false;

                for (int i = 0; i < openedAreas.length; i++) {
                    if (openedAreas[i].equals(area)) {
                        area_is_activated = true;
                        break;
                    }
                }

                // Companies pick one of their own properties, so the area check does not apply to them
                if ((area_is_activated && !apartment.isEmpty()) || region_handler.getLastIsCompany().equals("TRUE")) {
                    // For example, a non-company user with "Kilimani" and apartment "B4" proceeds.
                    // This screen is not finished, so Back returns here with the fields intact.
                    Intent intent = new Intent(SelectRegionActivity.this, ContactActivity.class);
                    extras.putString("USERROAD",roadET.getText().toString());
                    extras.putString("USERAPARTMENT",apartmentET.getText().toString());
                    extras.putString("USERPHASE",phaseET.getText().toString());
                    extras.putString("USERHOUSE",houseET.getText().toString());
                    intent.putExtras(extras);
                    startActivity(intent);
                }
                else {
                    // The empty-apartment message comes first, so "Thika" with no apartment
                    // reports the missing field, while "Thika" with "B4" gets "Coming soon to
                    // Thika".
                    if (apartment.isEmpty()) {
                        Toast.makeText(SelectRegionActivity.this, "Apartment field is required", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SelectRegionActivity.this, "Coming soon to " + area, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // getApartments starts before the dialog and timer. Its callbacks set apartmentsString,
        // which the runnable below polls.
        if (region_handler.getLastIsCompany().equals("TRUE")){
            getApartments();
            questionTV.setText("Choose your property");
            progressDialog = new ProgressDialog(SelectRegionActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting property data");
            progressDialog.show();
            // Wait a fixed time, and on while the request is under way, then fill the spinner
            // with the property list
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (apartmentsString == null) {
                        handler.postDelayed(this, 1000);
                        return;
                    }
                    progressDialog.cancel();
                    // The server reply separates properties with ";;", so "A;;B" becomes {"A",
                    // "B"}, and "" none.
                    apartmentsArray = apartmentsString.isEmpty() ? new String[0] : apartmentsString.split(";;");

                    // Replacing the adapter makes the spinner list the properties. Later
                    // selections then store a property name under USERREGION through
                    // apartmentsArray.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SelectRegionActivity.this, android.R.layout.simple_spinner_item, apartmentsArray);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    regionsSpinner.setAdapter(arrayAdapter);
                }
            },5000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback on this handler, so the polling runnable
        // cannot run against a destroyed activity. Dismissing the dialog releases its window.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the last stored email. The reply body, or "" when none can come, is kept in
     * apartmentsString for the delayed runnable in onCreate.
     */
    public void getApartments() {
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            AsyncHttpClient saveOnline = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.add("email",region_handler.getLastEmail());

            saveOnline.post(Servers.url("https://app-server.example/fundisapp/getcorporateapartments.php"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    apartmentsString = new String(responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Set to "" rather than left null so that the wait ends; the runnable then
                    // builds an empty array and the spinner lists no properties.
                    apartmentsString = "";
                    Toast.makeText(SelectRegionActivity.this,"Could not get property data",Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            apartmentsString = "";
            Toast.makeText(this,"Check your Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }
}
