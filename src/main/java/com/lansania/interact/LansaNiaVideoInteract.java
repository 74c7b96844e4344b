/*
 * Full-screen activity that plays a video interact ad and then sends the user to the ad's web
 * page. onCreate reads the AdResponse and the web flag from the intent. It picks a video URL with
 * the same per-placement rotation used for images, under the key videoInteract_ plus the
 * placement, and starts playback, driving a spinner and a progress bar from player state.
 * Alongside this it rewrites the ad's web URL with puid, entrance and app-link parameters and
 * preloads that page. Completion or a tap both go through goWebView, which opens the web activity
 * and finishes this one; a playback error finishes without opening the page.
 */
package com.lansania.interact;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.lansania.ads.R;
import com.lansania.common.util.PreloadManager;
import com.lansania.common.util.Utils;
import com.lansania.network.AdResponse;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinVideoInteractListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import xyz.doikki.videoplayer.player.VideoView;

public class LansaNiaVideoInteract extends Activity implements View.OnClickListener {
    private AdResponse adResponse;
    private List<String> videoUrls = new ArrayList<>();
    private VideoView videoView;
    /**
     * Created with the constructing thread's looper, which is the main thread for an Activity, so
     * the progress runnable can update views.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private String placementId;
    private BraneLinVideoInteractListener listener;
    private BranelinAdInfo adInfo;
    private int stopPosition;
    private boolean isExternalWeb;
    private JDPreloadWebView jdPreloadWebView;
    private final String TAG = "LansaNiaVideoInteract--";
    private VideoView.OnStateChangeListener onStateChangeListener;
    /**
     * Stays null when no preloaded web view exists for the ad URL.
     */
    private JDPreLoadWebViewManager.LoadWebViewListener loadWebViewListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_video_interact);
        listener = JDInteractManager.getInstance().getVideoInteractListener();

        // The intent must carry an "adResponse" extra with at least one video URL, as
        // JDInteractManager.showInteract provides; otherwise the get(0) calls below throw.
        adResponse = (AdResponse) getIntent().getSerializableExtra("adResponse");
        isExternalWeb = getIntent().getBooleanExtra("isExternalWeb", false);
        videoUrls = adResponse.getVideo_urls();
        placementId = adResponse.getCustomEventClassName();
        videoView = (VideoView) findViewById(R.id.videoView);
        final ProgressBar loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        final ProgressBar horizontalBar = (ProgressBar) findViewById(R.id.horizontal_bar);
        // The player view is the click target, and onClick checks for its id.
        videoView.setOnClickListener(this);

        String previousVideoUrl = JDAdMasterManager.getStringFromSharedPreferences("videoInteract_" + placementId, "");
        List<String> previousUrls = new ArrayList<>();
        if (!previousVideoUrl.isEmpty()) {
            previousUrls = new ArrayList<>(Arrays.asList(previousVideoUrl.split(",")));
        }
        // Unseen URLs are kept in response order, so the first unseen one plays. When all have
        // been shown, the whole list is eligible again.
        List<String> availableVideoUrls = new ArrayList<>();
        for (String videoUrl : videoUrls) {
            if (!previousUrls.contains(videoUrl)) {
                availableVideoUrls.add(videoUrl);
            }
        }
        if (availableVideoUrls.isEmpty()) {
            availableVideoUrls.addAll(videoUrls);
        }

        // Stores the chosen URL on the response, so later log events on it report which video
        // played.
        adResponse.setVideoUrl(availableVideoUrls.get(0));
        // The player is given the play URL that PreloadManager returns for the chosen video; the
        // same manager preloads the next video below.
        videoView.setUrl(PreloadManager.getInstance(GlobalContextHolder.get()).getPlayUrl(availableVideoUrls.get(0)));
        videoView.start();
        onStateChangeListener = new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
                LManager.ilog(TAG + "videoView playerState:" + playerState);
            }

            @Override
            public void onPlayStateChanged(int playState) {
                LManager.ilog(TAG + "videoView playState:" + playState);
                switch (playState) {
                    case VideoView.STATE_PREPARED:
                        loadingBar.setVisibility(View.INVISIBLE);
                        // The bar's maximum is set once the duration is known at the prepared
                        // state, and the runnable below sets progress from the current position on
                        // the same scale.
                        horizontalBar.setMax((int) videoView.getDuration());
                        LManager.LansaniaSuccLoadAd(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse);
                        LManager.LansaniaStartPlayAd(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse.getGameEntry(), adResponse);
                        break;
                    case VideoView.STATE_ERROR:
                        LManager.interactAdapterError(adResponse, "videoView play error", -1);
                        LManager.interactFailLoadAd(adResponse, "videoView play error");
                        loadingBar.setVisibility(View.VISIBLE);
                        ToastUtil.center("video source error", LansaNiaVideoInteract.this);
                        // Leaves without opening the web page. The listener is still notified
                        // afterwards, because finish only schedules destruction.
                        finish();
                        if (listener != null) {
                            listener.videoInteractDidPlayError(adResponse.getGameEntry(), adInfo);
                        }
                        break;
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        LManager.ilog("LansaNiaVideoInteract video play finish");
                        LManager.LansaNiaFinishPlayAd(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse.getGameEntry(), adResponse);
                        if (listener != null) {
                            listener.videoInteractAdDidEndPlayingVideo(adResponse.getGameEntry(), adInfo);
                        }
                        // End of playback takes the same path as a tap: open the web page, then
                        // finish.
                        goWebView();
                        break;
                }
                // Runs after every state change, so the second available video is queued for
                // preload repeatedly at JDAdMasterManager.interactVideoPosition. Nothing is
                // preloaded when only one URL is eligible.
                if (availableVideoUrls.size() > 1) {
                    PreloadManager.getInstance(GlobalContextHolder.get()).addPreloadTask(availableVideoUrls.get(1), JDAdMasterManager.interactVideoPosition);
                }
            }
        };
        videoView.addOnStateChangeListener(onStateChangeListener);

        // Updates progress every 100 ms while playing and always reposts itself, so it keeps
        // running until onDestroy removes it.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    horizontalBar.setProgress((int) videoView.getCurrentPosition());
                }
                handler.postDelayed(this, 100);
            }
        };
        handler.postDelayed(runnable, 0);
        // Ad info passed to every listener callback: network type, placement and ad unit.
        adInfo = new BranelinAdInfo(adResponse.getNetworkType(), adResponse.getCustomEventClassName(), adResponse.getAdUnitId());

        if (listener != null) {
            listener.videoInteractAdDidStartPlayingVideo(adResponse.getGameEntry(), adInfo);
        }

        LManager.ilog(TAG + " preload interactWebView begin");

        // The web URL must end up with puid and entrance query parameters. When either is missing
        // or blank, both are appended; otherwise the existing values are overwritten with this
        // device's puid and the game entry.
        String url = adResponse.getUrl();

        Map<String, Object> map = new HashMap<>();
        map.put("puid", Puid.getPuid(this));
        map.put("entrance", adResponse.getGameEntry());
        Uri parse = Uri.parse(url);
        String puid = parse.getQueryParameter("puid");
        String entrance = parse.getQueryParameter("entrance");
        if (StringUtil.isBlank(puid) || StringUtil.isBlank(entrance)) {
            try {
                // A failure here is only printed, and the URL is left as it was.
                url = Utils.appendParamMapToUrl(url, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            url = changeParamForKey(url, "puid", Puid.getPuid(this));
            url = changeParamForKey(url, "entrance", adResponse.getGameEntry());
        }

        try {
            // Adds the app-wide parameters registered in InteractAdAppLink. getMap returns null if
            // nothing was ever added, and any exception leaves the URL unchanged.
            url = Utils.appendParamMapToUrl(url, InteractAdAppLink.getInstance().getMap());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The rewritten URL is stored back, so the web activity opened later loads the same page
        // that is preloaded here.
        adResponse.setUrl(url);
        JDPreLoadWebViewManager.getInstance().preload(url);
        // If this is null, no page events are reported for this ad.
        jdPreloadWebView = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(url);
        LManager.interactAdWebViewSendEvent(adResponse, new WebViewEvent(), "StartLoadInteractAd");
        if (null != jdPreloadWebView) {
            // Page events are only forwarded to logging, and retry requests are ignored.
            loadWebViewListener = new JDPreLoadWebViewManager.LoadWebViewListener() {
                @Override
                public void onPageFinished(WebViewEvent event) {
                    LManager.interactAdWebViewSendEvent(adResponse, event, "SuccLoadInteractAd");
                    LManager.ilog(TAG + " jdPreloadWebView onPageFinished");

                }

                @Override
                public void failed(WebViewEvent event) {
                    LManager.interactAdWebViewSendEvent(adResponse, event, "FailLoadInteractAd");

                }

                @Override
                public void navigation(WebViewEvent event) {
                    LManager.interactAdWebViewSendEvent(adResponse, event, "InteractNavigation");

                }

                @Override
                public void onShowRetry() {
                }
            };
            jdPreloadWebView.setmLoadWebViewListener(loadWebViewListener);
        }
        // A random UUID with its dashes removed, 32 hex characters, tags this load event.
        String requestId = UUID.randomUUID().toString().replace("-", "");
        LManager.LansaniaStartLoadAd(adResponse.getAdType(), adResponse.getAdUnitId(), requestId, adResponse);
        // Cycle restart as for images: once the stored list covers every video URL, it is cleared
        // before the chosen URL is added. It is then saved comma-separated, with brackets and
        // whitespace stripped.
        if (previousUrls.size() >=  videoUrls.size()) {
            previousUrls.clear();
        }
        previousUrls.add(availableVideoUrls.get(0));
        String str = previousUrls.toString();
        str = str.substring(1, str.length() - 1).replaceAll("\\s", "");
        JDAdMasterManager.saveToSharedPreferences("videoInteract_" + placementId, str);
    }

    /**
     * Replaces every key=value match, where the value runs up to the next & or the end, with the
     * URI-encoded new value. Example: "x?puid=old&entrance=e" with key puid and "a b" gives
     * "x?puid=a%20b&entrance=e". Returns the URL unchanged when url or key is null or empty, and
     * uses the key as a regular expression as given.
     */
    private String changeParamForKey(String url, String key, String newValue) {
        if (StringUtil.isNullOrEmpty(url) || StringUtil.isNullOrEmpty(key)) {
            return url;
        }
        String value = Uri.encode(newValue);
        url = url.replaceAll("(" + key + "=[^&]*)", key + "=" + value);
        return url;
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting progress runnable, which would otherwise keep firing after the
        // player is released below.
        handler.removeCallbacks(runnable);
        if (null != onStateChangeListener) {
            videoView.removeOnStateChangeListener(onStateChangeListener);
        }
        videoView.release();
        if (null != jdPreloadWebView) {
            // The web listener is removed through the manager, and only when a preloaded view was
            // found.
            JDPreLoadWebViewManager.getInstance().removeLoadWebViewListener(loadWebViewListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the playback that onPause paused, so a backgrounded activity does not keep the
        // video running.
        videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // Only taps on the player count as ad clicks.
        if (v.getId() == R.id.videoView) {
            LManager.ilog("LansaNiaVideoInteract videoView is onClick");
            LManager.LansaNiaClickAd(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse.getGameEntry(), adResponse);
            if (listener != null) {
                listener.videoInteractDidTap(adResponse.getGameEntry(), adInfo);
            }
            goWebView();
        }
    }

    /**
     * Detaches the page-event listener from the preloaded view before opening the web activity. It
     * then finishes so this activity does not stay underneath. Reached from both completion and a
     * tap.
     */
    private void goWebView() {
        if (null != jdPreloadWebView) {
            jdPreloadWebView.setmLoadWebViewListener(null);
        }
        JDInteractManager.webViewActivity(adResponse, isExternalWeb);
        finish();
    }
}
