/*
 * Passed by setMuted to the activity's storage permission request; its run() grabs the frame at
 * the player's current whole second. The second is stored on the fragment, a progress indicator is
 * shown, and MediaMetadataRetriever reads the frame off the main thread, after which
 * SnapshotConsumer or SnapshotErrorConsumer hides the indicator and handles the outcome.
 */
package com.mibetro.midrive.app.gallery.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import callback.ActionCallback;

class SnapshotAction implements ActionCallback {
    final LocalVideoFragment fragment;
    final boolean toActivity;

    SnapshotAction(LocalVideoFragment fragment, boolean snapshotIndence) {
        this.fragment = fragment;
        this.toActivity = snapshotIndence;
    }

    @Override
    public void run() throws Exception {
        AppLogger.debugTag("local video fragment ", " snapshot " + fragment.getVideoView().getCurrentPosition());
        // Rounds to the nearest second, so 4,600 ms becomes 5, and that second is used by both the
        // frame time and the saved picture.
        fragment.setCurrentSecond((int) Math.round(fragment.getVideoView().getCurrentPosition() / 1000.0));
        fragment.showCircleProgress();
        fragment.addDisposable(Observable.create((ObservableEmitter<Bitmap> e) -> emitFrame(e))
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new SnapshotConsumer(this), new SnapshotErrorConsumer(this)));
    }

    private void emitFrame(ObservableEmitter<Bitmap> e) throws Exception {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(fragment.mediaItem.getPath());
            // Seconds become microseconds plus one, so second 5 asks for 5,000,001 µs; the
            // retriever is released in finally even on error.
            e.onNext(mmr.getFrameAtTime(fragment.getCurrentSecond()
                    * 1000 * 1000L + 1L));
        } catch (Exception ex) {
            e.onError(ex);
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }
}
