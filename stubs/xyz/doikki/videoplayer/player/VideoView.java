/*
 * Stand-in for the video player view that the ads part's LansaNiaVideoInteract plays video interact
 * ads in. It decodes nothing: it keeps the URL it is given, draws a dark panel that names it, and
 * plays a fixed-length clip on the main looper's clock. start() reports STATE_PREPARED on the next
 * turn of the main looper, as a player does once it has prepared (STATE_ERROR for a blank URL),
 * and STATE_PLAYBACK_COMPLETED when the clip's time has run out; pause() and resume() stop and
 * continue that clock, release() stops it for good.
 */
package xyz.doikki.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /** Length of the clip every URL plays, in ms. */
    public static final long DURATION_MS = 5000;

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView label;
    private String url;
    private boolean playing;
    private long position;
    private long startedAt;
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = DURATION_MS;
            notifyState(STATE_PLAYBACK_COMPLETED);
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(20, 20, 40));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUrl(String url) {
        this.url = url;
        label.setText("video: " + url);
    }

    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            if (url == null || url.trim().isEmpty()) {
                notifyState(STATE_ERROR);
                return;
            }
            position = 0;
            notifyState(STATE_PREPARED);
            play();
        }
    };

    public void start() {
        handler.post(prepare);
    }

    private void play() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(complete);
        handler.postDelayed(complete, DURATION_MS - position);
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(complete);
        }
    }

    public void resume() {
        if (!playing && url != null && position > 0 && position < DURATION_MS) {
            play();
        }
    }

    public void release() {
        playing = false;
        handler.removeCallbacks(prepare);
        handler.removeCallbacks(complete);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return DURATION_MS;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - startedAt);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnStateChangeListener(OnStateChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyState(int state) {
        for (OnStateChangeListener l : new ArrayList<>(listeners)) {
            l.onPlayStateChanged(state);
        }
    }
}
