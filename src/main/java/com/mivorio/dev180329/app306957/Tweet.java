package com.mivorio.dev180329.app306957;

import java.util.Date;

/**
 * One tweet as the list shows it: id, author's name and screen name, text, creation time and the
 * author's avatar URL. A tweet without an id or screen name is not valid.
 */
public class Tweet {
    private final long id;
    private final String name;
    private final String screenName;
    private final String text;
    private final Date createdAt;
    private final String profileImageUrl;

    public Tweet(final long id, final String name, final String screenName, final String text,
            final Date createdAt, final String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.screenName = screenName;
        this.text = text;
        this.createdAt = createdAt;
        this.profileImageUrl = profileImageUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public boolean isValid() {
        return id > 0 && screenName != null && !screenName.equals("");
    }
}
