/*
 * Loads RsData lists for a key pair. The first value names the cache entry and the file, and the
 * second is the source handed to the downloader. Three tiers are tried in order: an in-memory LRU
 * cache, a file "<first>.RSD" under the "rsd" cache directory, and a download. Each tier completes
 * without emitting on a miss, so concat moves to the next one, and first() stops at the first
 * emission. A disk read also fills the memory cache, and a download is renamed into place and then
 * read back through the disk tier.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.viewer.RsData;

public class RsDataRepository {
    public static final String TAG = "r";
    /**
     * LruCache without sizeOf counts entries, so at most 3 keys are kept.
     */
    private LruCache<String, List<RsData>> cache = new LruCache<>(3);

    private File cacheDir;
    private DownloadTask downloader;

    /**
     * The holder class is initialised on the first getInstance call, which creates the repository
     * once at that point.
     */
    private static class RepositoryHolder {
        private static RsDataRepository instance = new RsDataRepository();

        static RsDataRepository getInstance() {
            return instance;
        }
    }

    public static RsDataRepository getInstance() {
        return RepositoryHolder.getInstance();
    }

    private RsDataRepository() {
        cacheDir = new File(FileUtil.getCacheSubPath("rsd"));
        // Downloads go into cacheDir, the same directory readFromDisk reads from.
        downloader = new DownloadTask.DownloadManagerBuilder(BaseApplication.getAppContext())
                .setDir(cacheDir)
                .setMaxCount(50)
                .setFileNameGenerator(new FileNameGenerator())
                .build();
    }

    /**
     * 内存缓存 -> 磁盘缓存 -> 指定云服务器下载 -> 下载完成先保存到磁盘再读取
     */
    public Observable<List<RsData>> load(final Context context,final Pair<String, String> key) {
        // concat subscribes to each source only after the one before completes. For example, a
        // memory miss followed by a disk hit emits the disk list, and no download starts. If every
        // tier completes empty, first() emits the empty list. A download error reaches the
        // subscriber as an error.
        return Observable.concat(readFromMemory(key), readFromDisk(key), downloadFromCloud(context, key))
                .first(new ArrayList<>())
                .toObservable();
    }

    private Observable<List<RsData>> readFromDisk(final Pair<String, String> key) {
        final File file = new File(cacheDir, key.first + ".RSD");
        return Observable.create(new ObservableOnSubscribe<List<RsData>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<List<RsData>> emitter) throws Exception {
                        // A file that exists but parses to an empty list counts as a miss. After a
                        // hit, onComplete is not called, because first() ends the chain after that
                        // one item.
                        if (file.exists()) {
                            final List<RsData> data = RsData.parse(FileUtil.readFileBytes(file));
                            if (data.size() > 0) {
                                AppLogger.debugTag(TAG, " rs disk file parse ok ");
                                // A disk hit refreshes the memory cache, so the next load for the
                                // same key is served from memory.
                                cache.put(key.first, data);
                                emitter.onNext(data);
                                return;
                            }
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    private Observable<List<RsData>> readFromMemory(final Pair<String, String> key) {
        return Observable.create(new ObservableOnSubscribe<List<RsData>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<RsData>> emitter) throws Exception {
                // Runs on the subscribing thread. A hit emits the cached list without calling
                // onComplete, which first() does not need.
                final List<RsData> data = cache.get(key.first);
                if (data != null) {
                    AppLogger.debugTag(TAG, " rs from cache ");
                    emitter.onNext(data);
                } else {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Wraps the callback-based download in an Observable that emits the key once the downloaded
     * file has been renamed to "<first>.RSD". The flatMap then reads that file through
     * readFromDisk, which also fills the memory cache.
     */
    private Observable<List<RsData>> downloadFromCloud(final Context context, final Pair<String, String> key) {
        return Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Pair<String, String>> emitter) throws Exception {
                downloader.download(key.second, "", new DownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onStorageUnavailable() {
                        // The downstream may already be disposed, for example when first() or the
                        // subscriber has finished, so nothing is emitted to it then.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onError(new Exception("storage unavailable"));
                        emitter.onComplete();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onProgress(long progress, long max) {

                    }

                    @Override
                    public void onComplete(File file) {
                        // The rename can fail, for example when the file has no parent. In that
                        // case the emitter completes with no item, and load falls back to an empty
                        // list.
                        boolean success = false;
                        if (file.getParent() != null)
                            success = file.renameTo(new File(file.getParent(), key.first + ".RSD"));
                        AppLogger.debugTag(TAG, "rs file rename : " + success);
                        if (emitter.isDisposed()) {
                            return;
                        }
                        AppLogger.debugTag(TAG, " rs cloud file download ");
                        if (success) {
                            emitter.onNext(key);
                        } else {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError() {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onError(new Exception("download err"));
                        emitter.onComplete();
                    }
                }, false);
            }
        }).flatMap(new io.reactivex.functions.Function<Pair<String, String>, ObservableSource<List<RsData>>>() {
            @Override
            public ObservableSource<List<RsData>> apply(@NonNull Pair<String, String> stringStringPair) throws Exception {
                return readFromDisk(stringStringPair);
            }
        });
    }

}
