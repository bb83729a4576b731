/*
 * Collects a new password twice after a third-party login and registers it through
 * OauthRegisterRequest with the key token and OAuth type passed in by start. On success the
 * returned UserToken is saved, the session is reset, and RESULT_OK goes back to the caller that
 * used REQUEST_ADD_PASSWORD. The submit button is enabled by text in the confirm field, and submit
 * then checks length and equality. A global layout listener compares the visible frame with the
 * screen height measured in onCreate to track keyboard visibility. The loading dialog is owned
 * here, and cancelling it finishes the activity.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ProgressDialog;

import app.account.request.OauthRegisterRequest;

public class AddPasswordActivity extends BaseActivity {
    private static final String KEY_TOKEN = "keyToken";
    private static final String KEY_OAUTH_TYPE = "oauthType";
    private static final String KEY_DESC = "desc";
    /**
     * Request code the caller matches in onActivityResult to read this screen's result.
     */
    public static final int REQUEST_ADD_PASSWORD = 1;

    private EditText passwordEdit, bottomPasswordEdit;
    private TextView submitView;
    private String keyToken, desc;
    private TextView descView;
    ProgressDialog loadingDialog;
    private LoginManager2 accountManager;
    private int oauthType;

    /**
     * The literal extra keys equal the values of KEY_TOKEN, KEY_OAUTH_TYPE and KEY_DESC read in
     * onCreate, so changing one side requires changing the other.
     */
    public static void start(final Activity activity,String desc,String keyToken,int oauthType){
        Intent intent = new Intent(activity, AddPasswordActivity.class);
        intent.putExtra("keyToken",keyToken);
        intent.putExtra("oauthType",oauthType);
        intent.putExtra("desc",desc);
        activity.startActivityForResult(intent,REQUEST_ADD_PASSWORD);
    }

    /**
     * Hides the keyboard from whichever of the two fields has focus; when neither has focus
     * nothing happens.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(passwordEdit.hasFocus()) {
            inputManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(),0);
        }
        if(bottomPasswordEdit.hasFocus()) {
            inputManager.hideSoftInputFromWindow(bottomPasswordEdit.getWindowToken(),0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleContainer();
        accountManager = LoginManager2.getInstance();
        setContentView(R.layout.activity_add_password);
        Intent intent = getIntent();
        if (null != intent) {
            keyToken = intent.getStringExtra(KEY_TOKEN);
            desc = intent.getStringExtra(KEY_DESC);
            // oauthType is -1 when the extra is missing, and that value is then sent unchanged in
            // the register request.
            oauthType = intent.getIntExtra(KEY_OAUTH_TYPE,-1);
        }
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // screenHeight must be set before initViews registers the layout listener, which compares
        // against it.
        screenHeight = size.y;
        initViews();
    }

    private boolean hasBottomPassword() {
        // Only the confirm field decides; an empty first field is caught later by the length check
        // in submit.
        return bottomPasswordEdit.length() != 0;
    }

    private int screenHeight;
    private boolean keyboardShown;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private void initViews() {
        descView = findViewById(R.id.tvDesc);
        passwordEdit = findViewById(R.id.password);
        bottomPasswordEdit = findViewById(R.id.passwordBottom);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        submitView = findViewById(R.id.submit);
        View back = findViewById(R.id.backup);
        back.setOnClickListener(v -> onBackClick(v));

        bottomPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Re-evaluated after every edit, so clearing the confirm field disables submit
                // again.
                submitView.setEnabled(hasBottomPassword());
            }
        });
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // the keyboard counts as shown when it takes more than a third of the screen height
                boolean isKeyboardShown = screenHeight - (r.bottom - r.top) > screenHeight / 3;
                // With screenHeight 1920 and a visible frame 1100 tall, 820 exceeds 640, so the
                // keyboard counts as shown; this condition is true only when that state flips.
                if ((keyboardShown && !isKeyboardShown) || (!keyboardShown && isKeyboardShown)) {
                    keyboardShown = isKeyboardShown;
                }

            }
        };
        // The stored listener reference is the one onDestroy removes from the same decor view
        // observer.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if(!TextUtils.isEmpty(desc)){
            descView.setText(desc);
        }
    }

    private void onBackClick(final View v) {
       onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is closed while the activity is
        // still alive.
        dismissLoading();
        super.onDestroy();
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Saves the new token and resets the session before returning RESULT_OK and finishing.
     */
    public void onRegisterSuccess(UserToken userToken) {
        accountManager.saveUserToken(userToken);
        accountManager.resetSession();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showDefaultLoading() {
        showLoading(null);
    }

    @Override
    public void showLoading(final String msg) {
        // Any existing dialog is replaced, so at most one loading dialog is held at a time.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = new ProgressDialog(this);
        // Cancelling the dialog, for example with back while it shows, finishes the whole
        // activity.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                finish();
            }
        });

        // A null or empty message keeps the dialog's default text.
        if (! TextUtils.isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }

        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Checks run in order, length then equality: "abc" typed twice fails the length check, while
     * "abcdef" against "abcdeg" fails the match.
     */
    public void submit(final View view){
        String password = passwordEdit.getText().toString();
        String passwordBottom = bottomPasswordEdit.getText().toString();
        hideKeyboard();
        if (password.length() < 6) {
            showSnack(getString(R.string.login_account_password_limit));
            return;
        }
        if (!password.equals(passwordBottom)) {
            showSnackById(R.string.account_password_not_equals);
            return;
        }
        // Only the first field's text is sent, and it has just been proven equal to the
        // confirmation.
        showDefaultLoading();
        new OauthRegisterRequest(AddPasswordActivity.this, new callback.ResponseCallback2<UserToken>() {
            @Override
            public void onError(final int code, final String t) {
                dismissLoading();
                // 5002017: the login token has expired
                if (code == 5002017) {
                    showSnackById(R.string.login_expired);
                    // The finish broadcast is given this class and BindAccountActivity by name
                    // along with the flag true.
                    BaseProjectActivity.sendFinishBroadcast(
                            AddPasswordActivity.this,
                            true,
                            AddPasswordActivity.class.getName(),
                            BindAccountActivity.class.getName());
                } else {
                    showSnack(t);
                }
            }

            @Override
            public void onResponse(final UserToken userToken) {
                dismissLoading();
                // The snackbar is shown before onRegisterSuccess finishes the activity.
                showSnack(getString(R.string.account_register_success));
                onRegisterSuccess(userToken);
            }
        }).oauthRegister(keyToken,oauthType,password);
    }

    /**
     * Callback shape that reports whether the password step succeeded and for which OAuth type.
     */
    public interface ResultCallback{
        void onResult(boolean success,int oauthType);
    }

}
