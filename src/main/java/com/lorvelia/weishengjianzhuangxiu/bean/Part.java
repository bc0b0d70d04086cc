/*
 * Describes one part of a case as Gson reads it from JSON, together with its menus, which in turn
 * hold OldProduct lists. Most fields are Strings mapped by @SerializedName to their JSON keys.
 * Three of them, selectedgoodsid, color and canbuy, start with initial values, and every field is
 * reached through a getter and setter.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 模块信息
 * Partinfo
 */
public class Part {

    @Expose
    @SerializedName("vrid")
    private String vrid;

    @Expose
    @SerializedName("ordernum")
    private String ordernum;

    @Expose
    @SerializedName("proid")
    private String proid;

    @Expose
    @SerializedName("brand_productid")
    private String brand_productid;

    @Expose
    @SerializedName("puttime")
    private String puttime;

    @Expose
    @SerializedName("vrpartid")
    private String vrpartid;

    @Expose
    @SerializedName("ifxs")
    private String ifxs;

    @Expose
    @SerializedName("partname")
    private String partname;

    @Expose
    @SerializedName("pic")
    private String pic;

    /**
     * replacetypecn and replacetype arrive as two separate keys, and nothing here keeps them
     * consistent when one is changed through its setter.
     */
    @Expose
    @SerializedName("replacetypecn")
    private String replacetypecn;

    @Expose
    @SerializedName("replacetype")
    private String replacetype;

    @Expose
    @SerializedName("partid")
    private String partid;
    /**
     * The empty-string start value lasts only when the JSON lacks the key. Gson creates the object
     * through its no-argument constructor and then overwrites the keys that are present, and an
     * explicit JSON null replaces the value with null.
     */
    @Expose
    @SerializedName("selectedgoodsid")
    private String selectedgoodsid = "";//选中样品id

    @Expose
    @SerializedName("color")
    private String color = "";//选中颜色

    /**
     * A primitive boolean, so a missing or null JSON value leaves it false.
     */
    @Expose
    @SerializedName("canbuy")
    private boolean canbuy = false;//是否可购买

    @Expose
    @SerializedName("buyimg")
    private String buyimg;

    @Expose
    @SerializedName("buyproid")
    private String buyproid;


    /**
     * The key menuinfo maps to the field menus, and a missing key leaves the list null, not empty.
     */
    @Expose
    @SerializedName("menuinfo")
    private List<Menue> menus;

    public String getBuyproid() {
        return buyproid;
    }

    public void setBuyproid(String buyproid) {
        this.buyproid = buyproid;
    }

    public String getBuyimg() {
        return buyimg;
    }

    public void setBuyimg(String buyimg) {
        this.buyimg = buyimg;
    }

    /**
     * Returns the primitive field boxed as a Boolean, so the result is never null.
     */
    public Boolean  getCanbuy() {
        return canbuy;
    }

    /**
     * The Boolean argument is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public void setCanbuy(Boolean canbuy) {
        this.canbuy = canbuy;
    }

    public String getSelectedgoodsid() {
        return selectedgoodsid;
    }

    /**
     * Accepts any string, including null, which then replaces the empty start value.
     */
    public void setSelectedgoodsid(String selectedgoodsid) {
        this.selectedgoodsid = selectedgoodsid;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPartid() {
        return partid;
    }

    public void setPartid(String partid) {
        this.partid = partid;
    }

    public String getReplacetype() {
        return replacetype;
    }

    public void setReplacetype(String replacetype) {
        this.replacetype = replacetype;
    }

    public String getPartname() {
        return partname;
    }

    public void setPartname(String partname) {
        this.partname = partname;
    }

    public String getVrpartid() {
        return vrpartid;
    }

    public void setVrpartid(String vrpartid) {
        this.vrpartid = vrpartid;
    }

    public String getVrid() {
        return vrid;
    }

    public void setVrid(String vrid) {
        this.vrid = vrid;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getProid() {
        return proid;
    }

    public void setProid(String proid) {
        this.proid = proid;
    }

    public String getBrand_productid() {
        return brand_productid;
    }

    public void setBrand_productid(String brand_productid) {
        this.brand_productid = brand_productid;
    }

    public String getPuttime() {
        return puttime;
    }

    public void setPuttime(String puttime) {
        this.puttime = puttime;
    }

    public String getIfxs() {
        return ifxs;
    }

    public void setIfxs(String ifxs) {
        this.ifxs = ifxs;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getReplacetypecn() {
        return replacetypecn;
    }

    public void setReplacetypecn(String replacetypecn) {
        this.replacetypecn = replacetypecn;
    }

    public List<Menue> getMenus() {
        return menus;
    }

    public void setMenus(List<Menue> menus) {
        this.menus = menus;
    }
}
