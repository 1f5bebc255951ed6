// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase is not served here): topic
// subscriptions are recorded for the process and succeed.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Subscriptions only go into this set, which nothing reads; nothing reaches a server, so no
     * topic messages follow from them.
     */
    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    /** Topic names as the real client accepts them; the task completes on the main looper. */
    private Task<Void> changeTopic(final String topic, final boolean subscribe) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String name = topic != null && topic.startsWith("/topics/") ? topic.substring(8) : topic;
                if (name == null || !name.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
                    source.setException(new IllegalArgumentException("Invalid topic name: " + topic
                            + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}."));
                    return;
                }
                synchronized (topics) {
                    if (subscribe) {
                        topics.add(name);
                    } else {
                        topics.remove(name);
                    }
                }
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
