/*
 * What a player plays: its URLs by name (one, under a default key, when built from a single URL),
 * a title for the title bar, and whether the clip loops.
 */
package cn.melberix.mediaplayer;

import java.util.LinkedHashMap;

public class CMDataSource {
    public static final String URL_KEY_DEFAULT = "URL_KEY_DEFAULT";

    public LinkedHashMap<String, Object> urlsMap = new LinkedHashMap<>();
    public String title = "";
    /**是否循环播放*/
    public boolean looping = false;

    public CMDataSource(String url, String title) {
        urlsMap.put(URL_KEY_DEFAULT, url);
        this.title = title;
    }

    /**
     * The first URL of the map, or null when there is none.
     */
    public Object getCurrentUrl() {
        if (urlsMap.isEmpty()) {
            return null;
        }
        return urlsMap.values().iterator().next();
    }
}
