/*
 * Drives the float window's account centre end to end under Robolectric. Each test starts the
 * game, registers and logs in a new account, and opens the window on its welcome page. It then
 * clicks through the pages and checks both the widgets and what the server reports. Views are
 * looked up by resource name through the shared test support helpers, and page(window) gives the
 * fragment on top. The private ask helper calls the server directly through HttpClient, so a test
 * can seed data before the UI reads it and can check the stored profile, password and bindings
 * after the UI writes them.
 */
package com.brabevio.sdk.oversea.core.floatwindow;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.api.TRFunctionViewType;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.datepicker.DatePickerDialog;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.UnbindDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.TRFloatWindowActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.BindEmailFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.BindPhoneFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.BindTypeFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.ChangePasswordFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.EmailSentFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.UnbindFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.UserInfoFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.WelcomeFragment;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.nortadex.mlhx.xq.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import static com.brabevio.sdk.oversea.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** The account centre in the float window, for a user logged in through the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * Set in setup from newAccount; it is used to log in and as the act parameter of every direct
     * server query.
     */
    private String account;
    /**
     * Set once per test in setup and read by every helper that looks up a view by id.
     */
    private TRFloatWindowActivity window;

    /**
     * The login has to finish before openFloatWindow so the welcome page has an account to greet,
     * and the activity is fetched only after the window has been opened.
     */
    @Before
    public void openAccountCentre() throws Exception {
        GameActivity game = startGame();
        account = newAccount();
        register(account, "secret1");
        loginAs(game, account, "secret1");
        SdkCore.getInstance().openFloatWindow(TRFunctionViewType.TRFunctionTypeWelcome);
        window = floatWindow(game).get();
    }

    @Test
    public void welcomeGreetsTheUserAndOpensEachRow() throws Exception {
        // The greeting joins two localized strings around the account name with commas; once a
        // profile name is saved, that name takes the account's place (see the profile test).
        assertEquals(string("turing_sdk_hello") + "," + account + "," + string("turing_sdk_come_back"),
                text("tr_wl_account_name_text"));
        click(window, "tr_wl_user_info_ll");
        // The user info page is awaited with waitFor because it appears only after a request,
        // while the change password page below appears at once.
        assertTrue(waitFor(() -> page(window) instanceof UserInfoFragment));
        // The spinner shown for the request ends with its answer.
        assertEquals(View.GONE, view(window, "tr_fl_progress").getVisibility());
        click(window, "tr_fl_back_iv");
        click(window, "tr_wl_change_password_ll");
        assertTrue(page(window) instanceof ChangePasswordFragment);
        click(window, "tr_fl_back_iv");
        click(window, "tr_wl_bind_account_ll");
        assertTrue(waitFor(() -> page(window) instanceof BindTypeFragment));
        assertEquals(View.GONE, view(window, "tr_fl_progress").getVisibility());
        click(window, "tr_fl_back_iv");
        assertTrue(page(window) instanceof WelcomeFragment);

        // Switching account finishes the activity and clears the login data at the time of the
        // click; the logout message to the game is checked with waitFor.
        click(window, "tr_wl_switch_account_ll");
        assertTrue(window.isFinishing());
        assertNull(AccountManager.getInstance().getLoginDate());
        assertTrue(waitFor(() -> "SDKInteraction.LogoutFSdk()".equals(lastUnityMessage())));
    }

    @Test
    public void userInfoLoadsEditsAndUpdatesTheProfile() throws Exception {
        // Seeds a phone number on the server before the page opens, so the field's value proves it
        // was loaded from the server.
        ask(ApiUrl.API_CHANGE_USER_INFO, "act", account, "tel", "5550100");
        click(window, "tr_wl_user_info_ll");
        assertTrue(waitFor(() -> page(window) instanceof UserInfoFragment));
        assertEquals(account, text("tr_info_account"));
        assertEquals("5550100", text("tr_info_input_phone"));
        // Saved with no birthday chosen, the birthday stays empty.
        click(window, "tr_info_update");
        assertTrue(waitFor(() -> page(window) instanceof WelcomeFragment));
        // A save with no birthday picked stores an empty string, not a missing key, since
        // getString would throw on a missing key.
        assertEquals("", new JSONObject(ask(ApiUrl.API_QUERY_USER_INFO, "act", account).getDate()).getString("birthday"));
        click(window, "tr_wl_user_info_ll");
        assertTrue(waitFor(() -> page(window) instanceof UserInfoFragment));

        click(window, "tr_info_birthday");
        // shown returns the picker dialog that the birthday click opened.
        DatePickerDialog picker = shown(DatePickerDialog.class);
        // Turning the year wheel as a finger would.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, view(picker, "tr_year"), "setValueInternal",
                from(int.class, 1990), from(boolean.class, true));
        click(picker, "tr_confirm");
        String birthday = text("tr_info_birthday");
        // Only the year is changed, so only the year prefix is fixed; the message argument shows
        // the actual text if the check fails.
        assertTrue(birthday, birthday.startsWith("1990-"));

        // Location and phone code open the same list page, tr_info_list, and each pick returns to
        // the form.
        click(window, "tr_info_location");
        pick(5);
        click(window, "tr_info_move_phone");
        ListView list = view(window, "tr_info_list");
        // The phone code list has 16 rows, and the set below proves that all 16 country names are
        // distinct.
        assertEquals(16, list.getAdapter().getCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            names.add(row(list, i)[0]);
        }
        assertEquals(16, names.size());
        // Row 5 is Japan with 81 and row 4 is Indonesia with 62, so picking 5 for location and 4
        // for phone code shows that the two choices are stored separately.
        assertArrayEquals(new String[]{string("turing_sdk_text_Japan"), "81"}, row(list, 5));
        assertArrayEquals(new String[]{string("turing_sdk_text_Indonesia"), "62"}, row(list, 4));
        pick(4);
        click(window, "tr_info_message_type");
        pick(0);
        // After three trips to the list page, the form still holds each earlier choice, including
        // the birthday picked before.
        assertEquals(string("turing_sdk_text_Japan"), text("tr_info_location"));
        assertEquals("62", text("tr_info_move_phone"));
        assertEquals(birthday, text("tr_info_birthday"));

        ((TextView) view(window, "tr_info_name")).setText("Ann Lee");
        // Choosing the woman option is stored as gender "2".
        click(window, "tr_info_woman");
        click(window, "tr_info_update");
        assertTrue(waitFor(() -> page(window) instanceof WelcomeFragment));
        // After the save, the greeting shows the saved name in place of the account.
        assertEquals(string("turing_sdk_hello") + ",Ann Lee," + string("turing_sdk_come_back"),
                text("tr_wl_account_name_text"));
        JSONObject profile = new JSONObject(ask(ApiUrl.API_QUERY_USER_INFO, "act", account).getDate());
        assertEquals("Ann Lee", profile.getString("name"));
        assertEquals("2", profile.getString("gender"));
        assertEquals(birthday, profile.getString("birthday"));
        assertEquals(string("turing_sdk_text_Japan"), profile.getString("area"));
        // crea_num holds the phone code from row 4, 62, not Japan's 81, even though area is Japan.
        assertEquals("62", profile.getString("crea_num"));
        assertEquals(string("turing_sdk_email"), profile.getString("communication_type"));

        // A later save without list choices keeps them.
        click(window, "tr_wl_user_info_ll");
        assertTrue(waitFor(() -> page(window) instanceof UserInfoFragment));
        ((TextView) view(window, "tr_info_name")).setText("Ann Li");
        click(window, "tr_info_update");
        assertTrue(waitFor(() -> page(window) instanceof WelcomeFragment));
        profile = new JSONObject(ask(ApiUrl.API_QUERY_USER_INFO, "act", account).getDate());
        assertEquals("Ann Li", profile.getString("name"));
        assertEquals(string("turing_sdk_text_Japan"), profile.getString("area"));
        assertEquals("62", profile.getString("crea_num"));
        assertEquals(string("turing_sdk_email"), profile.getString("communication_type"));
    }

    @Test
    public void changePasswordChecksTheInputAndChangesItOnTheServer() throws Exception {
        click(window, "tr_wl_change_password_ll");
        // With all fields empty, the not-null toast is shown at once with no request.
        click(window, "tr_confirm_btn");
        assertEquals(string("turing_sdk_password_not_null"), ShadowToast.getTextOfLatestToast());
        // A new password that differs from its repeat is rejected locally, so the toast is checked
        // without waiting.
        passwords("secret1", "secret2", "secret3");
        assertEquals(string("turing_sdk_password_not_same"), ShadowToast.getTextOfLatestToast());
        // A wrong old password passes the local checks and goes to the server, whose "password
        // error" text becomes the toast, hence waitFor.
        passwords("wrong", "secret2", "secret2");
        assertTrue(waitFor(() -> "password error".equals(ShadowToast.getTextOfLatestToast())));
        passwords("secret1", "secret2", "secret2");
        assertTrue(waitFor(() -> page(window) instanceof WelcomeFragment));
        assertEquals(string("turing_sdk_change_success"), ShadowToast.getTextOfLatestToast());
        // Logging in directly with the new password returns ret 1, which proves the change reached
        // the server.
        assertEquals(1, ask(ApiUrl.API_USER_LOGIN, "act", account, "pwd", "secret2").getRet());
    }

    @Test
    public void bindEmailThenUnbindItAndBindAPhone() throws Exception {
        click(window, "tr_wl_bind_account_ll");
        assertTrue(waitFor(() -> page(window) instanceof BindTypeFragment));
        assertEquals(string("turing_sdk_safe_email") + "(" + string("turing_sdk_unbind") + ")", text("tr_bind_type_email_text"));
        click(window, "tr_bind_type_email_btn");
        assertTrue(page(window) instanceof BindEmailFragment);
        ((TextView) view(window, "tr_bind_input_et")).setText("not-an-email");
        click(window, "tr_send_bind_btn");
        // A malformed address is rejected with a toast before any request.
        assertEquals(string("turing_sdk_input_right_email"), ShadowToast.getTextOfLatestToast());
        String email = account + "@mail.test";
        ((TextView) view(window, "tr_bind_input_et")).setText(" " + email + " ");
        click(window, "tr_send_bind_btn");
        assertTrue(waitFor(() -> page(window) instanceof EmailSentFragment));
        assertEquals(email, emailStatus().getString("email"));

        // Backs out to the welcome page so that the bind page, when reopened, reloads the binding
        // status.
        click(window, "tr_back_btn");
        click(window, "tr_fl_back_iv");
        click(window, "tr_fl_back_iv");
        click(window, "tr_wl_bind_account_ll");
        assertTrue(waitFor(() -> page(window) instanceof BindTypeFragment));
        assertEquals(string("turing_sdk_safe_email") + "(" + string("turing_sdk_bind") + ")", text("tr_bind_type_email_text"));
        click(window, "tr_bind_type_email_btn");
        // With an email bound, the same row opens the unbind page, which shows the bound address.
        assertTrue(page(window) instanceof UnbindFragment);
        assertEquals(email, text("tr_date"));
        click(window, "tr_unbind_btn");
        // The unbind is confirmed in the dialog; after the server clears the email, the flow moves
        // on to the bind phone page.
        click(shown(UnbindDialog.class), "tr_unbind");
        assertTrue(waitFor(() -> page(window) instanceof BindPhoneFragment));
        assertEquals("", emailStatus().getString("email"));

        ((TextView) view(window, "tr_input_phone_et")).setText("0812345678");
        click(window, "tr_bind_btn");
        assertTrue(waitFor(() -> page(window) instanceof UnbindFragment));
        assertEquals("0812345678", emailStatus().getString("phone"));

        // Back on the bind page, each row reads as the server has it now.
        while (!(page(window) instanceof WelcomeFragment)) {
            click(window, "tr_fl_back_iv");
        }
        click(window, "tr_wl_bind_account_ll");
        assertTrue(waitFor(() -> page(window) instanceof BindTypeFragment));
        assertEquals(string("turing_sdk_safe_email") + "(" + string("turing_sdk_unbind") + ")", text("tr_bind_type_email_text"));
        // The phone row now carries the bind suffix, just as the email row did while an email was
        // bound.
        assertEquals(string("turing_sdk_phone_number") + "(" + string("turing_sdk_bind") + ")", text("tr_bind_type_phone_text"));
    }

    private String text(String id) {
        // Reads the displayed text of a TextView in the window, found by resource name.
        return ((TextView) view(window, id)).getText().toString();
    }

    /** Picks a row of the open list page. */
    private void pick(int position) {
        ListView list = view(window, "tr_info_list");
        // There is no item view to pass, so null is given and the position doubles as the row id.
        list.performItemClick(null, position, position);
        // Runs the work the click posted before the next step checks the form.
        ShadowLooper.idleMainLooper();
    }

    /** The two columns of a list row as the list's adapter draws it. */
    private static String[] row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so any row can be read without
        // being laid out on screen.
        View row = list.getAdapter().getView(position, null, list);
        return new String[]{((TextView) view(row, "tr_date_left")).getText().toString(),
                ((TextView) view(row, "tr_date_right")).getText().toString()};
    }

    private void passwords(String old, String pwd, String repeat) {
        ((TextView) view(window, "tr_input_old_password_et")).setText(old);
        ((TextView) view(window, "tr_input_new_password_et")).setText(pwd);
        ((TextView) view(window, "tr_input_repeat_new_password_et")).setText(repeat);
        // Fills the old, new and repeat fields in that order, then confirms.
        click(window, "tr_confirm_btn");
    }

    private JSONObject emailStatus() throws Exception {
        // The email status query returns JSON with email and phone fields, read by the bind test.
        return new JSONObject(ask(ApiUrl.API_QUERY_EMAIL_STATUS, "act", account).getDate());
    }

    /** Asks the server directly, params given as name, value pairs. */
    private static ResponseDate ask(String path, String... pairs) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // Reads pairs two at a time; an odd count throws ArrayIndexOutOfBoundsException at pairs[i
        // + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // A one-element array lets the anonymous callback store the answer; a plain local could
        // not be assigned from inside it.
        final ResponseDate[] answer = {null};
        HttpClient.getInstance().request(path, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(Throwable exception) {
                // A failure becomes a ResponseDate with ret 0, "{}" as data and the exception
                // text, so a caller that parses getDate still gets valid JSON.
                answer[0] = new ResponseDate(0, "{}", exception.toString());
            }
        });
        // The result of waitFor is not checked; if neither callback has run by then, the method
        // returns null.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }
}
