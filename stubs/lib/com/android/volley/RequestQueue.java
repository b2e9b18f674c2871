// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on a few worker threads (highest priority first, then FIFO) and posts their
 * outcome to the main looper. Requests cancelled before delivery are dropped silently.
 */
public class RequestQueue {

    /** Chooses requests for {@link #cancelAll(RequestFilter)}. */
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    public static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private static final Comparator<Request<?>> ORDER = new Comparator<Request<?>>() {
        @Override
        public int compare(Request<?> a, Request<?> b) {
            int byPriority = b.getPriority().ordinal() - a.getPriority().ordinal();
            return byPriority != 0 ? byPriority : a.getSequence() - b.getSequence();
        }
    };

    private final Network network;
    private final int threadCount;
    private final PriorityBlockingQueue<Request<?>> waiting =
            new PriorityBlockingQueue<Request<?>>(16, ORDER);
    /** Every request added and not yet finished. */
    private final Set<Request<?>> current = new HashSet<Request<?>>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Thread> dispatchers = new ArrayList<Thread>();

    public RequestQueue(Network network, int threadPoolSize) {
        this.network = network;
        this.threadCount = threadPoolSize;
    }

    public RequestQueue(Network network) {
        this(network, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    /** Starts the worker threads (stopping any running ones first). */
    public synchronized void start() {
        stop();
        // Only network worker threads are started here. Public Volley's start also launches a
        // cache dispatcher thread, which this stub does not have.
        for (int i = 0; i < threadCount; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    dispatchLoop();
                }
            }, "Volley-NetworkDispatcher-" + i);
            t.setDaemon(true);
            dispatchers.add(t);
            t.start();
        }
    }

    /** Stops the worker threads; queued requests stay queued until start() is called again. */
    public synchronized void stop() {
        for (Thread t : dispatchers) {
            t.interrupt();
        }
        dispatchers.clear();
    }

    /**
     * add sends every request straight to the worker queue. Public Volley first checks
     * shouldCache() and routes cacheable requests through a cache dispatcher. This stub has no
     * such path and ignores the request's CachePolicy, so every request reaches the network.
     */
    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this, sequence.incrementAndGet());
        synchronized (current) {
            current.add(request);
        }
        waiting.add(request);
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    /** Cancels every pending request whose tag is this very object (identity, as Volley does). */
    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag() == tag;
            }
        });
    }

    void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }

    private void dispatchLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            Request<?> request;
            try {
                request = waiting.take();
            } catch (InterruptedException e) {
                return;
            }
            process(request);
        }
    }

    private <T> void process(Request<T> request) {
        if (request.isCanceled()) {
            request.finish();
            return;
        }
        Response<T> response;
        try {
            NetworkResponse networkResponse = network.performRequest(request);
            response = request.parseNetworkResponse(networkResponse);
            if (response == null) {
                response = Response.error(new VolleyError("parseNetworkResponse returned null"));
            }
        } catch (VolleyError e) {
            response = Response.error(parseError(request, e));
        } catch (Throwable t) {
            VolleyLog.e(t, "Unhandled exception for %s", request);
            response = Response.error(new VolleyError(t));
        }
        deliver(request, response);
    }

    private static VolleyError parseError(Request<?> request, VolleyError error) {
        try {
            VolleyError parsed = request.parseNetworkError(error);
            return parsed != null ? parsed : error;
        } catch (RuntimeException e) {
            VolleyLog.e(e, "parseNetworkError failed for %s", request);
            return error;
        }
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (request.isCanceled()) {
                        VolleyLog.d("canceled-at-delivery %s", request);
                    } else if (response.isSuccess()) {
                        request.deliverResponse(response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                } finally {
                    request.finish();
                }
            }
        });
    }
}
