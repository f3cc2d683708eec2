package com.mivorio.dev180329.app306957;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Loads one page of a screen name's timeline through twitter4j off the main thread and hands the
 * tweets, with their authors' avatar URLs, to the listener. Without an access token it signs in
 * with application-only auth. A saved retry time still ahead, or a rate limit answer, shows the
 * rate limit message instead; any other failure shows a toast and ends the load with no tweets.
 */
public class TwitterTask extends AsyncTask<String, Void, List<Tweet>> {

    /**
     * Receives the result on the main thread.
     */
    public interface TweetLoadListener {
        void onTweetsLoaded(List<Tweet> tweets, HashMap<String, String> profileImageUrls, boolean loadNewer, Paging paging);

        void showRateLimitMessage(Date resetTime);

        void showToast(String message);

        void saveRetryTime(String time);

        String getRetryTime();
    }

    private final Map<String, String> profileImageCache;
    private final TweetLoadListener listener;
    private final String consumerKey;
    private final String consumerSecret;
    private final String accessToken;
    private final String accessTokenSecret;
    private final Paging paging;
    private final boolean loadNewer;
    private final HashMap<String, String> profileImageUrls = new HashMap<String, String>();
    private String retryTime = "";
    private Date rateLimitReset = null;
    private String error = null;

    public TwitterTask(final Map<String, String> profileImageCache, final TweetLoadListener listener,
            final String consumerKey, final String consumerSecret, final String accessToken,
            final String accessTokenSecret, final Paging paging, final boolean loadNewer) {
        this.profileImageCache = profileImageCache;
        this.listener = listener;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.paging = paging;
        this.loadNewer = loadNewer;
    }

    @Override
    protected void onPreExecute() {
        retryTime = listener.getRetryTime();
    }

    @Override
    protected List<Tweet> doInBackground(final String... screenNames) {
        // Until the saved retry time has passed no request is made.
        if (retryTime != null && !retryTime.equals("") && Long.parseLong(retryTime) > System.currentTimeMillis()) {
            rateLimitReset = new Date(Long.parseLong(retryTime));
            return null;
        }
        final boolean appOnly = accessToken == null || accessToken.equals("");
        final ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret);
        if (appOnly) {
            builder.setApplicationOnlyAuthEnabled(true);
        }
        else {
            builder.setOAuthAccessToken(accessToken).setOAuthAccessTokenSecret(accessTokenSecret);
        }
        final Twitter twitter = new TwitterFactory(builder.build()).getInstance();
        try {
            if (appOnly) {
                twitter.getOAuth2Token();
            }
            final List<Tweet> tweets = new ArrayList<Tweet>();
            for (final twitter4j.Status status : twitter.getUserTimeline(screenNames[0], paging != null ? paging : new Paging())) {
                final User user = status.getUser();
                // An avatar URL already known for this author is kept.
                String imageUrl = profileImageCache.get(user.getScreenName());
                if (imageUrl == null) {
                    imageUrl = user.getProfileImageURL();
                    profileImageUrls.put(user.getScreenName(), imageUrl);
                }
                tweets.add(new Tweet(status.getId(), user.getName(), user.getScreenName(), status.getText(),
                        status.getCreatedAt(), imageUrl));
            }
            return tweets;
        }
        catch (final TwitterException e) {
            if (e.exceededRateLimitation() && e.getRateLimitStatus() != null) {
                rateLimitReset = new Date(e.getRateLimitStatus().getResetTimeInSeconds() * 1000L);
            }
            else {
                error = e.getMessage();
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(final List<Tweet> tweets) {
        if (rateLimitReset != null) {
            listener.saveRetryTime(String.valueOf(rateLimitReset.getTime()));
            listener.showRateLimitMessage(rateLimitReset);
        }
        else {
            if (error != null) {
                listener.showToast(error);
            }
            listener.onTweetsLoaded(tweets, profileImageUrls, loadNewer, paging);
        }
    }
}
