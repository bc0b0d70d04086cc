/*
 * Top-level case object that Gson builds from JSON, pairing the caseinfo block with the partinfo
 * list of Part entries and a hasroted flag.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OldCase {

    @Expose
    @SerializedName("caseinfo")
    private BaseInfo baseinfo;

    @Expose
    @SerializedName("partinfo")
    private List<Part> parts;

    /**
     * A primitive boolean, so a missing key leaves it false rather than null.
     */
    @Expose
    @SerializedName("hasroted")
    private boolean hasroted;

    public boolean isHasroted() {
        return hasroted;
    }

    public void setHasroted(boolean hasroted) {
        this.hasroted = hasroted;
    }

    public BaseInfo getBaseinfo() {
        return baseinfo;
    }

    public void setBaseinfo(BaseInfo baseinfo) {
        this.baseinfo = baseinfo;
    }

    public List<Part> getParts() {
        return parts;
    }

    public void setParts(List<Part> parts) {
        this.parts = parts;
    }
}
