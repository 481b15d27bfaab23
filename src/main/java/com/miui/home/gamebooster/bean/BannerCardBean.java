package com.miui.home.gamebooster.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the banner feed, read from its JSON object: type, title, link, buttonText, image and
 * gameList.
 */
@Keep
public class BannerCardBean {
    @CardType.Type
    public int type;
    public String title = "";
    public String link = "";
    public String buttonText = "";
    public String image = "";
    public List<GameListItem> gameList = new ArrayList<>();
    /**
     * Adapter position, set on each bind.
     */
    public int index;
    public boolean isFirst;
    public boolean isLast;
    /**
     * Set when the JSON could not be read; such cards are dropped.
     */
    public boolean unjson;

    public BannerCardBean(@CardType.Type int type) {
        this.type = type;
    }

    public BannerCardBean(JSONObject json) {
        try {
            type = json.getInt("type");
            title = json.optString("title");
            link = json.optString("link");
            buttonText = json.optString("buttonText");
            image = json.optString("image");
            JSONArray games = json.optJSONArray("gameList");
            for (int i = 0; games != null && i < games.length(); i++) {
                gameList.add(new GameListItem(games.getJSONObject(i)));
            }
        } catch (JSONException e) {
            unjson = true;
        }
    }

    public List<GameListItem> getGameList() {
        return gameList;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getImage() {
        return image;
    }

    /**
     * A card is invalid when no presenter shows its type or it lacks what its presenter shows.
     */
    public boolean invalidData() {
        switch (type) {
            case CardType.HORIZONTAL_LIST:
            case CardType.VERTICAL_LIST:
            case CardType.H5_LIST:
                return gameList.isEmpty();
            case CardType.BIG_POST:
            case CardType.SMALL_POST:
            case CardType.PURE_IMAGE:
                return TextUtils.isEmpty(image);
            case CardType.PURE_TITLE:
                return TextUtils.isEmpty(title);
            default:
                return true;
        }
    }

    public BannerCardBean setIndex(int index) {
        this.index = index;
        return this;
    }
}
