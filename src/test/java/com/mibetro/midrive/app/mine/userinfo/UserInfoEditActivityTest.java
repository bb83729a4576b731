/*
 * Tests the profile screen against the local cloud server. Setup logs in a new account, opens the
 * Me tab, waits until its header shows the nickname taken from the email, then taps the avatar and
 * builds the profile screen from the intent that tap started. Helpers find a row by its key's
 * index in R.array.user_info_list, read the row's detail text, and fetch the account from the
 * server through AllUserInfoService, so edits are checked outside the screen. The avatar test
 * chains the gallery pick and the crop by hand and writes the files those screens would produce.
 * The server state is reset after each test.
 */
package com.mibetro.midrive.app.mine.userinfo;

import static com.mibetro.midrive.app.StartTestSupport.await;
import static com.mibetro.midrive.app.StartTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.maintab.offline.MainTabLayout;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.view.DateInputDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import org.junit.After;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.account.request.AllUserInfoService;
import callback.ResponseCallback2;

/**
 * The profile, opened from the Me tab's avatar: a changed nickname and a new avatar picture are
 * what the next read of the account shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class UserInfoEditActivityTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * The profile screen under test, built from the intent the avatar tap started.
     */
    private UserInfoEditActivity edit;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void openFromTheMeTab() throws Exception {
        StartTestSupport.awaitStarted(app);
        // A new account per test, so the nickname and avatar start from the account's defaults.
        UserToken token = StartTestSupport.logInNewAccount(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((MainTabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        RecyclerView me = main.findViewById(R.id.recycler_view);
        String nickname = token.getUserName().replaceAll("@.*", "");
        // The header is bound and shows the nickname, so the account data has loaded before the
        // avatar is tapped.
        await(() -> me.findViewHolderForAdapterPosition(0) != null
                && nickname.equals(String.valueOf(((TextView) me.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUserName)).getText())));
        // Clears earlier starts, so awaitStartedScreen returns the screen that the avatar tap
        // opens.
        shadowOf(app).clearNextStartedActivities();
        tap(me.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAvatar));
        Intent opened = StartTestSupport.awaitStartedScreen(app);
        assertEquals(UserInfoEditActivity.class.getName(), opened.getComponent().getClassName());
        edit = Robolectric.buildActivity(UserInfoEditActivity.class, opened).setup().get();
        // Each call removes one pending start-for-result and returns null when none is left, so
        // the empty loop drains the queue.
        while (shadowOf(edit).getNextStartedActivityForResult() != null) {
            // only what the profile starts from here on
        }
    }

    @After
    public void forgetCloud() {
        // Clears the server's state, so the next test sees no data from this one.
        StartTestSupport.resetCloud();
    }

    /**
     * Finds a row by its key's index in R.array.user_info_list and waits until that row is bound.
     * The list is not scrolled here, so the row must already be laid out.
     */
    private RecyclerView.ViewHolder row(String key) throws Exception {
        RecyclerView list = edit.findViewById(R.id.list);
        int position = java.util.Arrays.asList(app.getResources().getStringArray(R.array.user_info_list)).indexOf(key);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Returns null instead of waiting when the row is not bound, so callers can poll it inside
     * await.
     */
    private String detailOf(String key) {
        RecyclerView list = edit.findViewById(R.id.list);
        int position = java.util.Arrays.asList(app.getResources().getStringArray(R.array.user_info_list)).indexOf(key);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : String.valueOf(((TextView) holder.itemView.findViewById(R.id.detail)).getText());
    }

    /**
     * Reads the account from the server once; the callback stores the reply in the array, and
     * await waits until it is set.
     */
    private AllUserInfo nextRead() throws Exception {
        AllUserInfo[] read = new AllUserInfo[1];
        new AllUserInfoService(app, (ResponseCallback2<AllUserInfo>) info -> read[0] = info).fetchAllUserInfo();
        await(() -> read[0] != null);
        return read[0];
    }

    /**
     * Taps the nickname row, types into the edit field of the newest dialog, and presses its right
     * button to submit.
     */
    private void enterNickname(String name) throws Exception {
        tap(row(UserInfoEditActivity.KEY_NICK).itemView);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.mibetro.midrive.base.R.id.edit)).setText(name);
        tap(dialog.findViewById(com.mibetro.midrive.base.R.id.btn_right));
    }

    @Test
    public void aNewNicknameAndAvatarAreWhatTheNextReadShows() throws Exception {
        enterNickname("Road Runner");
        await(() -> "Road Runner".equals(detailOf(UserInfoEditActivity.KEY_NICK)));
        // The server returns the new nickname, not only the screen.
        assertEquals("Road Runner", nextRead().getAccountUser().getNickName());

        // the avatar: a picture from the gallery, cropped by the crop screen, uploaded
        tap(row(UserInfoEditActivity.KEY_AVATAR).itemView);
        // Chooses the gallery in the avatar source dialog.
        StartTestSupport.clickInDialog(app.getString(com.mibetro.midrive.base.R.string.fetch_from_gallery));
        // Runs main-looper tasks due within 200 ms, so the pick intent has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The gallery is opened with ACTION_PICK_IMAGES.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        // Writes an 8x8 PNG into the app's files folder to act as the picked picture.
        File picked = new File(app.getFilesDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(png(0xff2266aa));
        }
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file, so the authority has to match the app's FileProvider.
        Uri pickedUri = FileProvider.getUriForFile(app, "com.mibetro.midrive.app.intl.fileprovider", picked);
        // Returns the picked URI as the result data; the screen answers by starting the crop.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pickedUri));
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A second colour, so the uploaded bytes can be told apart from the picked picture.
        byte[] cropped = png(0xffaa2266);
        // the crop screen writes the file the app's output uri names (in the app's avatar folder)
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(com.mibetro.midrive.base.utils.FileUtil.getAvatarDirPath(), output.getLastPathSegment()))) {
            out.write(cropped);
        }
        // The crop result carries no data; the screen reads the file named by its output URI.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
        com.mibetro.midrive.app.service.DataManager profile = com.mibetro.midrive.app.service.DataManager.getInstance(app);
        // DataManager holds a face image URL once the upload has finished.
        await(() -> profile.getAccountUserInfo().getFaceImageUrl() != null);
        String avatar = nextRead().getAccountUserInfo().getFaceImageUrl();
        // Downloads the picture from the URL the server returns and checks that it is byte for
        // byte the cropped file.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
    }

    @Test
    public void anUnchangedNicknameIsNotSent() throws Exception {
        // The nickname the server holds before the edit.
        String before = nextRead().getAccountUser().getNickName();
        enterNickname(before);
        // Runs the pending main-looper tasks, so any success message from a save would be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!StartTestSupport.shows(app.getString(com.mibetro.midrive.base.R.string.change_success)));
        // The server still holds the old nickname.
        assertEquals(before, nextRead().getAccountUser().getNickName());
    }

    /** Turns a wheel of the date dialog to a value, as a swipe does. */
    private static void turn(DateInputDialog dialog, int wheel, int value) {
        // setValue moves the wheel; calling onValueChange with the old and new values then tells
        // the dialog, so it can adjust the other wheels as it does after a swipe.
        NumberPicker picker = dialog.findViewById(wheel);
        int old = picker.getValue();
        picker.setValue(value);
        dialog.onValueChange(picker, old, value);
    }

    @Test
    public void aBirthdayOnTheThirtyFirstMovedToFebruaryStaysInFebruary() throws Exception {
        tap(row(UserInfoEditActivity.KEY_BIRTHDAY).itemView);
        DateInputDialog dialog = (DateInputDialog) ShadowDialog.getLatestDialog();
        turn(dialog, com.mibetro.midrive.base.R.id.year, 1990);
        // January, so day 31 is a valid date for the first save.
        turn(dialog, com.mibetro.midrive.base.R.id.month, 1);
        ((NumberPicker) dialog.findViewById(com.mibetro.midrive.base.R.id.day)).setValue(31);
        tap(dialog.findViewById(com.mibetro.midrive.base.R.id.btn_right));
        // The detail shows the date as year-month-day, "1990-01-31".
        await(() -> "1990-01-31".equals(detailOf(UserInfoEditActivity.KEY_BIRTHDAY)));

        tap(row(UserInfoEditActivity.KEY_BIRTHDAY).itemView);
        dialog = (DateInputDialog) ShadowDialog.getLatestDialog();
        // Moving to February with day 31 selected: 1990 is not a leap year, so February has 28
        // days and the day is expected to end at 28.
        turn(dialog, com.mibetro.midrive.base.R.id.month, 2);
        tap(dialog.findViewById(com.mibetro.midrive.base.R.id.btn_right));
        await(() -> "1990-02-28".equals(detailOf(UserInfoEditActivity.KEY_BIRTHDAY)));
    }

    /**
     * An 8x8 bitmap filled with one ARGB colour and compressed to PNG; PNG is lossless, so the
     * quality argument of 100 does not change the pixels.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
