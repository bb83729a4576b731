/*
 * Tests the message centre against the stub cloud server. Setup signs in two fresh accounts,
 * leaving the second, me, as the app's user. The cloud helper then posts JSON straight to the
 * server with a user's token: it creates a feed as me, and has the other user like it and reply to
 * it. The first test checks the unread count in the centre, marks the list read, confirms on the
 * server that nothing is unread, and checks the count and the no-unread tip. The second test sends
 * pushes to MainActivity through its extra and checks which ones open a detail.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import static com.mibetro.midrive.app.StartTestSupport.await;
import static com.mibetro.midrive.app.StartTestSupport.shows;
import static com.mibetro.midrive.app.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.CloudServer;

/**
 * Messages: another user likes and answers the signed-in user's post; the message centre (from the
 * Me tab) counts them unread, its list marks them read, and the count drops. A push of a message
 * opens its detail for its own user only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class MessageActivityTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private UserToken me;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    /** Another user's (or this one's) request straight to the cloud: the world around the app. */
    private static JSONObject cloud(String path, UserToken user, JSONObject body) throws Exception {
        // The token is written into the caller's body object, so each call sends the given user's
        // token.
        body.put("token", user.getToken());
        HttpURLConnection connection = (HttpURLConnection) new URL(CloudServer.baseUrl() + path).openConnection();
        // Turning on output makes HttpURLConnection send the request as a POST with the JSON body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        // A non-2xx reply makes getInputStream throw, which fails the setup or test that called
        // it.
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Before
    public void anotherUserLikesAndAnswersAPost() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.onWifi(app);
        UserToken other = StartTestSupport.logInNewAccount(app);
        // The account signed in last stays the app's user, so the screens below show me's
        // messages.
        me = StartTestSupport.logInNewAccount(app);
        JSONObject post = new JSONObject();
        post.put("text", "first drive");
        // The new feed's id is read from resultBodyObject.id and used by the like and the reply.
        String feed = cloud("/UserFeedApi/createFeed", me, post).getJSONObject("resultBodyObject").getString("id");
        JSONObject like = new JSONObject();
        like.put("feedId", feed);
        like.put("actionStatus", 1);
        cloud("/communityApi/pickFeed", other, like);
        JSONObject answer = new JSONObject();
        answer.put("feedId", feed);
        answer.put("text", "nice road");
        cloud("/UserFeedApi/replyFeed", other, answer);
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null while no holder is bound at that position, so an await on it keeps polling
        // instead of throwing.
        return holder == null ? null : String.valueOf(((TextView) holder.itemView.findViewById(id)).getText());
    }

    @Test
    public void messagesMarkedReadStayReadAndTheUnreadCountDrops() throws Exception {
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, StartTestSupport.openFromMe(app, "message")).setup().get();
        RecyclerView overview = messages.findViewById(R.id.recyclerView);
        // Two unread messages, one from the like and one from the reply.
        await(() -> "2".equals(text(overview, 0, R.id.tvMessageCount)));
        assertEquals(app.getString(R.string.dynamic_message), text(overview, 0, R.id.tvTitle));

        tap(overview.findViewHolderForAdapterPosition(0).itemView);
        RecyclerView list = messages.findViewById(R.id.recycleView);
        await(() -> list != null && list.getAdapter().getItemCount() == 2);
        // mark all read, confirmed
        tap(messages.findViewById(R.id.title_bar_more));
        // Marking everything read asks for confirmation first.
        StartTestSupport.clickInDialog(app.getString(com.mibetro.midrive.base.R.string.confirm));
        JSONObject none = new JSONObject();
        await(() -> {
            try {
                // The lambda cannot throw checked exceptions, so failures are wrapped. The test
                // polls the server's unread count until it reaches 0.
                return cloud("/accountApi/getUnreadAccountNotify", me, new JSONObject()).getJSONObject("resultBodyObject").getIntValue("count") == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // back in the centre, the count is gone
        messages.getOnBackPressedDispatcher().onBackPressed();
        await(() -> overview.findViewHolderForAdapterPosition(0) != null
                && overview.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvMessageCount).getVisibility() != View.VISIBLE);
        // nothing unread is left to mark
        tap(overview.findViewHolderForAdapterPosition(0).itemView);
        // The list is looked up again on each poll rather than reusing the earlier reference.
        await(() -> messages.findViewById(R.id.recycleView) != null && ((RecyclerView) messages.findViewById(R.id.recycleView)).getAdapter().getItemCount() == 2);
        tap(messages.findViewById(R.id.title_bar_more));
        // With nothing unread, the more button shows the no-unread tip instead of the confirm
        // dialog.
        assertTrue(shows(app.getString(R.string.notify_msg_no_unread)));
    }

    @Test
    public void aPushedMessageOpensItsDetailForItsOwnUserOnly() throws Exception {
        JSONObject list = cloud("/accountApi/V4/getAccountNotifyList", me, new JSONObject());
        // The first message in me's list becomes the push content, carried as a JSON string under
        // type 1.
        JSONObject message = list.getJSONObject("resultBodyObject").getJSONArray("list").getJSONObject(0);
        JSONObject push = new JSONObject();
        push.put("type", 1);
        push.put("content", message.toJSONString());
        Intent main = new Intent(app, MainActivity.class).putExtra(MainActivity.PUSH_DATA_EXTRA, push.toJSONString());
        // Clearing the earlier started intents makes awaitStartedScreen return the screen the push
        // opens.
        shadowOf(app).clearNextStartedActivities();
        org.robolectric.android.controller.ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent detail = StartTestSupport.awaitStartedScreen(app);
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        MsgDetailActivity shown = Robolectric.buildActivity(MsgDetailActivity.class, detail).setup().get();
        RecyclerView rows = shown.findViewById(R.id.recycleView);
        await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // For the user's own message, the expired notice is not shown and the detail lists one
        // row.
        assertTrue(StartTestSupport.shows(app.getString(R.string.notification_expired)) == false);
        assertEquals(1, rows.getAdapter().getItemCount());

        // a message of another account is not opened
        message.put("userId", me.getUserID() + 1000);
        push.put("content", message.toJSONString());
        // the main screen (single task) gets the next push as a new intent
        shadowOf(app).clearNextStartedActivities();
        // newIntent on the same controller hands the second push to the running main screen.
        mainScreen.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.PUSH_DATA_EXTRA, push.toJSONString()));
        await(() -> shows(app.getString(R.string.notification_expired)));
        // A message for another account shows the expired notice, keeps the user signed in, and
        // starts no screen.
        assertTrue(LoginManager2.getInstance().isLoggedIn());
        assertEquals(null, StartTestSupport.lastStartedScreen(app));
    }
}
