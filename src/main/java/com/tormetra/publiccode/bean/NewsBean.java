/*
 * Holds one feed item. Gson fills the fields from the list JSON through the no-argument
 * constructor. The list screen shows topic and passes dnewsid to the detail screen, and Parcelable
 * lets an item travel in an Intent or Bundle. The parcel constructor must read the fields in
 * exactly the order writeToParcel writes them, so a new field must be added at the same place in
 * both.
 */
package com.tormetra.publiccode.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the news feed, filled by Gson from the news list JSON. "miniimg" arrives as a JSON
 * string of image objects; the feed parses it into miniimgList.
 */
public class NewsBean implements Parcelable {

    /**
     * The id the detail screen is opened with, as the "newsId" extra.
     */
    private String dnewsid;
    /**
     * The title shown as the row text in the news list.
     */
    private String topic;
    private String newsdate;
    private String newssource;
    private String miniimg;
    /** "3" for the three-image layout. */
    private String miniimgsize;
    private String isvideo;
    /** "4" for items from the recommendation service. */
    private String abilitytype;
    private String requestid;
    private List<MiniimgBean> miniimgList;

    /**
     * One image of an item; its parcel form is the single src string.
     */
    public static class MiniimgBean implements Parcelable {
        private String src;

        public String getSrc() {
            return src;
        }

        /** For Gson. */
        public MiniimgBean() {
        }

        protected MiniimgBean(Parcel in) {
            src = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(src);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MiniimgBean> CREATOR = new Creator<MiniimgBean>() {
            @Override
            public MiniimgBean createFromParcel(Parcel in) {
                return new MiniimgBean(in);
            }

            @Override
            public MiniimgBean[] newArray(int size) {
                return new MiniimgBean[size];
            }
        };
    }

    /** For Gson. */
    public NewsBean() {
    }

    protected NewsBean(Parcel in) {
        dnewsid = in.readString();
        topic = in.readString();
        newsdate = in.readString();
        newssource = in.readString();
        miniimg = in.readString();
        miniimgsize = in.readString();
        isvideo = in.readString();
        abilitytype = in.readString();
        requestid = in.readString();
        // The flag written before the list tells null apart from empty. A null list is written as
        // 0 and read back as null; an empty list is written as 1 followed by zero entries and read
        // back as an empty list.
        if (in.readInt() == 1) {
            miniimgList = new ArrayList<>();
            in.readTypedList(miniimgList, MiniimgBean.CREATOR);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dnewsid);
        dest.writeString(topic);
        dest.writeString(newsdate);
        dest.writeString(newssource);
        dest.writeString(miniimg);
        dest.writeString(miniimgsize);
        dest.writeString(isvideo);
        dest.writeString(abilitytype);
        dest.writeString(requestid);
        // Must stay in step with the flag check in the parcel constructor.
        dest.writeInt(miniimgList == null ? 0 : 1);
        if (miniimgList != null) {
            dest.writeTypedList(miniimgList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel and Intent extras to rebuild items; newArray serves typed arrays of them.
     */
    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            return new NewsBean(in);
        }

        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
    };

    public String getDnewsid() {
        return dnewsid;
    }

    public String getTopic() {
        return topic;
    }

    public String getNewsdate() {
        return newsdate;
    }

    public String getNewssource() {
        return newssource;
    }

    public String getMiniimg() {
        return miniimg;
    }

    public String getMiniimgsize() {
        return miniimgsize;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public String getAbilitytype() {
        return abilitytype;
    }

    public String getRequestid() {
        return requestid;
    }

    public List<MiniimgBean> getMiniimgList() {
        return miniimgList;
    }

    public void setMiniimgList(List<MiniimgBean> miniimgList) {
        this.miniimgList = miniimgList;
    }
}
