/*
 * Tests the feedback screen against the stub cloud server. Before each test, a fresh account signs
 * in and the main screen is built. FlutterBoost is then asked for the helper native route, and the
 * started intents are followed by hand: first the help page, then its feedback entry, then a
 * FeedBackActivity built from that intent. Tests fill in the content, tap commit through send, and
 * check what CloudServer.feedbacks() recorded along with the toasts and dialogs shown. Some tests
 * take the record count first and compare against it.
 */
package com.mibetro.midrive.app.mine.feedback;

import static com.mibetro.midrive.app.StartTestSupport.await;
import static com.mibetro.midrive.app.StartTestSupport.shows;
import static com.mibetro.midrive.app.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.help.HelpActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import stubserver.CloudServer;

/**
 * Feedback from the help page the Me page opens (mine.native.helper): the text and the contact
 * (the account's email, filled in) reach the cloud; a contact that is no email is refused first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class FeedBackActivityTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private UserToken me;
    private FeedBackActivity feedback;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void openFromTheHelpPage() throws Exception {
        StartTestSupport.awaitStarted(app);
        me = StartTestSupport.logInNewAccount(app);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Clears earlier started intents so that awaitStartedScreen returns the screen the helper
        // route opens, not one started while MainActivity was set up.
        shadowOf(app).clearNextStartedActivities();
        FlutterBoost.instance().getPlugin().pushNativeRoute(new FlutterBoostRouteOptions.Builder()
                .pageName("mine.native.helper").arguments(new HashMap<>()).build());
        Intent help = StartTestSupport.awaitStartedScreen(app);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Robolectric does not launch a started intent on its own, so each screen is built from
        // the intent it was handed.
        HelpActivity helpPage = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        StartTestSupport.clickText(helpPage.getWindow().getDecorView(), app.getString(R.string.app_help_feed_back));
        Intent opened = StartTestSupport.awaitStartedScreen(app);
        assertEquals(FeedBackActivity.class.getName(), opened.getComponent().getClassName());
        feedback = Robolectric.buildActivity(FeedBackActivity.class, opened).setup().get();
    }

    private void send(String content) {
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText(content);
        tap(feedback.findViewById(R.id.btn_commit));
    }

    @Test
    public void aSentFeedbackReachesTheCloudWithTheAccountsContact() throws Exception {
        // The contact field is filled asynchronously, so the test waits until it equals the
        // account's user name before sending.
        await(() -> me.getUserName().equals(String.valueOf(((EditText) feedback.findViewById(R.id.feedback_contact)).getText())));
        send("The map froze after the update.");
        await(() -> shows(app.getString(R.string.feedback_submit_success)));
        // Exactly one record, carrying the typed text and the prefilled contact.
        assertEquals(1, CloudServer.feedbacks().size());
        assertEquals("The map froze after the update.", CloudServer.feedbacks().get(0).getString("content"));
        assertEquals(me.getUserName(), CloudServer.feedbacks().get(0).getString("contact"));
    }

    @Test
    public void anAppLogAttachmentIsNotReportedAsAnUploadedPicture() throws Exception {
        await(() -> me.getUserName().equals(String.valueOf(((EditText) feedback.findViewById(R.id.feedback_contact)).getText())));
        // The switch attaches the app log, and the test waits for app.zip to appear under the
        // files root.
        feedback.findViewById(R.id.switchButton).performClick();
        await(() -> new java.io.File(com.mibetro.midrive.base.utils.FileUtil.getFilesRootPath(), "app.zip").exists());
        // The short sleep and the main-looper idle let work posted after the zip is written finish
        // before the send.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int before = CloudServer.feedbacks().size();
        send("The app closes on start.");
        await(() -> CloudServer.feedbacks().size() == before + 1);
        // The record names an app-log attachment.
        assertTrue(CloudServer.feedbacks().get(before).getString("attachmentCdnAppLogName") != null);
        String notUploaded = app.getString(com.mibetro.midrive.base.R.string.upload_not);
        // The success tip is formatted with the returned feedbackNo and the upload_not text in
        // both remaining slots, so the log is not reported as an uploaded picture or video.
        await(() -> shows(String.format(app.getString(R.string.feedback_upload_success_tips),
                CloudServer.feedbacks().get(before).getString("feedbackNo"), notUploaded, notUploaded)));
    }

    /** On a phone tall enough for the picture grid to get room below the form. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void thePictureAddCellOpensThePicturePicker() throws Exception {
        androidx.recyclerview.widget.RecyclerView pictures = feedback.findViewById(R.id.imgRecycleView);
        // The picture grid starts with a single cell, the add cell.
        await(() -> pictures.getChildCount() == 1);
        tap(pictures.getChildAt(0));
        StartTestSupport.clickInDialog(app.getString(com.mibetro.midrive.base.R.string.fetch_from_gallery));
        // Running the looper for 200 ms lets any delayed picker launch take place before the
        // started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent picker = shadowOf(feedback).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        assertEquals("image/*", picker.getType());
    }

    @Test
    public void aContactThatIsNoEmailIsRefusedBeforeSending() throws Exception {
        int before = CloudServer.feedbacks().size();
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("call me");
        send("Please add a night mode.");
        // The refusal is checked right after the tap. Idling the looper then drains any posted
        // work, so a late send would still show up in the count.
        assertTrue(shows(app.getString(R.string.login_account_cant_match_intl)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, CloudServer.feedbacks().size());
    }

    @Test
    public void aVideoTheCameraHandsBackUnreadableLeavesNoLoadingShown() throws Exception {
        // the camera's answer to the video shot (request 888), with a video of its own that cannot
        // be opened
        android.net.Uri video = androidx.core.content.FileProvider.getUriForFile(app, "com.mibetro.midrive.app.intl.fileprovider",
                new java.io.File(app.getFilesDir(), "gone.mp4"));
        // The uri points at gone.mp4, which is never written; its authority must match the app's
        // FileProvider, or getUriForFile throws.
        feedback.onActivityResult(888, android.app.Activity.RESULT_OK, new Intent().setData(video));
        // Passes only once a LoadingDialog has been shown and none is still showing. It returns
        // false while any one is showing, and also when none was ever shown.
        await(() -> {
            boolean shown = false;
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (dialog instanceof com.mibetro.midrive.base.ui.view.LoadingDialog) {
                    if (dialog.isShowing()) {
                        return false;
                    }
                    shown = true;
                }
            }
            return shown;
        });
    }

    @Test
    public void aSendWithoutAttachmentsThatFailsClosesItsProgress() throws Exception {
        await(() -> me.getUserName().equals(String.valueOf(((EditText) feedback.findViewById(R.id.feedback_contact)).getText())));
        // the cloud cannot be reached
        CloudServer.stop();
        try {
            send("The map froze after the update.");
            await(() -> shows(app.getString(R.string.feedback_submit_failture)));
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                // Every ProgressDialog that was shown must be dismissed by the time the failure
                // toast appears.
                assertTrue(!(dialog instanceof com.mibetro.midrive.base.ui.view.ProgressDialog) || !dialog.isShowing());
            }
        } finally {
            StartTestSupport.startCloud();
        }
    }
}
