package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each tweet as a row: the author's name, @screen name, the text, how long ago it was sent
 * and the avatar, which is fetched through the ImageLoader and set only while the row still shows
 * the same position.
 */
public class TweetListAdapter extends ArrayAdapter<Tweet> {
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;

    public TweetListAdapter(final Context context, final List<Tweet> tweets, final ListView listView) {
        super(context, R.layout.tweet_row, tweets);
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context.getResources());
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View row = (convertView != null) ? convertView : inflater.inflate(R.layout.tweet_row, parent, false);
        final Tweet tweet = getItem(position);
        ((TextView) row.findViewById(R.id.tweet_name)).setText(tweet.getName());
        ((TextView) row.findViewById(R.id.tweet_screen_name)).setText("@" + tweet.getScreenName());
        ((TextView) row.findViewById(R.id.tweet_text)).setText(tweet.getText());
        ((TextView) row.findViewById(R.id.tweet_time)).setText(DateUtils.getRelativeTimeSpanString(tweet.getCreatedAt().getTime()));
        final ImageView avatar = (ImageView) row.findViewById(R.id.tweet_avatar);
        avatar.setTag(Integer.valueOf(position));
        avatar.setImageDrawable(null);
        if (tweet.getProfileImageUrl() != null) {
            imageLoader.loadImage(tweet.getProfileImageUrl(), new TagCheckingImageCallback(avatar, position));
        }
        return row;
    }
}
