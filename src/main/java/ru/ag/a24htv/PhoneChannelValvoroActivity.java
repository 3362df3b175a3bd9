package ru.ag.a24htv;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvoro.models.Ad;
import ru.valvoro.models.Creative;
import ru.valvoro.models.VAST;

/**
 * Phone player for channels whose stream answer carries config.android_mobile: before the first
 * stream it plays the VAST ad found there, then the channel as PhoneChannelActivity does. With no
 * usable ad the channel plays at once.
 */
public class PhoneChannelValvoroActivity extends PhoneChannelActivity {
    private boolean adLoaded = false;

    @Override
    public void loadStream() {
        // The ad plays once per screen; later loads (archive seeks, resumes) go to the channel.
        if (adLoaded || channel == null) {
            super.loadStream();
            return;
        }
        adLoaded = true;
        Api24htv.getInstance(this).getChannelStreamWithType(channel.id, 0, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                String vastUrl = null;
                try {
                    JSONObject json = new JSONObject(data.toString());
                    if (json.has("config") && !json.isNull("config")) {
                        JSONObject config = json.getJSONObject("config");
                        if (config.has("android_mobile") && !config.isNull("android_mobile")) vastUrl = config.getString("android_mobile");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (vastUrl == null) PhoneChannelValvoroActivity.super.loadStream();
                else loadAd(vastUrl);
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("VAST", String.valueOf(data));
                PhoneChannelValvoroActivity.super.loadStream();
            }
        });
    }

    /**
     * Reads the VAST document off the main thread, follows one Wrapper, then plays the first
     * linear media file and requests the impressions, or plays the channel when there is none.
     */
    private void loadAd(final String vastUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Ad ad = null;
                String media = null;
                try {
                    ad = firstAd(VAST.Companion.createFromXml(download(vastUrl)));
                    if (ad instanceof Ad.Wrapper) {
                        Ad.Wrapper wrapper = (Ad.Wrapper) ad;
                        ad = firstAd(VAST.Companion.createFromXml(download(wrapper.getReferenceUri())));
                        // Only one level is unwrapped: a wrapper inside gives no ad.
                        if (ad instanceof Ad.InLine) ad.plusAssign(wrapper);
                        else ad = null;
                    }
                    if (ad != null) {
                        for (Creative creative : ad.getCreatives()) {
                            if (creative instanceof Creative.Linear && ((Creative.Linear) creative).getMediaFiles().size() > 0) {
                                media = ((Creative.Linear) creative).getMediaFiles().get(0);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("VAST", String.valueOf(e));
                }
                final String adMedia = media;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adMedia == null) PhoneChannelValvoroActivity.super.loadStream();
                        else playAd(adMedia);
                    }
                });
                if (media == null) return;
                for (String impression : ad.getImpression()) {
                    try {
                        download(impression);
                    } catch (IOException e) {
                        Log.e("VAST", "impression " + impression + ": " + e);
                    }
                }
            }
        }).start();
    }

    /** Ads of a pod first, in document order, then the stand-alone ones; null when there is none. */
    private static Ad firstAd(VAST vast) {
        ArrayList<Ad> ads = new ArrayList<>();
        for (Pair<String, Ad> pod : vast.getPods()) ads.add(pod.getSecond());
        ads.addAll(vast.getAds());
        for (Ad ad : ads) if (ad != null) return ad;
        return null;
    }

    /** Plays the ad in livePlayer; when it ends or fails, the channel plays. */
    private void playAd(String media) {
        if (livePlayer == null) return;
        livePlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) playChannel(this);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e("VAST", String.valueOf(error));
                playChannel(this);
            }
        });
        livePlayer.setMediaItem(MediaItem.fromUri(media));
        livePlayer.prepare();
        livePlayer.setPlayWhenReady(true);
    }

    private void playChannel(Player.Listener adListener) {
        if (livePlayer != null) livePlayer.removeListener(adListener);
        super.loadStream();
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() >= 300) throw new IOException("HTTP " + connection.getResponseCode());
            return Api24htv.readStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
