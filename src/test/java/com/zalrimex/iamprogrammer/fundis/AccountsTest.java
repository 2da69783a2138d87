/*
 * Robolectric tests that drive the login and registration screens against the local FundisServer
 * that AppFlow starts for each test. Helpers type into fields and click, then wait in two steps.
 * First waitFor runs until the activity's reply field is set by the network callback. Then
 * waitOut(3) lets the three-second Handler that acts on the reply fire. Each test checks the Toast
 * text, the next started activity, what the server recorded, or what DBHandler saved.
 */
package com.zalrimex.iamprogrammer.fundis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppFlow {

    /**
     * Casts to EditText, so id must name an EditText in that activity's layout.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the registration form, registers and waits for the server's reply to be shown. */
    RegisterUserActivity register(LogInActivity login, String names, String email, boolean company) throws Exception {
        click(login, R.id.registerUserTextView);
        // next fails unless the login screen really started RegisterUserActivity.
        final RegisterUserActivity register = next(login, RegisterUserActivity.class);
        // The company link switches the same form to company registration, which the company test
        // expects to end at PropertyManagementActivity.
        if (company) {
            click(register, R.id.registerCompanyTextView);
        }
        send(register, names, email);
        // Both waits are needed: the reply arrives from the network first, and the screen acts on
        // it only after its delayed Handler runs.
        waitFor(() -> register.status != null);
        waitOut(3);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        return register;
    }

    /**
     * Fills every field with valid values and ticks the terms box, so the form passes its local
     * checks and sends the request.
     */
    static void send(RegisterUserActivity register, String names, String email) {
        type(register, R.id.fullNamesRegisterEditText, names);
        type(register, R.id.emailAddressRegisterEditText, email);
        type(register, R.id.passwordRegisterEditText, "secret");
        type(register, R.id.phoneNumberRegisterEditText, "0712345678");
        // Each click toggles the checkbox, so a second click would untick it again.
        click(register, R.id.termsCheckbox);
        click(register, R.id.registerButton);
    }

    LogInActivity logIn(LogInActivity login, String email, String password) throws Exception {
        type(login, R.id.emailLogInEditText, email);
        type(login, R.id.passwordLogInEditText, password);
        click(login, R.id.logInButton);
        waitFor(() -> login.status != null);
        // Three seconds matches the first postDelayed in LogInActivity, which then finds status
        // already set and acts on it at once.
        waitOut(3);
        return login;
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        RegisterUserActivity register = register(login, "Jane Doe", "jane@example.com", false);
        // After a successful registration the form opens LogInActivity, and logging in there with
        // the same password must reach MainActivity.
        login = logIn(next(register, LogInActivity.class), "jane@example.com", "secret");

        next(login, MainActivity.class);
        DBHandler db = new DBHandler(login);
        // The login is saved only on success, and a "user" reply stores "FALSE" as the company
        // flag.
        assertEquals("jane@example.com", db.getLastEmail());
        assertEquals("FALSE", db.getLastIsCompany());
    }

    @Test
    public void registeredCompanyLogsIn() throws Exception {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        RegisterUserActivity register = register(login, "Green Estates", "estates@example.com", true);
        // A company registration goes to the welcome screen rather than straight to login.
        PropertyManagementActivity welcome = next(register, PropertyManagementActivity.class);
        assertEquals("Green Estates", ((TextView) welcome.findViewById(R.id.companyNameTextView)).getText().toString());

        click(welcome, R.id.proceedToLogInButton);
        login = logIn(next(welcome, LogInActivity.class), "estates@example.com", "secret");
        next(login, MainActivity.class);
        // A "property management" reply stores "TRUE".
        assertEquals("TRUE", new DBHandler(login).getLastIsCompany());
    }

    @Test
    public void fundiIsRegistered() throws Exception {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        click(login, R.id.registerFundiTextView);
        final RegisterFundiActivity fundi = next(login, RegisterFundiActivity.class);
        type(fundi, R.id.fullNamesRegisterFundiEditText, "John Fundi");
        type(fundi, R.id.phoneNumberRegisterFundiEditText, "0722000000");
        ((Spinner) fundi.findViewById(R.id.areaSpinner)).setSelection(3);
        ((Spinner) fundi.findViewById(R.id.workAreaSpinner)).setSelection(4);
        // Spinner selection callbacks run through the main Looper, so idle() lets them land before
        // the click reads the spinners.
        idle();
        click(fundi, R.id.registerFundiButton);
        waitFor(() -> fundi.status != null);
        waitOut(3);

        assertEquals("Registered as a fundi", ShadowToast.getTextOfLatestToast());
        // Reads back what the server received, so spinner indexes 3 and 4 must map to the expected
        // area and work names.
        assertEquals("John Fundi", server.fundis.get(0).get("name"));
        assertEquals("Kileleshwa", server.fundis.get(0).get("area"));
        assertEquals("Carpentry", server.fundis.get(0).get("work"));
        next(fundi, LogInActivity.class);
    }

    @Test
    public void failedRegistrationsStayOnTheirForms() throws Exception {
        // A /down base makes requests fail, as the failure toasts asserted below show. startServer
        // resets the property, so this redirect lasts only for this test.
        System.setProperty("fundis.server", "http://127.0.0.1:" + server.port() + "/down");
        final RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        send(register, "Jane Doe", "jane@example.com");
        waitFor(() -> register.failed);
        waitOut(3);
        assertEquals("Registration failed, try again", ShadowToast.getTextOfLatestToast());
        // Retrying as a company with the same filled form must fail the same way and start no
        // screen.
        click(register, R.id.registerCompanyTextView);
        click(register, R.id.registerButton);
        waitFor(() -> register.failed);
        waitOut(3);
        assertNull(shadowOf(register).getNextStartedActivity());

        // The fundi form is built directly, so nothing from the login flow is needed.
        final RegisterFundiActivity fundi = Robolectric.buildActivity(RegisterFundiActivity.class).setup().get();
        type(fundi, R.id.fullNamesRegisterFundiEditText, "John Fundi");
        type(fundi, R.id.phoneNumberRegisterFundiEditText, "0722000000");
        click(fundi, R.id.registerFundiButton);
        waitFor(() -> fundi.failed);
        waitOut(3);
        assertEquals("Registration failed, try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fundi).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The account exists with a different password, so the server refuses this login.
        server.accounts.put("jane@example.com", new String[]{"secret", "user"});
        LogInActivity login = logIn(Robolectric.buildActivity(LogInActivity.class).setup().get(), "jane@example.com", "guess");

        // The refusal text is the server's reply itself, shown verbatim by the Toast branch.
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Nothing is saved when the login is refused.
        assertEquals(0, new DBHandler(login).userExists());
    }

    @Test
    public void formsRefuseWhatTheyCannotSend() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(login, R.id.emailLogInEditText, "jane@example.com");
        click(login, R.id.logInButton);
        // The empty-field check comes before any network check, so no request is attempted.
        assertEquals("Fill all fields", ShadowToast.getTextOfLatestToast());

        type(login, R.id.passwordLogInEditText, "secret");
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, logIn returns false and sends nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(login, R.id.logInButton);
        assertEquals("Check your Internet Connection", ShadowToast.getTextOfLatestToast());

        RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        click(register, R.id.registerButton);
        assertEquals("Fill all fields", ShadowToast.getTextOfLatestToast());
        type(register, R.id.fullNamesRegisterEditText, "Jane Doe");
        type(register, R.id.emailAddressRegisterEditText, "jane.example");
        type(register, R.id.passwordRegisterEditText, "secret");
        type(register, R.id.phoneNumberRegisterEditText, "0712345678");
        click(register, R.id.registerButton);
        // Terms are checked before the email format, so the invalid email is reported only after
        // the box is ticked.
        assertEquals("Check Terms & Conditions", ShadowToast.getTextOfLatestToast());
        click(register, R.id.termsCheckbox);
        click(register, R.id.registerButton);
        assertEquals("Enter a valid email", ShadowToast.getTextOfLatestToast());
        // None of the refused forms reached the server.
        assertEquals(0, server.accounts.size());
    }
}
