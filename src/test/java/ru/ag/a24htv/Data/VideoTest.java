/*
 * Checks how Video groups a series into seasons, which episode searchEpisode picks to resume, and
 * how update refreshes episodes the video already holds. The series helper builds one four-episode
 * JSON video whose watch positions come from a comma-separated string, so each test sets only the
 * history it needs.
 */
package ru.ag.a24htv.Data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * positions must hold four comma-separated entries: "-" leaves that episode without a history
     * object, and any other entry becomes its saved seconds.
     */
    private static Video series(String positions) throws Exception {
        // episodes 1 and 2 in season 1, 3 in season 2, 4 in season 1 again; positions as history
        String[] pos = positions.split(",");
        StringBuilder json = new StringBuilder("{\"id\":1,\"img\":\"cover.png\",\"source\":{\"id\":2,\"title\":\"Кинотека\"},\"episodes\":[");
        int[] seasons = {1, 1, 2, 1};
        for (int i = 0; i < 4; i++) {
            if (i > 0) json.append(',');
            // Every episode lasts 3000 seconds, so 95 percent of one is 2850.
            json.append("{\"id\":").append(i + 1).append(",\"season\":").append(seasons[i]).append(",\"duration\":3000");
            if (!pos[i].equals("-")) json.append(",\"history\":{\"id\":\"h").append(i + 1).append("\",\"seconds\":").append(pos[i]).append('}');
            json.append('}');
        }
        return new Video(new JSONObject(json.append("]}").toString()));
    }

    @Test
    public void seasonsAreGroupedInFirstSeenOrder() throws Exception {
        // Season 1 is seen first and collects episodes 1, 2 and 4 in list order; season 2 holds
        // only episode 3.
        Video video = series("-,-,-,-");
        assertEquals(2, video.seasons.size());
        assertEquals(1, video.seasons.get(0).number);
        assertEquals(3, video.seasons.get(0).episodes.size());
        assertEquals(4, video.seasons.get(0).episodes.get(2).id);
        assertEquals(3, video.seasons.get(1).episodes.get(0).id);
        // img is a plain string in this JSON yet is read as a one-image list, and source.id lands
        // in source_id.
        assertEquals("cover.png", video.img.get(0).src);
        assertEquals(2, video.source_id);
    }

    @Test
    public void searchEpisodeReturnsTheFirstStartedEpisodeBelow95Percent() throws Exception {
        // With no history anywhere, the first episode is returned.
        assertEquals(1, series("-,-,-,-").searchEpisode().id);
        // Episode 1 at exactly 2850 seconds counts as finished and is passed over, the unstarted
        // episodes 2 and 3 are skipped too, and episode 4 at 2849 is just below the bound.
        assertEquals(4, series("2850,-,-,2849").searchEpisode().id);
        assertEquals(3, series("-,-,100,-").searchEpisode().id);
        assertEquals(-2, new Video().createEmptyEpisode().id);
    }

    @Test
    public void updateRefreshesOnlyKnownEpisodes() throws Exception {
        Video video = series("-,-,-,-");
        // Episode 2 gets a new position, while episode 9, unknown to the video, is not added to
        // season 2.
        video.update(new JSONObject("{\"title\":\"Новое\",\"episodes\":[{\"id\":2,\"season\":1,\"history\":{\"id\":\"x\",\"seconds\":77}},"
                + "{\"id\":9,\"season\":2,\"title\":\"чужая\"}]}"));
        assertEquals("Новое", video.title);
        assertEquals(77, video.seasons.get(0).episodes.get(1).history_pos);
        // The update omits duration, and the parsed 3000 survives, so the known episode is
        // refreshed in place rather than replaced.
        assertEquals(3000, video.seasons.get(0).episodes.get(1).duration);
        assertEquals(1, video.seasons.get(1).episodes.size());
    }
}
