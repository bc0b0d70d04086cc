/*
 * Holds one sub-case entry that Gson reads from JSON: two String fields plus a list of Anchor
 * objects, all public and also reachable through getters and setters.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Subcasetypeinfo
 * 房间下的各种户型
 */
public class Subcases {
    @Expose
    @SerializedName("originalimg")
    public String originalimg;

    @Expose
    @SerializedName("pingmianimg")
    public String pingmianimg;

    /**
     * The JSON key anchor maps to anchor_list, and a missing key leaves the list null rather than
     * empty.
     */
    @Expose
    @SerializedName("anchor")
    public List<Anchor> anchor_list;

    public String getOriginalimg() {
        return originalimg;
    }

    public void setOriginalimg(String originalimg) {
        this.originalimg = originalimg;
    }

    public String getPingmianimg() {
        return pingmianimg;
    }

    public void setPingmianimg(String pingmianimg) {
        this.pingmianimg = pingmianimg;
    }

    public List<Anchor> getAnchor_list() {
        return anchor_list;
    }

    public void setAnchor_list(List<Anchor> anchor_list) {
        this.anchor_list = anchor_list;
    }
}
