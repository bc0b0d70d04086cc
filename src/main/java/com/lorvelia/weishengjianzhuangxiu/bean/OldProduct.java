/*
 * Holds one product entry that Gson fills from JSON, with every field a String mapped by
 * @SerializedName to the key of the same name. It implements Serializable so it can be stored with
 * Java serialization, such as in an Android Bundle, and all its fields are Strings, which are
 * serializable themselves.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Product
 */
public class OldProduct implements Serializable {


    /**
     * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
     * removing or retyping a field changes it, and copies serialized before the change then fail
     * to read back.
     */
    @Expose
    @SerializedName("proid")
    private String proid;

    @Expose
    @SerializedName("vrid")
    private String vrid;

    /**
     * Uses the same key names menuid and vrid as Menue, whose list holds these products, but
     * nothing here checks that the values agree.
     */
    @Expose
    @SerializedName("menuid")
    private String menuid;

    @Expose
    @SerializedName("proname")
    private String proname;

    @Expose
    @SerializedName("real_productid")
    private String real_productid;

    @Expose
    @SerializedName("styleid")
    private String styleid;

    @Expose
    @SerializedName("typeid")
    private String typeid;

    @Expose
    @SerializedName("demo")
    private String demo;

    /**
     * ordernum is text, so sorting on it directly compares characters rather than numbers: "10"
     * sorts before "9" unless callers parse it first.
     */
    @Expose
    @SerializedName("ordernum")
    private String ordernum;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("puttime")
    private String puttime;

    /**
     * pic and btnpic are stored exactly as received, with no URL or path handling here.
     */
    @Expose
    @SerializedName("pic")
    private String pic;

    @Expose
    @SerializedName("style")
    private String style;

    @Expose
    @SerializedName("btnpic")
    private String btnpic;

    public String getProid() {
        return proid;
    }

    public void setProid(String proid) {
        this.proid = proid;
    }

    public String getVrid() {
        return vrid;
    }

    public void setVrid(String vrid) {
        this.vrid = vrid;
    }

    public String getMenuid() {
        return menuid;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getReal_productid() {
        return real_productid;
    }

    public void setReal_productid(String real_productid) {
        this.real_productid = real_productid;
    }

    public String getStyleid() {
        return styleid;
    }

    public void setStyleid(String styleid) {
        this.styleid = styleid;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getDemo() {
        return demo;
    }

    public void setDemo(String demo) {
        this.demo = demo;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPuttime() {
        return puttime;
    }

    public void setPuttime(String puttime) {
        this.puttime = puttime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getBtnpic() {
        return btnpic;
    }

    public void setBtnpic(String btnpic) {
        this.btnpic = btnpic;
    }
}
