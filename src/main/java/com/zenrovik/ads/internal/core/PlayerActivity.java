/*
 * Runs one ad playback from start to finish. onCreate checks the campaign, builds the views,
 * registers the apk receiver, starts the video and schedules the close control. onPrepared reports
 * the start once. onCompletion reports completion, swaps in the end card and shows close at once.
 * Every exit goes through close, which dispatches closed and finishes only on its first call.
 * mStarted and mClosed are the shared guards that keep those dispatches single, and onDestroy
 * removes the receiver.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenrovik.ads.internal.Views;
import com.zenrovik.ads.internal.model.Campaign;

/**
 * The ad screen that PlayRun starts with a ResourceApiWrapper in the "campaign" extra. It plays the
 * downloaded video with the campaign's icon, title, description and button, then shows the end
 * card. The close control shows after the campaign's play time or at the end of the video. While it
 * is open, an apk that the SDK downloaded goes to the installer. Views are built in code.
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {

    public static final String TAG = "PlayerActivity";
    public static final int BAR_COLOR = 0xCC000000;

    /**
     * Runs the delayed mShowClose on the main thread; onCompletion and close remove it so it does
     * not fire later.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public ResourceApi mResource;
    public FrameLayout mRoot;
    public VideoView mVideoView;
    public Button mButton;
    public TextView mClose;
    public View mAgeQuestion;
    public Button mAgeYes;
    public Button mAgeNo;
    public View mEndCard;
    /**
     * Keeps the started dispatch to the first onPrepared, so a repeated prepare does not report
     * again.
     */
    public boolean mStarted;
    /**
     * Set by close, so the closed dispatch and finish happen once whether the close control, back,
     * a media error or an unplayable campaign triggers it.
     */
    public boolean mClosed;
    public BroadcastReceiver mApkReceiver;

    public final Runnable mShowClose = new Runnable() {
        @Override
        public void run() {
            mClose.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes a wrapper over a null campaign, which then goes through the same
        // isPlayable check.
        ResourceApiWrapper wrapper = getIntent().getParcelableExtra("campaign");
        mResource = wrapper != null ? wrapper : new ResourceApiWrapper((Campaign) null);
        // An unplayable campaign is reported with removeCache true, and the screen closes before
        // any view, receiver or timer exists; the null checks in onBackPressed and onDestroy cover
        // this path.
        if (!mResource.isPlayable()) {
            mResource.dispatchPlayerError(this, "Campaign is not playable", true);
            close();
            return;
        }

        mRoot = new FrameLayout(this);
        mRoot.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        // The video is the root's child at index 0, and showEndCard later inserts the end card at
        // index 1, just above it.
        mRoot.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mRoot.addView(createBar(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mClose = createText("Close", 16);
        mClose.setBackgroundColor(BAR_COLOR);
        // Stays hidden until mShowClose runs, either after the play time or at completion.
        mClose.setVisibility(View.GONE);
        mClose.setOnClickListener(this);
        mRoot.addView(mClose, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // Shown only while no age has been collected; answering removes it again.
        if (!mResource.isAgeCollected()) {
            mRoot.addView(createAgeQuestion(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        setContentView(mRoot);

        // Lives from here until onDestroy, so only apks announced while this screen exists are
        // sent to the installer.
        mApkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mResource.launchAppInstaller(intent.getParcelableExtra("apk"));
            }
        };
        IntentFilter filter = new IntentFilter("com.zenrovik.ads.ApkDownloaded");
        // API 33 added the exported flag, and RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
        // out; older versions take the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mApkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mApkReceiver, filter);
        }

        // The listeners are set before the path is given, so they are in place when the player
        // starts preparing.
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoPath(mResource.getUIPlayUrl());
        mVideoView.start();
        // The play time is in seconds, so 5 becomes 5000 ms; 0 shows the close control on the next
        // pass of the main loop.
        mHandler.postDelayed(mShowClose, mResource.getUIPlayTime() * 1000);
    }

    /**
     * Scales by display density and truncates, so 48 dp at density 2.75 gives 132 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView createText(String text, int size) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        return view;
    }

    /**
     * Icon, title and description, and the button that clicks through.
     */
    private View createBar() {
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(BAR_COLOR);
        ImageView icon = new ImageView(this);
        mResource.loadImage(icon, mResource.getUIIcon());
        bar.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));

        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = createText(mResource.getUITitle(), 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(title);
        texts.addView(createText(mResource.getUIDescription(), 13));
        // Zero width with weight 1 gives the texts all the space the icon and the button leave.
        bar.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mButton = new Button(this);
        mButton.setText(mResource.getUIButtonText());
        // Shares the activity's click handler, which sends any view other than close and the age
        // buttons to dispatchPlayerClicked.
        mButton.setOnClickListener(this);
        bar.addView(mButton);
        return bar;
    }

    private View createAgeQuestion() {
        LinearLayout question = new LinearLayout(this);
        question.setGravity(Gravity.CENTER_VERTICAL);
        question.setBackgroundColor(BAR_COLOR);
        question.addView(createText("Are you 18 or older?", 14));
        mAgeYes = new Button(this);
        mAgeYes.setText("Yes");
        mAgeYes.setOnClickListener(this);
        question.addView(mAgeYes);
        mAgeNo = new Button(this);
        mAgeNo.setText("No");
        mAgeNo.setOnClickListener(this);
        question.addView(mAgeNo);
        mAgeQuestion = question;
        return question;
    }

    /**
     * The HTML end card is the web view that PlayRun preloaded; any other is the end card image.
     */
    private void showEndCard() {
        if (mResource.isHtmlEndCard()) {
            mEndCard = mResource.getCacheWebView(this);
            // The preloaded web view may still be attached elsewhere, and addView rejects a view
            // that already has a parent.
            Views.removeFromParent(mEndCard);
        } else {
            ImageView image = new ImageView(this);
            // The end card image clicks through, just as the bar button does.
            image.setOnClickListener(this);
            mResource.loadImage(image, mResource.getUIEndCard());
            mEndCard = image;
        }
        mVideoView.setVisibility(View.GONE);
        // Above the video, below the bar, the close control and the age question.
        mRoot.addView(mEndCard, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!mStarted) {
            mStarted = true;
            // The start is reported together with the system's default web user agent.
            mResource.dispatchPlayerStarted(this, WebSettings.getDefaultUserAgent(this));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Order: completion is reported, the end card replaces the video, then the pending timer
        // is dropped and the close control is shown at once.
        mResource.dispatchPlayerCompleted(this);
        showEndCard();
        mHandler.removeCallbacks(mShowClose);
        mShowClose.run();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // what 1 and extra -1004 give "1/-1004". Returning true marks the error as handled, so
        // VideoView shows no dialog of its own.
        mResource.dispatchPlayerError(this, what + "/" + extra, true);
        close();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Close comes first, then the age buttons; anything else, such as the bar button or the
        // end card image, counts as a click-through.
        if (v == mClose) {
            close();
        } else if (v == mAgeYes || v == mAgeNo) {
            // Yes reports true and No reports false; either answer removes the question.
            mResource.reportAge(v == mAgeYes);
            Views.removeFromParent(mAgeQuestion);
        } else {
            mResource.dispatchPlayerClicked(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the close control is visible, so it cannot cut the play time
        // short; mClose is null when onCreate closed early.
        if (mClose != null && mClose.getVisibility() == View.VISIBLE) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate closed before registering the receiver.
        if (mApkReceiver != null) {
            unregisterReceiver(mApkReceiver);
        }
        super.onDestroy();
    }

    /**
     * Tells the SDK once, then finishes.
     */
    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        // Dropping the timer keeps mShowClose from touching views after finish.
        mHandler.removeCallbacks(mShowClose);
        mResource.dispatchPlayerClosed();
        finish();
    }
}
