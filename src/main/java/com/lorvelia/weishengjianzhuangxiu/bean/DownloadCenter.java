/*
 * Carries one download-record entry and lets Android pass it between components as a Parcelable.
 * The twelve-argument constructor builds it directly. writeToParcel flattens every field into a
 * Parcel, and the Parcel constructor, reached through CREATOR, rebuilds it by reading the same
 * fields back in the same order. Getters and setters change the fields in place, including the two
 * int values Max and Progress.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadCenter implements Parcelable {
    //下载记录的实体类
    private String headurl;//展示图片地址
    private String title;
    private String fengge;
    private String number;
    private String type;//样板房or下载样板间
    private String isDown;
    private String kid;//唯一标示
    private String subcases;//跳转效果图
    private int Max;//进度条属性
    private int Progress;//进度条属性
    private String SingleString;
    private String isnew;//是否有新版

    /**
     * Stores each argument as given with no checks. max and progress land in the capitalised Max
     * and Progress fields, and null strings are allowed because Parcel writes and reads null
     * strings.
     */
    public DownloadCenter(String headurl, String title, String fengge, String number, String type, String isDown, String kid, String subcases, int max, int progress, String SingleString, String isnew) {
        this.headurl = headurl;
        this.title = title;
        this.fengge = fengge;
        this.number = number;
        this.type = type;
        this.isDown = isDown;
        this.kid = kid;
        this.subcases = subcases;
        Max = max;
        Progress = progress;
        this.SingleString = SingleString;
        this.isnew = isnew;
    }


    /**
     * Reads in exactly the order writeToParcel writes: eight strings, then the two ints Max and
     * Progress, then SingleString and isnew. Adding, removing or reordering a field on one side
     * without the other shifts every later read and mixes up the values.
     */
    public DownloadCenter(Parcel in) {//分离出读的过程
        headurl = in.readString();
        title = in.readString();
        fengge = in.readString();
        number = in.readString();
        type = in.readString();
        isDown = in.readString();
        kid = in.readString();
        subcases = in.readString();
        Max = in.readInt();
        Progress = in.readInt();
        SingleString = in.readString();
        isnew = in.readString();
    }


    /**
     * Android calls createFromParcel to rebuild an instance on the receiving side, and
     * unparcelling fails without a static field named CREATOR.
     */
    public static final Creator<DownloadCenter> CREATOR = new Creator<DownloadCenter>() {
        @Override
        public DownloadCenter createFromParcel(Parcel in) {
            return new DownloadCenter(in);
        }

        @Override
        public DownloadCenter[] newArray(int i) {
            // Returns an array of the requested length with every slot null.
            return new DownloadCenter[i];
        }
    };

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFengge() {
        return fengge;
    }

    public void setFengge(String fengge) {
        this.fengge = fengge;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsDown() {
        return isDown;
    }

    public void setIsDown(String isDown) {
        this.isDown = isDown;
    }

    public String getSubcases() {
        return subcases;
    }

    public void setSubcases(String subcases) {
        this.subcases = subcases;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public int getMax() {
        return Max;
    }

    public void setMax(int max) {
        Max = max;
    }

    public int getProgress() {
        return Progress;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }

    public String getSingleString() {
        return SingleString;
    }

    public void setSingleString(String SingleString) {
        this.SingleString = SingleString;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }


    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(headurl);
        parcel.writeString(title);
        parcel.writeString(fengge);
        parcel.writeString(number);
        parcel.writeString(type);
        parcel.writeString(isDown);
        parcel.writeString(kid);
        parcel.writeString(subcases);
        parcel.writeInt(Max);
        parcel.writeInt(Progress);
        parcel.writeString(SingleString);
        parcel.writeString(isnew);
    }
}
