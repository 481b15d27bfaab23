/*
 * Holds one game entry for a list, filled either from a JSON object or by copying another entry,
 * with getters and setters over public fields. The SerializedName keys match the keys the JSON
 * constructor reads.
 */
package com.miui.home.gamebooster.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@Keep
public class GameListItem {

        @SerializedName("score")
        public String score="";
        @SerializedName("gameLink")
        public String gameLink="";
        @SerializedName("icon")
        public String icon="";
        @SerializedName("name")
        public String name="";
        @SerializedName("gameLinkType")
        public int gameLinkType=0;
        @SerializedName("id")
        public int id=0;
        @SerializedName("desc")
        public String desc="";



        /**
         * Position of the game in its list; neither the JSON constructor nor the copy constructor
         * sets it, so it stays 0 until setGameIndex is called.
         */
        public int gameIndex=0;


    /**
     * Copies the seven data fields by delegating to the full constructor; gameIndex is not carried
     * over, so the copy starts at 0.
     */
    public GameListItem(GameListItem bean){
            this(bean.score,bean.gameLink,bean.icon,bean.name,bean.gameLinkType,bean.id,bean.desc);
    }

    public GameListItem(String score, String gameLink, String icon, String name, int gameLinkType, int id, String desc) {
        this.score = score;
        this.gameLink = gameLink;
        this.icon = icon;
        this.name = name;
        this.gameLinkType = gameLinkType;
        this.id = id;
        this.desc = desc;
    }


        /**
         * A null object leaves every field at its initialiser. Otherwise optString gives an empty
         * string and optInt gives 0 for a missing key, so for example {"name":"X"} yields name X,
         * id 0 and an empty score.
         */
        public GameListItem(JSONObject jsonObj) {
            if (jsonObj==null){
                return;
            }
            score=jsonObj.optString("score");
            gameLink=jsonObj.optString("gameLink");
            icon=jsonObj.optString("icon");
            name=jsonObj.optString("name");
            gameLinkType=jsonObj.optInt("gameLinkType");
            id=jsonObj.optInt("id");
            desc=jsonObj.optString("desc");
        }


    public String getDesc() {
        return desc;
    }

    public int getGameIndex() {
        return gameIndex;
    }

    public String getGameLink() {
        return gameLink;
    }

    public int getGameLinkType() {
        return gameLinkType;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGameIndex(int gameIndex) {
        this.gameIndex = gameIndex;
    }

    public void setGameLink(String gameLink) {
        this.gameLink = gameLink;
    }

    public void setGameLinkType(int gameLinkType) {
        this.gameLinkType = gameLinkType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
