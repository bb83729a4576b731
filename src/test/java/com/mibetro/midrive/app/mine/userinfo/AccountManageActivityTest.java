/*
 * Runs the account-management screen against the local cloud server, with a newly logged-in
 * account for each test. Each test reaches the screen through the profile list, so the screen gets
 * the intent the app builds. It then taps rows and answers the screens the account screen starts
 * by hand. signInOn returns a token to the sign-in screen that was started, confirmDialog presses
 * a named dialog button, and cloudList reads the server's bindings so the screen's labels can be
 * checked against the server. Logging in a second account replaces the current token, so tests
 * that do this save the first token again before they act.
 */
package com.mibetro.midrive.app.mine.userinfo;

import static com.mibetro.midrive.app.StartTestSupport.await;
import static com.mibetro.midrive.app.StartTestSupport.shows;
import static com.mibetro.midrive.app.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.start.login.ui.ChangeAccountActivity;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.CloudServer;

/**
 * Account management, opened from the profile: binding and unbinding Facebook and Google through the
 * sign-in stand-ins, a sign-in identity of another account refused, and changing the email.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class AccountManageActivityTest {

    /**
     * The application built from LaterRunApp, cast to MiDrive so the helpers can drive it.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * The account logged in for the current test; its user name is also its email.
     */
    private UserToken token;
    private AccountManageActivity manage;

    @BeforeClass
    public static void cloud() {
        // Starts the server once for the whole class, so every test shares it.
        StartTestSupport.startCloud();
    }

    @Before
    public void openFromTheProfile() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.onWifi(app);
        // A new account per test, so each test starts with no third-party bindings.
        token = StartTestSupport.logInNewAccount(app);
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        RecyclerView list = edit.findViewById(R.id.list);
        // The row's adapter position is the index of KEY_ACCOUNT_MANAGER in
        // R.array.user_info_list, so the test follows the list's order rather than a fixed number.
        int position = java.util.Arrays.asList(app.getResources().getStringArray(R.array.user_info_list)).indexOf(UserInfoEditActivity.KEY_ACCOUNT_MANAGER);
        // RecyclerView binds only the rows it lays out, and findViewHolderForAdapterPosition
        // returns null for a row that is not bound, so the test scrolls first and then waits.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        // Peeking waits for the start without consuming it; the get on the next line then takes it
        // off the queue.
        await(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(AccountManageActivity.class.getName(), opened.getComponent().getClassName());
        // Building from the captured intent gives the screen the extras the profile put in.
        manage = Robolectric.buildActivity(AccountManageActivity.class, opened).setup().get();
    }

    private String detail(int id) {
        return String.valueOf(((TextView) manage.findViewById(id)).getText());
    }

    /**
     * Taps a provider row, takes the activity that the tap started for a result, and answers it
     * with RESULT_OK and answer, as a finished sign-in would; the extra in answer is the token the
     * app then binds.
     */
    private void signInOn(int row, Intent answer) {
        tap(manage.findViewById(row));
        // Each get removes the entry it returns, so a second call sees only later starts.
        IntentForResult signIn = shadowOf(manage).getNextStartedActivityForResult();
        shadowOf(manage).receiveResult(signIn.intent, Activity.RESULT_OK, answer);
    }

    private void confirmDialog(String button) throws Exception {
        StartTestSupport.clickInDialog(button);
    }

    /**
     * A one-element array lets the lambda store the reply; await spins until the subscription has
     * filled it.
     */
    private UserOauthList cloudList() throws Exception {
        UserOauthList[] read = new UserOauthList[1];
        MiDriveApi.getUserOauthList().subscribe(result -> read[0] = result.resultBodyObject);
        await(() -> read[0] != null);
        return read[0];
    }

    @Test
    public void facebookBindsAndUnbindsAndAGoogleIdentityOfAnotherAccountIsRefused() throws Exception {
        assertEquals(token.getUserName(), detail(R.id.tvEmailDetails));
        assertEquals(app.getString(R.string.go_bind), detail(R.id.facebook_tvDetail));
        signInOn(R.id.facebook_login_container, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-" + token.getUserName()));
        String nickname = token.getUserName().replaceAll("@.*", "");
        await(() -> nickname.equals(detail(R.id.facebook_tvDetail)));
        // The server records the new binding with the channel type "facebook".
        assertEquals("facebook", cloudList().getOauthList().get(0).getChannelType());

        // a Google identity bound to another account
        UserToken other = StartTestSupport.logInNewAccount(app);
        Object[] bound = new Object[1];
        // While the other account is current, logging in with the ID token "google-shared" ties
        // that Google identity to the other account on the server.
        MiDriveApi.loginWithIdToken("google-shared").subscribe(result -> bound[0] = result);
        await(() -> bound[0] != null);
        // Makes the first account current again, so the Google bind below is tried for it.
        com.mibetro.midrive.app.service.LoginManager2.getInstance().saveUserToken(token);
        signInOn(R.id.google_login_container, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-shared"));
        // The conflict text is formatted with the Google label as its argument.
        await(() -> shows(app.getString(R.string.thirdparty_bind_conflict_error, app.getString(R.string.quick_login_google))));
        // After the refusal, the Google row still offers to bind.
        assertEquals(app.getString(R.string.go_bind), detail(R.id.google_tvDetail));
        // The two tokens have different user IDs, so the conflict is between two accounts.
        assertTrue(other.getUserID() != token.getUserID());

        // unbinding asks first
        tap(manage.findViewById(R.id.facebook_login_container));
        // Tapping a bound row does not unbind at once; the unbind happens only after the dialog's
        // unbind button is pressed.
        confirmDialog(app.getString(R.string.thirdparty_unbind));
        await(() -> app.getString(R.string.go_bind).equals(detail(R.id.facebook_tvDetail)));
        // After unbinding, the server holds no bindings for the account.
        assertTrue(cloudList().getOauthList().isEmpty());
    }

    @Test
    public void theEmailChangesToAFreeAddressOnly() throws Exception {
        // Logging in another account gives an address already in use, and it also replaces the
        // current token.
        String taken = StartTestSupport.logInNewAccount(app).getUserName();
        com.mibetro.midrive.app.service.LoginManager2.getInstance().saveUserToken(token);
        tap(manage.findViewById(R.id.clEmail));
        // Tapping the email row first asks for confirmation; the change screen is started only
        // after confirm.
        confirmDialog(app.getString(com.mibetro.midrive.base.R.string.confirm));
        IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        ChangeAccountActivity change = Robolectric.buildActivity(ChangeAccountActivity.class, started.intent).setup().get();

        ((EditText) change.findViewById(R.id.account)).setText(taken);
        tap(change.findViewById(R.id.verification_button));
        // Asking for a code for an address that another account holds shows the conflict message.
        await(() -> shows(app.getString(R.string.change_email_conflict_binded)));

        // nanoTime makes the address unique for each run, so no other account holds it.
        String free = "moved" + System.nanoTime() + "@example.com";
        ((EditText) change.findViewById(R.id.account)).setText(free);
        tap(change.findViewById(R.id.verification_button));
        // lastVerifyCode returns the code the server made for that address, or null until one is
        // sent.
        await(() -> CloudServer.lastVerifyCode(free) != null);
        ((EditText) change.findViewById(R.id.verification_code)).setText(CloudServer.lastVerifyCode(free));
        tap(change.findViewById(R.id.login_button));
        // The change screen finishes once the server accepts the code.
        await(() -> change.isFinishing());
        // Hands the change screen's result code back to the account screen with no data, as the
        // framework does on return; the screen then shows the new email.
        shadowOf(manage).receiveResult(started.intent, shadowOf(change).getResultCode(), null);
        await(() -> free.equals(detail(R.id.tvEmailDetails)));
        // The server holds the new address too.
        assertEquals(free, cloudList().getEmail());
    }

    @Test
    public void aNewCodeCanBeSentOnceTheCountdownEndsWhileTheAddressWasCleared() throws Exception {
        tap(manage.findViewById(R.id.clEmail));
        confirmDialog(app.getString(com.mibetro.midrive.base.R.string.confirm));
        ChangeAccountActivity change = Robolectric.buildActivity(ChangeAccountActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
        // A unique address, so the server sends it a code.
        String free = "again" + System.nanoTime() + "@example.com";
        EditText account = change.findViewById(R.id.account);
        account.setText(free);
        tap(change.findViewById(R.id.verification_button));
        await(() -> CloudServer.lastVerifyCode(free) != null);
        // The first code is kept so that a resent code can be told apart from it.
        String first = CloudServer.lastVerifyCode(free);

        // the address is cleared while the countdown runs, and typed again after it ends
        account.setText("");
        // Runs every main-looper task due within the next 61 seconds, so the countdown started by
        // the first send has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        account.setText(free);
        // With the address typed in again after the countdown, the send button is enabled.
        assertTrue(change.findViewById(R.id.verification_button).isEnabled());
        tap(change.findViewById(R.id.verification_button));
        // A second send makes the server record a code that differs from the first.
        await(() -> !first.equals(CloudServer.lastVerifyCode(free)));
    }
}
