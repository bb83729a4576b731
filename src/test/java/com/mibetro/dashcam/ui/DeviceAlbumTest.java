package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.activity.PhotoViewerActivityV2;
import com.mibetro.dashcam.ui.activity.VideoPlayerActivity;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;
import com.mibetro.dashcam.ui.helper.sdcard.SDCardStatusManager;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.base.ui.CustomActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import stubdevice.DashCamServer;

/**
 * Job 2, the device album: opened from the device list while the phone is on the camera's Wi-Fi,
 * its type page lists the camera's folders; a folder lists the camera's files; a clip opens in
 * the player, whose download lands the clip on the phone; a clip deleted in select mode is gone
 * from the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w411dp-h891dp")
public class DeviceAlbumTest {

    /**
     * The application Robolectric built for this class's config, cast because DashCamJobs' sign-in
     * takes a MiDrive.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        DashCamJobs.standIns();
    }

    /** The phone's copy of a camera file, as the local album records it. */
    private File savedCopy(String name, DBDevice cam) {
        // A match needs both the nickname and this camera's id, so a same-named file saved from
        // another camera in an earlier test is not taken.
        for (DBLocalMediaItem item : LocalMediaManager.getInstance(app).listByType((short) 0)) {
            if (name.equals(item.getNickName()) && cam.getDeviceId().equals(item.getDeviceId())) {
                return new File(item.getPath());
            }
        }
        // Null until a record appears; the download step polls this through await.
        return null;
    }

    /** A card in error whose check asks for its dialog (SDCardStatusManager): the tap on the dialog's button runs the check's outcome once. */
    @Test
    public void cardErrorDialogRunsTheOutcomeOnce() throws Exception {
        // A bare CustomActivity is enough to host the dialog.
        CustomActivity screen = Robolectric.buildActivity(CustomActivity.class).setup().get();
        int[] runs = {0};
        // The method is private, so it is found by its exact parameter types; if that signature
        // changes, getDeclaredMethod throws NoSuchMethodException.
        Method showStatusDialog = SDCardStatusManager.class.getDeclaredMethod("showStatusDialog",
                CustomActivity.class, String.class, SDSTATUS.class, Function0.class);
        showStatusDialog.setAccessible(true);
        showStatusDialog.invoke(SDCardStatusManager.Companion.getInstance(), screen, "dc-album-3", SDSTATUS.ERROR,
                (Function0<Unit>) () -> {
                    runs[0]++;
                    return Unit.INSTANCE;
                });
        // Idling lets the dialog show before dialogSaying searches for it; without a showing
        // dialog, findViewById below would run on null.
        shadowOf(Looper.getMainLooper()).idle();
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_sd_status_error_info)).findViewById(com.mibetro.midrive.base.R.id.btn_single));
        // Exactly one: zero means the button did not run the outcome, two means it ran twice.
        assertEquals(1, runs[0]);
    }

    @Test
    public void listsOpensDownloadsAndDeletesTheCamerasClips() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-album-2", 70, 70001);
        DashCamJobs.onCameraWifi(app, cam);
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        // A null reply is the bridge's success; an error would come back as "error:" plus its
        // code.
        assertEquals(null, DashCamJobs.openDevicePage(cam, "deviceAlbum"));
        DashCamJobs.confirmAlbumTip(app);
        // Other screens started on the way are skipped until the album itself is started.
        DeviceAlbumActivity album = DashCamJobs.awaitScreen(app, DeviceAlbumActivity.class);
        DashCamJobs.runFor(2000);

        // the type page: the first tile is all videos, with the camera's count
        RecyclerView types = album.findViewById(R.id.gallery_list);
        // The expected count sums both folders, e.g. 3 normal and 2 event clips give "5".
        String videos = String.valueOf(new File(DashCamServer.sdRoot(), "sd/normal").list().length + new File(DashCamServer.sdRoot(), "sd/event").list().length);
        DashCamJobs.await(() -> videos.equals(((TextView) types.getChildAt(0).findViewById(R.id.tv_media_type_count)).getText().toString()));
        DashCamJobs.tap(types.getChildAt(0));
        BrowserActivity browser = DashCamJobs.awaitScreen(app, BrowserActivity.class);
        DashCamJobs.runFor(2000);
        // The browser's first media source decides which fragment holds the file list.
        MediaSourcesNode folder = browser.getIntent().<MediaSourcesNode>getParcelableArrayListExtra(BrowserActivity.MEDIA_SOURCES_KEY).get(0);
        BrowserFragment page = browser.getFragmentFor(folder);
        DashCamJobs.await(page::hasData);
        RecyclerView files = page.getView().findViewById(R.id.recycleView);
        // Rows before the first FileItem are skipped; if there is no FileItem, get throws
        // IndexOutOfBoundsException.
        int row = 0;
        while (!(page.getPresenter().getItems().get(row) instanceof BrowserFragment.FileItem)) {
            row++;
        }
        BrowserFragment.FileItem clip = (BrowserFragment.FileItem) page.getPresenter().getItems().get(row);
        File onCamera = new File(DashCamServer.sdRoot(), clip.file.getFilePath() + clip.file.getFileName());
        assertTrue(onCamera.isFile());

        // a clip opens in the player; its download button hands the clip back for the browser to download
        DashCamJobs.tap(files.findViewHolderForAdapterPosition(row).itemView);
        // The browser starts the player for a result, so the test builds the player from that
        // intent itself.
        Intent play = shadowOf(browser).getNextStartedActivityForResult().intent;
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        DashCamJobs.runFor(1000);
        DashCamJobs.tap(player.findViewById(R.id.download));
        assertTrue(player.isFinishing());
        // The player's result is handed to the browser as the system would after it finishes, and
        // it is this result that starts the download.
        shadowOf(browser).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // Both the item's downloaded flag and the local album record are awaited, since they are
        // set separately.
        DashCamJobs.await(() -> clip.file.isDownloaded() && savedCopy(clip.file.getFileName(), cam) != null);
        File saved = savedCopy(clip.file.getFileName(), cam);
        assertArrayEquals(Files.readAllBytes(onCamera.toPath()), Files.readAllBytes(saved.toPath()));

        // select mode: the clip selected and deleted is gone from the camera and the list
        DashCamJobs.tap(browser.findViewById(com.mibetro.midrive.base.R.id.title_bar_more2));
        DashCamJobs.tap(files.findViewHolderForAdapterPosition(row).itemView);
        ViewGroup actions = browser.findViewById(com.mibetro.midrive.base.R.id.select_mode_action_container);
        // The delete action is found by its title text, because the container's children are
        // looked up by text, not by id.
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView title = actions.getChildAt(i).findViewById(com.mibetro.midrive.base.R.id.select_mode_action_title);
            if (title != null && app.getString(com.mibetro.midrive.base.R.string.delete).equals(title.getText().toString())) {
                DashCamJobs.tap(actions.getChildAt(i));
            }
        }
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_delete_video_confirm)).findViewById(com.mibetro.midrive.base.R.id.btn_right));
        DashCamJobs.await(() -> !onCamera.exists());
        // Gives the list time to refresh before it is checked.
        DashCamJobs.runFor(1000);
        for (BrowserFragment.ListItem item : page.getPresenter().getItems()) {
            assertFalse(item instanceof BrowserFragment.FileItem && clip.file.getFileName().equals(((BrowserFragment.FileItem) item).file.getFileName()));
        }
    }

    /** A Hisi camera's photo deleted in the photo viewer is gone from the camera. */
    @Test
    public void photoDeletedInTheViewerIsGoneFromTheCamera() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-album-3", 86, 86002);
        DashCamJobs.onCameraWifi(app, cam);
        File photo = new File(DashCamServer.sdRoot(), "sd/photo").listFiles()[0];
        MediaFileItem item = new MediaFileItem();
        // The path carries both slashes because the camera path and the file name are joined
        // directly.
        item.setFilePath("/sd/photo/");
        item.setFileName(photo.getName());
        item.setFileSize(photo.length());
        Intent open = new Intent(app, PhotoViewerActivityV2.class);
        open.putExtra(PhotoViewerActivityV2.EXTRA_DEVICE_ID, cam.getDeviceId());
        // The viewer takes its files as a JSON list; index 0 opens the only one.
        open.putExtra("media_file_list", JSON.toJSONString(Collections.singletonList(item)));
        open.putExtra("file_index", 0);
        PhotoViewerActivityV2 viewer = Robolectric.buildActivity(PhotoViewerActivityV2.class, open).setup().get();
        // Lets the viewer load the photo before the delete is tapped.
        DashCamJobs.runFor(1000);
        DashCamJobs.tap(viewer.findViewById(R.id.page_delete));
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_delete_single_photo_confirm)).findViewById(com.mibetro.midrive.base.R.id.btn_right));
        DashCamJobs.await(() -> !photo.exists());
    }
}
