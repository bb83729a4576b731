/*
 * Persists cache entries as one file per key under rootDirectory, written and read with
 * DataOutputStream and DataInputStream in one fixed field order: key, etag, serverDate,
 * lastModified, ttl, softTtl, header count and pairs, then data length and bytes. Every public
 * method is synchronized on the instance, so reads, writes and pruning do not interleave within
 * one cache object. After each successful put the directory's size is summed and, when it is over
 * maxCacheSizeInBytes, the files with the oldest modification times are deleted until the total is
 * at or under 90% of that limit.
 */
package com.mibetro.midrive.volley.toolbox;

import com.mibetro.midrive.volley.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cache keeping one file per entry in a directory, dropping the oldest files past maxCacheSizeInBytes.
 */
public class DiskBasedCache implements Cache {
    private static final int DEFAULT_DISK_USAGE_BYTES = 5 * 1024 * 1024;

    private final File rootDirectory;
    /**
     * Compared against the summed length of every file in the directory, including files this
     * class did not write.
     */
    private final int maxCacheSizeInBytes;

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        this.rootDirectory = rootDirectory;
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    public DiskBasedCache(File rootDirectory) {
        this(rootDirectory, DEFAULT_DISK_USAGE_BYTES);
    }

    @Override
    public synchronized void initialize() {
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
    }

    private File fileFor(String key) {
        // The file name joins the decimal hashCodes of the key's two halves; for "abcd" these are
        // the hashCodes of "ab" and "cd". Different keys can share a name, which is why get checks
        // the stored key.
        int half = key.length() / 2;
        return new File(rootDirectory, String.valueOf(key.substring(0, half).hashCode()) + key.substring(half).hashCode());
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // A different stored key means another key shares this file name; the lookup is a miss
            // and the file is kept.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            Entry entry = new Entry();
            String etag = in.readUTF();
            // put writes a null etag as an empty string, so an empty etag always comes back as
            // null.
            entry.etag = etag.isEmpty() ? null : etag;
            entry.serverDate = in.readLong();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            int headerCount = in.readInt();
            // Case-insensitive, so header lookups ignore case; names that differ only in case
            // collapse into one entry.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < headerCount; i++) {
                headers.put(in.readUTF(), in.readUTF());
            }
            entry.responseHeaders = headers;
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        // Recreates the directory if it was removed since start.
        initialize();
        File file = fileFor(key);
        // FileOutputStream truncates an existing file, so a rewrite replaces the old entry
        // completely.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeUTF(key);
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            // Null headers are written as a count of 0, and null values as empty strings.
            Map<String, String> headers = entry.responseHeaders == null ? new LinkedHashMap<>() : entry.responseHeaders;
            out.writeInt(headers.size());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue() == null ? "" : header.getValue());
            }
            byte[] data = entry.data == null ? new byte[0] : entry.data;
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            // A failed write deletes the partial file and skips pruning.
            file.delete();
            return;
        }
        pruneIfNeeded();
    }

    private void pruneIfNeeded() {
        File[] files = rootDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxCacheSizeInBytes) {
            return;
        }
        // Oldest modification time first; put rewrites a file and get does not touch it, so this
        // order follows when each entry was last written, not last read.
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            // For the default 5 MiB limit (5242880 bytes), deletion stops once the total is at or
            // below 4718592 bytes.
            if (total <= maxCacheSizeInBytes * 0.9f) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        Entry entry = get(key);
        if (entry != null) {
            // softTtl is always zeroed, and ttl only when fullExpire is true; a key with no
            // readable entry is left alone.
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            put(key, entry);
        }
    }

    @Override
    public synchronized void remove(String key) {
        // No key check here, so a different key whose file name collides also loses its entry.
        fileFor(key).delete();
    }

    @Override
    public synchronized void clear() {
        // Deletes every file in the directory, including files not written by this cache; the
        // directory itself remains.
        File[] files = rootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
