// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase is not served here): short
// links are made locally and remembered for the process, so an intent carrying one hands back its link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    /** Short link -> the deep link it stands for. */
    private final Map<String, Uri> shortLinks = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /**
     * The deep link of the short or long dynamic link in the intent's data; a null result when the
     * intent carries none.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        Uri link = null;
        if (data != null) {
            synchronized (shortLinks) {
                // Only short links built in this process resolve here, whereas the real SDK asks
                // the service about any short link.
                link = shortLinks.get(data.toString());
            }
            if (link == null && data.isHierarchical() && data.getQueryParameter("link") != null) {
                link = Uri.parse(data.getQueryParameter("link"));
            }
        }
        return complete(link == null ? null : new PendingDynamicLinkData(link));
    }

    void remember(String shortLink, Uri link) {
        synchronized (shortLinks) {
            shortLinks.put(shortLink, link);
        }
    }

    static <T> Task<T> complete(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    static <T> Task<T> fail(final Exception e) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
