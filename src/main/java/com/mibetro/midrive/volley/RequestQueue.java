/*
 * Runs requests on a fixed set of daemon threads that share one PriorityBlockingQueue, and start
 * must be called before anything queued is processed. add registers a request, numbers it and
 * enqueues it. A dispatcher then takes it, answers from the cache when a stored entry is not
 * expired, otherwise calls the Network, stores any new cache entry, and turns failures into an
 * error Response. Results are posted to the main looper, where cancellation is checked again, the
 * callbacks run, and finish drops the request from the current set.
 */
package com.mibetro.midrive.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs added requests on its worker threads (cache first for cacheable requests, then the
 * network) and delivers their results on the main thread.
 */
public class RequestQueue {
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    /**
     * Starts at 0 and is read with incrementAndGet, so the first added request gets sequence 1.
     */
    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    /**
     * Holds each request from add until finish; every access synchronizes on the set itself,
     * because add runs on the caller's thread and finish on the main or a dispatcher thread.
     */
    private final Set<Request<?>> currentRequests = new HashSet<>();
    private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<>();
    private final Cache cache;
    private final Network network;
    private final Thread[] dispatchers;
    /**
     * Bound to the main looper, so every deliverResponse and deliverError call runs on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that dispatcher threads blocked in take see the value stop sets.
     */
    private volatile boolean quit;

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        this.cache = cache;
        this.network = network;
        // Holds nulls until start fills it; the size fixes how many requests can run at once.
        this.dispatchers = new Thread[threadPoolSize];
    }

    public RequestQueue(Cache cache, Network network) {
        this(cache, network, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    public void start() {
        // Calling stop first interrupts any threads left from an earlier start, but does not wait
        // for them to exit before the new ones are created.
        stop();
        quit = false;
        for (int i = 0; i < dispatchers.length; i++) {
            // Only thread 0 initializes the cache, once per start, before entering its loop.
            final boolean first = i == 0;
            Thread dispatcher = new Thread(() -> {
                if (first && cache != null) {
                    cache.initialize();
                }
                dispatchLoop();
            }, "volley-dispatcher-" + i);
            // Daemon threads do not keep the process alive.
            dispatcher.setDaemon(true);
            dispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    public void stop() {
        // Set before the interrupts, so an interrupted take sees quit and returns instead of
        // looping.
        quit = true;
        for (Thread dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.interrupt();
            }
        }
    }

    public int getSequenceNumber() {
        return sequenceGenerator.incrementAndGet();
    }

    public Cache getCache() {
        return cache;
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (currentRequests) {
            for (Request<?> request : currentRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        // Matches by identity or equals, so an equal tag object also cancels the request.
        cancelAll(request -> request.getTag() == tag || tag.equals(request.getTag()));
    }

    public <T> Request<T> add(Request<T> request) {
        // The queue reference is set before enqueueing, so finish can remove the request whichever
        // thread completes it.
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        // The sequence is assigned before the request enters the priority queue, because compareTo
        // reads it to order the queue.
        request.setSequence(getSequenceNumber());
        networkQueue.add(request);
        return request;
    }

    <T> void finish(Request<T> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
    }

    private void dispatchLoop() {
        while (!quit) {
            Request<?> request;
            try {
                request = networkQueue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit only wakes the thread, which goes back to waiting.
                if (quit) {
                    return;
                }
                continue;
            }
            process(request);
        }
    }

    private <T> void process(Request<T> request) {
        // Canceled before dispatch: the request is removed and no callback runs.
        if (request.isCanceled()) {
            request.finish("network-discard-cancelled");
            return;
        }
        long start = System.currentTimeMillis();
        try {
            if (request.shouldCache() && cache != null) {
                Cache.Entry entry = cache.get(request.getCacheKey());
                if (entry != null && !entry.isExpired()) {
                    // A fresh stored entry is parsed as a status 200 reply with notModified false
                    // and a time of 0, and the network is skipped.
                    Response<T> cached = request.parseNetworkResponse(new NetworkResponse(200, entry.data, entry.responseHeaders, false, 0));
                    deliver(request, cached);
                    return;
                }
                // A null or expired entry is kept on the request so BasicNetwork can send
                // If-None-Match or If-Modified-Since and reuse the body on a 304.
                request.setCacheEntry(entry);
            }
            NetworkResponse networkResponse = network.performRequest(request);
            Response<T> response = request.parseNetworkResponse(networkResponse);
            // Stored only when the parser produced a cache entry; a null Response from
            // parseNetworkResponse fails here and is caught below.
            if (request.shouldCache() && cache != null && response.cacheEntry != null) {
                cache.put(request.getCacheKey(), response.cacheEntry);
            }
            deliver(request, response);
        } catch (VolleyError volleyError) {
            // The time counts from before the cache lookup, so it includes every retry
            // BasicNetwork made.
            volleyError.setNetworkTimeMs(System.currentTimeMillis() - start);
            deliver(request, Response.<T>error(request.parseNetworkError(volleyError)));
        } catch (Exception e) {
            VolleyError volleyError = new VolleyError(e);
            volleyError.setNetworkTimeMs(System.currentTimeMillis() - start);
            deliver(request, Response.<T>error(volleyError));
        }
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        mainHandler.post(() -> {
            // Checked again on the main thread, so a cancel made while the network call ran still
            // suppresses both callbacks.
            if (request.isCanceled()) {
                request.finish("canceled-at-delivery");
                return;
            }
            request.markDelivered();
            if (response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }
            // Done after the callbacks, so the request stays in the current set until its result
            // has been handed over.
            request.finish("done");
        });
    }
}
