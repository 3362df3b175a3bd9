/*
 * Parses a video entry from JSON and can later merge a second JSON payload into it. The
 * constructor fills scalar fields, images, countries and genres, and groups the "episodes" array
 * into Season objects, which it finds through seasonExists. update reapplies the same keys and
 * refreshes episodes already stored in those seasons, matched by id. searchEpisode walks the
 * seasons to pick the first episode whose history position is positive and below 95% of its
 * duration. Both constructors create every list non-null.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {
    public int id = 0;
    public String title = "";
    public String original = "";
    public String short_description = "";
    public String description = "";
    public String rating = "";
    public String rating_imdb = "";
    public String rating_kinopoisk = "";
    public String year = "";
    public int age = 0;
    public String source_str = "";
    /**
     * Stays 0 unless a "source" object supplies it. It is always set together with source_str.
     */
    public int source_id;
    public ArrayList<Genre> genres;
    public ArrayList<Country> countries;
    /**
     * Holds either parsed Image objects or, when "img" is a plain value, a single Image with only
     * src set.
     */
    public ArrayList<Image> img;
    public ArrayList<Season> seasons;
    public String cover = "";

    public Video() {
        genres = new ArrayList<>();
        countries = new ArrayList<>();
        img = new ArrayList<>();
        seasons = new ArrayList<>();
    }

    public Video(JSONObject jData) throws JSONException {
        genres = new ArrayList<>();
        countries = new ArrayList<>();
        img = new ArrayList<>();
        seasons = new ArrayList<>();

        if (jData.has("id") && !jData.isNull("id")) id = jData.getInt("id");
        if (jData.has("title") && !jData.isNull("title")) title = jData.getString("title");
        // The JSON key "short" fills short_description. Years and ratings are kept as strings,
        // while id and age go through getInt.
        if (jData.has("short") && !jData.isNull("short")) short_description = jData.getString("short");
        if (jData.has("description") && !jData.isNull("description"))
            description = jData.getString("description");
        if (jData.has("rating") && !jData.isNull("rating")) rating = jData.getString("rating");
        if (jData.has("rating_imdb") && !jData.isNull("rating_imdb"))
            rating_imdb = jData.getString("rating_imdb");
        if (jData.has("rating_kinopoisk") && !jData.isNull("rating_kinopoisk"))
            rating_kinopoisk = jData.getString("rating_kinopoisk");
        if (jData.has("year") && !jData.isNull("year")) year = jData.getString("year");
        if (jData.has("age") && !jData.isNull("age")) age = jData.getInt("age");
        if (jData.has("img") && !jData.isNull("img")) {
            // "img" is either an array of images or a single URL string
            if (jData.get("img").toString().contains("[")) {
                JSONArray el = jData.getJSONArray("img");
                for (int i = 0; i < el.length(); i++) {
                    Image img = new Image(el.getJSONObject(i));
                    this.img.add(img);
                }
            } else {
                // A non-array value is read as a string and wrapped in an Image made by the
                // no-argument constructor, so only src is set.
                Image img = new Image();
                img.src = jData.getString("img");
                this.img.add(img);
            }
        }

        if (jData.has("countries") && !jData.isNull("countries")) {
            JSONArray el = jData.getJSONArray("countries");
            for (int i = 0; i < el.length(); i++) {
                countries.add(new Country(el.getJSONObject(i)));
            }
        }
        if (jData.has("genres") && !jData.isNull("genres")) {
            JSONArray el = jData.getJSONArray("genres");
            for (int i = 0; i < el.length(); i++) {
                genres.add(new Genre(el.getJSONObject(i)));
            }
        }

        // Group episodes by their season number
        if (jData.has("episodes") && !jData.isNull("episodes")) {
            JSONArray el = jData.getJSONArray("episodes");
            // Reassigned to a new empty list, so seasonExists below sees only the seasons built
            // from this array.
            seasons = new ArrayList<>();
            for (int i = 0; i < el.length(); i++) {
                Season curSeason = null;
                // Every episode element must have a "season" value readable by getInt, or
                // JSONException is thrown.
                int season = el.getJSONObject(i).getInt("season");
                // Seasons are kept in order of first appearance, not sorted. For example, input
                // seasons 2, 1, 2 give [season 2 with two episodes, season 1 with one], with the
                // episodes kept in input order.
                curSeason = seasonExists(season);
                if (curSeason != null) {
                    curSeason.episodes.add(new Episode(el.getJSONObject(i)));
                } else {
                    Season newSeason = new Season(el.getJSONObject(i).getInt("season"));
                    newSeason.episodes.add(new Episode(el.getJSONObject(i)));
                    seasons.add(newSeason);
                }
            }
        }

        // A present "source" must hold both "title" and "id", or JSONException is thrown.
        if (jData.has("source") && !jData.isNull("source")) {
            source_str = jData.getJSONObject("source").getString("title");
            source_id = jData.getJSONObject("source").getInt("id");
        }
        if (jData.has("cover") && !jData.isNull("cover")) cover = jData.getString("cover");
    }

    /**
     * Merges a later payload into this video. A scalar field changes only when its key is present
     * and non-null. Images, countries and genres are appended to the existing lists without
     * clearing them. No season or episode is added here.
     */
    public void update(JSONObject jData) throws JSONException {
        if (jData.has("id") && !jData.isNull("id")) id = jData.getInt("id");
        if (jData.has("title") && !jData.isNull("title")) title = jData.getString("title");
        if (jData.has("short") && !jData.isNull("short")) short_description = jData.getString("short");
        if (jData.has("description") && !jData.isNull("description"))
            description = jData.getString("description");
        if (jData.has("rating") && !jData.isNull("rating")) rating = jData.getString("rating");
        if (jData.has("rating_imdb") && !jData.isNull("rating_imdb"))
            rating_imdb = jData.getString("rating_imdb");
        if (jData.has("rating_kinopoisk") && !jData.isNull("rating_kinopoisk"))
            rating_kinopoisk = jData.getString("rating_kinopoisk");
        if (jData.has("year") && !jData.isNull("year")) year = jData.getString("year");
        if (jData.has("age") && !jData.isNull("age")) age = jData.getInt("age");
        if (jData.has("img") && !jData.isNull("img")) {
            if (jData.get("img").toString().contains("[")) {
                JSONArray el = jData.getJSONArray("img");
                for (int i = 0; i < el.length(); i++) {
                    Image img = new Image(el.getJSONObject(i));
                    this.img.add(img);
                }
            } else {
                Image img = new Image();
                img.src = jData.getString("img");
                this.img.add(img);
            }
        }

        if (jData.has("countries") && !jData.isNull("countries")) {
            JSONArray el = jData.getJSONArray("countries");
            for (int i = 0; i < el.length(); i++) {
                countries.add(new Country(el.getJSONObject(i)));
            }
        }
        if (jData.has("genres") && !jData.isNull("genres")) {
            JSONArray el = jData.getJSONArray("genres");
            for (int i = 0; i < el.length(); i++) {
                genres.add(new Genre(el.getJSONObject(i)));
            }
        }

        // Refresh already known episodes in place, matched by id
        if (jData.has("episodes") && !jData.isNull("episodes")) {
            JSONArray el = jData.getJSONArray("episodes");
            for (int i = 0; i < el.length(); i++) {
                // Each incoming episode is looked up first by season, which is expected to exist
                // already from construction, and then by id. Every stored episode with that id is
                // refreshed through Episode.update, and ids with no match are skipped.
                int season = el.getJSONObject(i).getInt("season");
                Season curSeason = seasonExists(season);
                for (int j = 0; j < curSeason.episodes.size(); j++) {
                    int id = el.getJSONObject(i).getInt("id");
                    if (curSeason.episodes.get(j).id == id) {
                        curSeason.episodes.get(j).update(el.getJSONObject(i));
                    }
                }
            }
        }

        if (jData.has("source") && !jData.isNull("source")) {
            source_str = jData.getJSONObject("source").getString("title");
            source_id = jData.getJSONObject("source").getInt("id");
        }
        if (jData.has("cover") && !jData.isNull("cover")) cover = jData.getString("cover");
    }

    public class Genre {
        public int id = 0;
        public String name = "";

        public Genre(JSONObject obj) throws JSONException {
            if (obj.has("id") && !obj.isNull("id")) id = obj.getInt("id");
            if (obj.has("name") && !obj.isNull("name")) name = obj.getString("name");
        }
    }

    public class Country {
        public int id = 0;
        public String name = "";

        public Country(JSONObject obj) throws JSONException {
            if (obj.has("id") && !obj.isNull("id")) id = obj.getInt("id");
            if (obj.has("name") && !obj.isNull("name")) name = obj.getString("name");
        }
    }

    /**
     * Groups the episodes that share one season number. Its episodes list is non-null from
     * construction, and seasons built by the Video constructor always hold at least one episode.
     */
    public class Season {
        public int number = 0;
        public ArrayList<Episode> episodes;

        public Season(int number) {
            this.number = number;
            episodes = new ArrayList<>();
        }
    }

    /**
     * Returns the first Season whose number matches, or null when none does. It scans the seasons
     * list in order.
     */
    public Season seasonExists(int season) {
        for (int i = 0; i < seasons.size(); i++)
            if (seasons.get(i).number == season)
                return seasons.get(i);
        return null;
    }

    /**
     * One episode of a series. history_pos defaults to 0, so an episode without a "history" object
     * counts as unstarted in searchEpisode; duration also defaults to 0.
     */
    public class Episode {

        public int history_pos = 0;
        public String history_id = "";
        public int id = 0;
        public String title = "";
        public String list_title = "";
        public String original = "";
        public String description = "";
        public String img = "";
        public int season = 0;
        public int series = 0;
        public int duration;

        public Episode() {
        }

        /**
         * A present "history" must carry both "id" and "seconds", or JSONException is thrown.
         */
        public Episode(JSONObject jData) throws JSONException {
            if (jData.has("id") && !jData.isNull("id")) id = jData.getInt("id");
            if (jData.has("title") && !jData.isNull("title")) title = jData.getString("title");
            if (jData.has("list_title") && !jData.isNull("list_title")) list_title = jData.getString("list_title");
            if (jData.has("original") && !jData.isNull("original")) original = jData.getString("original");
            if (jData.has("description") && !jData.isNull("description"))
                description = jData.getString("description");
            if (jData.has("img") && !jData.isNull("img")) img = jData.getString("img");
            if (jData.has("duration") && !jData.isNull("duration")) duration = jData.getInt("duration");
            if (jData.has("season") && !jData.isNull("season")) season = jData.getInt("season");
            if (jData.has("series") && !jData.isNull("series")) series = jData.getInt("series");
            if (jData.has("history") && !jData.isNull("history")) {
                history_id = jData.getJSONObject("history").getString("id");
                history_pos = jData.getJSONObject("history").getInt("seconds");
            }
        }

        /**
         * Reads the same keys as the constructor, but overwrites only the fields whose keys are
         * present and non-null, leaving the rest unchanged.
         */
        public void update(JSONObject jData) throws JSONException {
            if (jData.has("id") && !jData.isNull("id")) id = jData.getInt("id");
            if (jData.has("title") && !jData.isNull("title")) title = jData.getString("title");
            if (jData.has("list_title") && !jData.isNull("list_title")) list_title = jData.getString("list_title");
            if (jData.has("original") && !jData.isNull("original")) original = jData.getString("original");
            if (jData.has("description") && !jData.isNull("description"))
                description = jData.getString("description");
            if (jData.has("img") && !jData.isNull("img")) img = jData.getString("img");
            if (jData.has("duration") && !jData.isNull("duration")) duration = jData.getInt("duration");
            if (jData.has("season") && !jData.isNull("season")) season = jData.getInt("season");
            if (jData.has("series") && !jData.isNull("series")) series = jData.getInt("series");
            if (jData.has("history") && !jData.isNull("history")) {
                history_id = jData.getJSONObject("history").getString("id");
                history_pos = jData.getJSONObject("history").getInt("seconds");
            }
        }
    }

    /**
     * Returns an Episode with every field at its default except id, which is set to -2. The
     * episode belongs to no season.
     */
    public Episode createEmptyEpisode() {
        Episode ep = new Episode();
        ep.id = -2;
        return ep;
    }

    // Returns the first started but unfinished (below 95%) episode, or the very first episode
    public Episode searchEpisode() {
        // The first episode of the first season is the fallback. An empty seasons list makes
        // get(0) throw IndexOutOfBoundsException.
        Episode episode = seasons.get(0).episodes.get(0);
        for (int i = 0; i < seasons.size(); i++) {
            for (int j = 0; j < seasons.get(i).episodes.size(); j++) {
                if (seasons.get(i).episodes.get(j).history_pos > 0) {
                    // Example: with duration 1000 the limit is 950.0, so history_pos 500 is
                    // returned while 960 is passed over. A history_pos of 0 never reaches this
                    // test. Seasons are scanned in list order, which is their order of first
                    // appearance.
                    if (seasons.get(i).episodes.get(j).history_pos < seasons.get(i).episodes.get(j).duration * 0.95) {
                        return seasons.get(i).episodes.get(j);
                    }
                }
            }
        }
        return episode;
    }
}
