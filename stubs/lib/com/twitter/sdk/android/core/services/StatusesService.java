// Stand-in for com.twitter.sdk.android.core.services.StatusesService: posts statuses for a session.
// Like Twitter, it refuses a text the same account already posted (error 187, "duplicate status");
// the posted texts are remembered for the life of the process. Results arrive on the main looper.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StatusesService {
    public static final int ERROR_DUPLICATE_STATUS = 187;

    private static final Map<String, Set<String>> postedTexts = new HashMap<String, Set<String>>();
    private static long lastId = 0;

    private final Session session;

    public StatusesService(Session session) {
        this.session = session;
    }

    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                       Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       String mediaIds, final Callback<Tweet> cb) {
        final Tweet tweet;
        synchronized (postedTexts) {
            Set<String> texts = postedTexts.get(session.getAuthToken());
            if (texts == null) {
                texts = new HashSet<String>();
                postedTexts.put(session.getAuthToken(), texts);
            }
            tweet = texts.add(status) ? new Tweet(++lastId, status) : null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tweet != null) {
                    cb.success(new Result<Tweet>(tweet, null));
                } else {
                    cb.failure(new TwitterApiException(ERROR_DUPLICATE_STATUS, "El estado está duplicado"));
                }
            }
        });
    }
}
