// Shell: filled by the issue on data layer
package ru.ag.a24htv;

import android.content.Context;

import org.json.JSONObject;

public class Api24htv {

    public static Api24htv getInstance(Context context) {
        return null;
    }

    public void setHost(String host) {
    }

    public boolean isOnline() {
        return false;
    }

    public void getUserNetwork(APICallback success, APICallback failure) {
    }

    public void authorizeDevice(String deviceId, APICallback success, APICallback failure) {
    }

    public void login(String login, String password, APICallback success, APICallback failure) {
    }

    public void getChannelStreamWithType(int channelId, int type, APICallback success, APICallback failure) {
    }

    public void getProgramFilters(APICallback success, APICallback failure) {
    }

    public void getVideoFilters(APICallback success, APICallback failure) {
    }

    public void getUserCurrentSubscription(APICallback success, APICallback failure) {
    }

    public void getPackets(APICallback success, APICallback failure) {
    }

    public void getUserChanels(APICallback success, APICallback failure) {
    }

    public void patchUserSelf(JSONObject data, APICallback success, APICallback failure) {
    }

    public void getVideosByGenre(int genreId, String query, int limit, int offset, APICallback success, APICallback failure) {
    }

    public void getProgramsByFilter(int filterId, String query, int limit, int offset, APICallback success, APICallback failure) {
    }

    public void getChannelPacket(int channelId, APICallback success, APICallback failure) {
    }

    public void getUserChannelsRecommended(APICallback success, APICallback failure) {
    }

    public void getUserProgramsRecommended(APICallback success, APICallback failure) {
    }

    public void getUserVideosRecommended(APICallback success, APICallback failure) {
    }
}
