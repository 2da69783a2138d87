/*
 * Collects when a service visit should happen, confirms the order with the user, then stores it
 * locally, posts it to a server and opens the order screen. The date and time strings start as the
 * current moment, and the picker callbacks overwrite them. The "now" flag decides whether "( RIGHT
 * NOW )" is appended, both in the confirm dialog and in the stored time. Order data arrives in the
 * launching intent's extras. theLastStep adds the time and a generated ID to that bundle, and
 * saveData then reads them back, so those keys must be set before saveData runs.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;

public class SelectTimeActivity extends AppCompatActivity {
    Button nowButton,laterButton,callFundi;
    Bundle orderDetails = new Bundle();
    Bundle extras;
    /**
     * Local store shared by this screen: saveData reads the order email from it and writes the
     * order row into it.
     */
    DBHandler finish_handler = new DBHandler(this);
    SecureRandom secureRandom = new SecureRandom();
    /**
     * Both strings are filled with the current moment in onCreate. A picker callback replaces them
     * only when the user confirms a choice, so cancelling a picker keeps the earlier value.
     */
    String datepicked = "";
    String timepicked = "";
    Calendar calendar = Calendar.getInstance();
    /**
     * Set only by the Now button and never reset, so once it is tapped the "RIGHT NOW" suffix
     * applies for the rest of this activity instance.
     */
    boolean now_was_clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nowButton = findViewById(R.id.fundiNowButton);
        laterButton = findViewById(R.id.fundiLaterButton);
        callFundi = findViewById(R.id.callForFundiButton);

        // Worked example: day 5, month index 2, hour 9 and minute 7 give "5/3/<year>" and "0907
        // Hrs". Day and month have no leading zeros, while hour and minute are padded to two
        // digits.
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based
        datepicked = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH))+"/"+Integer.toString(calendar.get(Calendar.MONTH)+ 1)+"/"+
                Integer.toString(calendar.get(Calendar.YEAR));
        timepicked = String.format(Locale.US,"%02d%02d",calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE))+" Hrs";

        Intent intent = getIntent();
        // Kept as a field because theLastStep writes USERTIME and USERID into this same bundle,
        // and saveData and showConfirmDialog read from it.
        extras = intent.getExtras();

        // Hidden until Later is chosen. The Now path reaches confirmation through the note dialog
        // instead.
        callFundi.setVisibility(View.INVISIBLE);

        nowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                now_was_clicked = true;
                showMessageDialog();
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nowButton.setVisibility(View.INVISIBLE);
                laterButton.setVisibility(View.INVISIBLE);
                callFundi.setVisibility(View.VISIBLE);

                // Both pickers open together. Each callback writes only its own field, so
                // dismissing one leaves the other's value, or the onCreate default, in place.
                showDateDialog();
                showTimeDialog();
            }
        });

        callFundi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });
    }
    /**
     * Back is swallowed, so the user can leave this screen only through the dialogs' actions.
     */
    @Override
    public void onBackPressed() {

    }

    public void showTimeDialog(){
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hours, int mins) {
                String hh,mm;
                // Traces: hours 9 gives "09"; minutes 5 gives "05", minutes 0 gives "0"+"0" =
                // "00", and minutes 30 stays "30". So 9:00 becomes "0900 Hrs", the same shape as
                // the %02d format used in onCreate.
                if (hours<10){
                  hh = "0"+Integer.toString(hours);
                }else {
                  hh = Integer.toString(hours);
                }

                if (mins<10 && mins>0){
                   mm = "0"+Integer.toString(mins);
                }
                else if (mins == 0) {
                    mm = Integer.toString(mins) + "0";
                }else{
                    mm = Integer.toString(mins);
                }
                timepicked = hh+mm+" Hrs";
            }
        };
        // Opens at the time captured in onCreate, since calendar is not updated afterwards, and
        // uses the 24-hour mode.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, onTimeSetListener,calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),true);

        timePickerDialog.show();
    }

    public void showDateDialog(){
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based, hence the +1; for example month 11 is written
                // as 12.
                datepicked = Integer.toString(day)+"/"+Integer.toString(month+ 1)+"/"+
                        Integer.toString(year);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(SelectTimeActivity.this,onDateSetListener,
                calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public void theLastStep(){
        Intent intent = new Intent(SelectTimeActivity.this,SpecificOrderActivity.class);
        if (now_was_clicked){
            // USERTIME and USERID must be in extras before saveData is called, because saveData
            // reads both back from this bundle.
            extras.putString("USERTIME",timepicked+" "+datepicked+"\n( RIGHT NOW )");
        }else {
            extras.putString("USERTIME",timepicked+" "+datepicked);
        }
        // nextInt(100000) yields 0 to 99999, so with +2100 the IDs range from F-2100 to F-102099.
        extras.putString("USERID","F-"+Integer.toString(secureRandom.nextInt(100000)+2100));

        // The upload inside saveData is asynchronous, so its toast can appear after this screen
        // has finished; it uses the application context for that reason.
        saveData();

        // The next screen receives the SPECIFICUSER* keys, the same keys the splash screen builds
        // from the database, so both routes feed it alike.
        orderDetails.putString("SPECIFICUSERISSUE",extras.getString("TYPEOFHELP"));
        orderDetails.putString("SPECIFICUSERAREA",extras.getString("USERREGION"));
        orderDetails.putString("SPECIFICUSERTIME",extras.getString("USERTIME"));
        orderDetails.putString("SPECIFICUSERID",extras.getString("USERID"));

        intent.putExtras(orderDetails);

        startActivity(intent);
        // Finishing removes this screen from the back stack.
        finish();

    }

    /**
     * The local save always happens. The upload is only attempted when a connected network is
     * reported, and its reply tells the user whether the order was made.
     */
    public void saveData(){
        // receive all the passed data

        String mainproblem = extras.getString("TYPEOFHELP");
        String description = extras.getString("EXTRADESCRIPTION");
        String userarea = extras.getString("USERREGION");
        String road = extras.getString("USERROAD");
        String apartment = extras.getString("USERAPARTMENT");
        String phase = extras.getString("USERPHASE");
        String house = extras.getString("USERHOUSE");
        String number = extras.getString("USERCONTACT");
        String timeoforder = extras.getString("USERTIME");
        String orderID = extras.getString("USERID");
        // Email read from the local store and sent with the order.
        String orderEmail = finish_handler.getLastEmail();

        //save the data in the local db
        finish_handler.saveFundisOrders(mainproblem,description,userarea,road,apartment,phase,house,number,
                timeoforder,orderID,orderEmail);

        //check for internet and save the data online
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        if (networkInfo!=null && networkInfo.isConnected()){
            //we are connected so do all the stuff of passing the passed data online to the database

            AsyncHttpClient saveOnline = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.add("mainproblem",mainproblem);
            params.add("description",description);
            params.add("area",userarea);
            params.add("road",road);
            params.add("apartmentcourt",apartment);
            params.add("phasenumber",phase);
            params.add("housenumber",house);
            params.add("phonenumber",number);
            params.add("ordertime",timeoforder);
            params.add("orderID",orderID);
            params.add("orderEmail",orderEmail);

            // onSuccess fires for a 2xx status without inspecting the body, and onFailure fires
            // for other statuses or transport errors.
            saveOnline.post(Servers.url("https://orders.example/app/uploadorder.php"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Toast.makeText(getApplicationContext(),"Order made, sit and relax",Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Toast.makeText(getApplicationContext(),"Order not sent, try again",Toast.LENGTH_LONG).show();
                }
            });

        }else {
            // The local save has already happened by this point; only the upload is skipped.
            Toast.makeText(this,"Check your Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached only from the Now button. PROCEED leads to the same confirmation dialog that the
     * Call button opens.
     */
    public void showMessageDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Note");
        builder.setMessage("We will be there within the hour");
        builder.setPositiveButton("PROCEED", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showConfirmDialog();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    public void showConfirmDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customPromptView = getLayoutInflater().inflate(R.layout.custom_confirm_dialog,null);

        TextView confirmJob = customPromptView.findViewById(R.id.confirmJobsTextView);
        TextView confirmArea = customPromptView.findViewById(R.id.confirmAreaTextView);
        TextView confirmContact = customPromptView.findViewById(R.id.confirmContactTextView);
        TextView confirmTime = customPromptView.findViewById(R.id.confirmTimeTextView);

        confirmJob.setText(extras.getString("TYPEOFHELP"));
        confirmArea.setText(extras.getString("USERREGION"));
        confirmContact.setText(extras.getString("USERCONTACT"));
        // Builds the same text that theLastStep stores as USERTIME, so the time the user confirms
        // matches the saved one.
        if (now_was_clicked){
            confirmTime.setText(timepicked+" "+datepicked+"\n( RIGHT NOW )");
        }else {
            confirmTime.setText(timepicked+" "+datepicked);
        }

        builder.setView(customPromptView);
        builder.setTitle("Confirm order : ");
        builder.setPositiveButton("PLACE ORDER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                theLastStep();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();

                // Cancel opens the main screen; this activity is not finished here.
                Intent intent = new Intent(SelectTimeActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });

        builder.create().show();
    }

}
