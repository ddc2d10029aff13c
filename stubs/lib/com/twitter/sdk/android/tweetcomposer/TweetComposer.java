// Stand-in for Twitter's com.twitter.sdk.android.tweetcomposer.TweetComposer kit: takes the call, nothing else.
package com.twitter.sdk.android.tweetcomposer;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {
}
