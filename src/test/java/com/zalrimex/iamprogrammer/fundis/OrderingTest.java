/*
 * Robolectric tests that walk an order from category choice to the order screen, and also check
 * the order history, splash routing and logout, using AppFlow's local server. Helpers pick a
 * category and service, fill the address and contact screens, and press dialog buttons. Timing is
 * controlled in three ways: shifting the default time zone, idling the main Looper, or sleeping
 * for real where a Timer or a network reply is involved. Orders saved straight through DBHandler
 * set up the splash and cancel tests.
 */
package com.zalrimex.iamprogrammer.fundis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest extends AppFlow {

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Acts on the most recently shown dialog, so dialogs must be pressed in the order they appear.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Picks a category in MainActivity, then one of its services. */
    static SelectRegionActivity pick(MainActivity main, String category, int service) {
        ListView categories = (ListView) main.findViewById(R.id.servicesListView);
        // main.categories is the same array the list adapter shows, so its index equals the list
        // position.
        int position = Arrays.asList(main.categories).indexOf(category);
        categories.performItemClick(null, position, position);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, service, service);
        idle();
        return next(main, SelectRegionActivity.class);
    }

    /** Chooses an area and an apartment in SelectRegionActivity and proceeds. */
    static void address(SelectRegionActivity region, int area, String apartment) {
        ((Spinner) region.findViewById(R.id.areaSpinner)).setSelection(area);
        // Lets the spinner's selection callback run before the apartment is typed and Proceed is
        // clicked.
        idle();
        ((EditText) region.findViewById(R.id.apartmentEditText)).setText(apartment);
        click(region, R.id.proceedFromRegionsButton);
    }

    static SelectTimeActivity contact(ContactActivity contact, String number) {
        ((EditText) contact.findViewById(R.id.phoneNumberContactEditText)).setText(number);
        ((EditText) contact.findViewById(R.id.descriptionContactEditText)).setText("Leaking sink");
        click(contact, R.id.proceedFromContactButton);
        return next(contact, SelectTimeActivity.class);
    }

    /** Sets the clock's zone so that it is 09:05 now, and restores it when run. */
    static Runnable nineOhFive() {
        TimeZone saved = TimeZone.getDefault();
        long day = 24 * 3600 * 1000L;
        // This is the UTC offset that makes local time 09:05: the target time minus today's
        // elapsed UTC time, wrapped into one day. At 07:00 UTC it is 2 h 5 min; at 20:00 UTC it is
        // 13 h 5 min.
        long offset = ((9 * 60 + 5) * 60 * 1000L - System.currentTimeMillis() % day + day) % day;
        // Offsets over half a day become negative, so 13 h 5 min turns into -10 h 55 min; the zone
        // stays within twelve hours either way, which fits the int cast.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
        // Restoring through the returned Runnable keeps the shifted zone from leaking into other
        // tests.
        return () -> TimeZone.setDefault(saved);
    }

    @Test
    public void userOrdersAFundiNow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SelectRegionActivity region = pick(main, "Home/Office Repair", 0);
        address(region, 0, "Sunrise Court");
        SelectTimeActivity time;
        Runnable restore = nineOhFive();
        // Only the contact step and SelectTimeActivity's creation run under the shifted zone, and
        // finally restores the zone even if they fail.
        try {
            time = contact(next(region, ContactActivity.class), "0712345678");
        } finally {
            restore.run();
        }
        click(time, R.id.fundiNowButton);
        // Two confirmations in a row; each press acts on whichever dialog is latest at that
        // moment.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);

        SpecificOrderActivity order = next(time, SpecificOrderActivity.class);
        assertEquals("Plumbing", text(order, R.id.orderIssueTextView));
        assertEquals("Kilimani", text(order, R.id.orderAreaTextView));
        // The pattern accepts 0900 to 0909, so the check still passes if a few minutes have gone
        // by since the zone was shifted; the first argument prints the actual text on failure.
        assertTrue(text(order, R.id.orderTimeTextView), text(order, R.id.orderTimeTextView).matches("090\\d Hrs .*\n\\( RIGHT NOW \\)"));
        // The order is sent asynchronously, so the test waits until the server holds one.
        waitFor(() -> server.orders.size() == 1);
        // The id shown on screen must be the one sent as orderID.
        assertEquals(text(order, R.id.orderIdTextView), server.orders.get(0).get("orderID"));
        assertEquals("Leaking sink", server.orders.get(0).get("description"));

        // Built fresh, so its list reflects what was saved locally by the order above.
        ShowOrderHistoryActivity history = Robolectric.buildActivity(ShowOrderHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.showOrderHistoryListView);
        assertEquals(1, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("Plumbing\nKilimani\n090"));
        // Back from the history screen must start MainActivity.
        history.onBackPressed();
        next(history, MainActivity.class);
    }

    @Test
    public void userOrdersAFundiForLater() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SelectRegionActivity region = pick(main, "Car repair", 0);
        address(region, 1, "Hill View");
        SelectTimeActivity time = contact(next(region, ContactActivity.class), "0712345678");
        click(time, R.id.fundiLaterButton);

        // The last two shown dialogs are the date picker and then the time picker, both opened by
        // the later button.
        List<Dialog> pickers = ShadowDialog.getShownDialogs();
        DatePickerDialog date = (DatePickerDialog) pickers.get(pickers.size() - 2);
        TimePickerDialog clock = (TimePickerDialog) pickers.get(pickers.size() - 1);
        // DatePicker months count from 0, so month 0 appears as 1 in the order's time text.
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clock.updateTime(14, 0);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(time, R.id.callForFundiButton);
        // Redirected only just before the final confirmation, so sending fails; the test still
        // expects the order screen to open.
        System.setProperty("fundis.orders", "http://127.0.0.1:" + server.port() + "/down");
        press(DialogInterface.BUTTON_POSITIVE);
        // The test waits on the Toast text, because the failure is reported only through it.
        waitFor(() -> "Order not sent, try again".equals(ShadowToast.getTextOfLatestToast()));

        SpecificOrderActivity order = next(time, SpecificOrderActivity.class);
        assertEquals("Tyres", text(order, R.id.orderIssueTextView));
        assertEquals("Lavington", text(order, R.id.orderAreaTextView));
        // 14:00 is shown as 1400 Hrs, followed by day/month/year with the month counted from 1.
        assertEquals("1400 Hrs 15/1/2027", text(order, R.id.orderTimeTextView));
    }

    @Test
    public void addressIsChecked() {
        Intent intent = new Intent().putExtra("TYPEOFHELP", "Painting");
        SelectRegionActivity region = Robolectric.buildActivity(SelectRegionActivity.class, intent).setup().get();
        // An empty apartment is refused before anything else is checked.
        address(region, 0, "");
        assertEquals("Apartment field is required", ShadowToast.getTextOfLatestToast());
        // The index is looked up by name, so the test does not depend on the region list's order.
        address(region, Arrays.asList(region.regions).indexOf("Runda"), "Runda Gardens");
        assertEquals("Coming soon to Runda", ShadowToast.getTextOfLatestToast());

        // ContactActivity copies the starting extras forward, so the Intent carries the earlier
        // values.
        intent.putExtra("USERREGION", "Kilimani");
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        click(contact, R.id.proceedFromContactButton);
        assertEquals("Enter your phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(contact).getNextStartedActivity());
    }

    @Test
    public void companyPicksOneOfItsProperties() throws Exception {
        // A saved login with company flag "TRUE" makes SelectRegionActivity ask for a property
        // instead of an area.
        new DBHandler(RuntimeEnvironment.getApplication()).saveCredentials("estates@example.com", "secret", "TRUE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SelectRegionActivity region = pick(main, "Appliances", 0);
        assertEquals("Choose your property", text(region, R.id.questionTextView));
        // Waits for the property data from the server, then five seconds of Looper time for the
        // screen's delayed step.
        waitFor(() -> region.apartmentsString != null);
        waitOut(5);

        Spinner properties = (Spinner) region.findViewById(R.id.areaSpinner);
        assertEquals(3, properties.getCount());
        properties.setSelection(1);
        idle();
        click(region, R.id.proceedFromRegionsButton);
        // The chosen property name is passed on as USERREGION.
        assertEquals("Palm Heights", next(region, ContactActivity.class).getIntent().getStringExtra("USERREGION"));

        // The same screen again with a failing server: it still sets apartmentsString, shows the
        // failure Toast and leaves the spinner empty.
        System.setProperty("fundis.server", "http://127.0.0.1:" + server.port() + "/down");
        final SelectRegionActivity failed = pick(main, "Appliances", 0);
        waitFor(() -> failed.apartmentsString != null);
        waitOut(5);
        assertEquals("Could not get property data", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) failed.findViewById(R.id.areaSpinner)).getCount());
    }

    /** The screen that the splash routes to once its Timer has fired. */
    static Intent afterSplash() throws Exception {
        SlashActivity splash = Robolectric.buildActivity(SlashActivity.class).setup().get();
        Intent routed = null;
        // Up to 100 real sleeps of 50 ms, about five seconds, because the splash's Timer runs on
        // its own thread, which idling the Looper does not advance.
        for (int i = 0; i < 100 && routed == null; i++) {
            Thread.sleep(50);
            routed = shadowOf(splash).getNextStartedActivity();
        }
        return routed;
    }

    static DBHandler orderPlaced(String id) {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.saveCredentials("jane@example.com", "secret", "FALSE");
        // Many order fields are left empty; only those the tests read are filled.
        db.saveFundisOrders("Painting", "", "Kilimani", "", "Sunrise Court", "", "", "0712345678", "1400 Hrs 15/1/2027", id, "jane@example.com");
        return db;
    }

    @Test
    public void splashSendsANewUserToLogIn() throws Exception {
        // A splash destroyed at once must not route: after waiting past its timer, nothing was
        // started.
        SlashActivity left = Robolectric.buildActivity(SlashActivity.class).setup().pause().stop().destroy().get();
        Thread.sleep(3500);
        assertEquals(null, shadowOf(left).getNextStartedActivity());
        // With no saved login, a fresh splash goes to LogInActivity.
        assertEquals(LogInActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void splashReopensTheActiveOrderUntilDone() throws Exception {
        DBHandler db = orderPlaced("F-4321");
        // An ACTIVE status makes the splash reopen the order, with the order's id in the started
        // Intent.
        db.makeStatusActive();
        Intent routed = afterSplash();
        assertEquals(SpecificOrderActivity.class.getName(), routed.getComponent().getClassName());
        SpecificOrderActivity order = Robolectric.buildActivity(SpecificOrderActivity.class, routed).setup().get();
        assertEquals("F-4321", text(order, R.id.orderIdTextView));

        click(order, R.id.doneButton);
        next(order, MainActivity.class);
        // After Done the status is INACTIVE, so with a login saved the splash goes to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void cancelledOrderLeavesTheHistory() {
        DBHandler db = orderPlaced("F-5000");
        orderPlaced("F-6000");
        Intent intent = new Intent().putExtra("SPECIFICUSERID", "F-5000");
        SpecificOrderActivity order = Robolectric.buildActivity(SpecificOrderActivity.class, intent).setup().get();
        // Creating the screen is enough to set the status to ACTIVE.
        assertEquals("ACTIVE", db.getStatus());
        click(order, R.id.cancelOrderButton);
        next(order, MainActivity.class);

        assertEquals("INACTIVE", db.getStatus());
        // Called before getAllOrderIdArrayList is read; only the cancelled id is then missing from
        // the list.
        db.getAllData();
        assertEquals(Arrays.asList("F-6000"), db.getAllOrderIdArrayList());
    }

    @Test
    public void logOutClearsTheLogin() {
        DBHandler db = orderPlaced("F-5000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.logOutButton);
        next(main, LogInActivity.class);
        // Logging out leaves no saved user, even though an order was stored.
        assertEquals(0, db.userExists());
    }
}
