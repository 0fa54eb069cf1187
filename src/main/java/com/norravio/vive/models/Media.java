/*
 * Parcelable description of one media item: a type constant, a URL, an author and an optional
 * title. The three-argument constructor leaves title null, and the four-argument one delegates to
 * it and then sets the title.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable{

    /**
     * These values are stored in type and returned by getType to tell the kinds of item apart.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_VIDEO_PLAYER = 3;
    public static final int MEDIA_TYPE_AUDIOGUIA = 4;

    private int type;
    private String url;
    private String title;
    private String author;

    public Media(int type, String url, String author){
        this.type = type;
        this.url = url;
        this.author = author;
    }

    public Media(int type, String url, String author, String title){
        this(type, url, author);
        this.title = title;
    }


    /**
     * Reads author before title, matching writeToParcel's order rather than the order the fields
     * are declared in.
     */
    public Media(Parcel parcel){
        this.type = parcel.readInt();
        this.url = parcel.readString();
        this.author = parcel.readString();
        this.title = parcel.readString();
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Builds a new Media from type, URL and author only, so the copy's title is null.
     */
    protected Object clone() throws CloneNotSupportedException{
        return new Media(type, url, author);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(author);
        // Title may be null; Parcel.writeString accepts null and readString returns it as null.
        dest.writeString(title);
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
