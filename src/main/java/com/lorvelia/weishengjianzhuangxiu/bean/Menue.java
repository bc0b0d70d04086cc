/*
 * Holds one menu entry built by Gson, including the list of OldProduct items under it, with
 * getters and setters for plain access. Every field is marked @Expose, so each one still takes
 * part when Gson is set to skip fields without that annotation.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Menuinfo
 */
public class Menue {

    /**
     * All scalar fields are Strings, so the ids, ordernum and puttime keep whatever text the JSON
     * carries, and keys missing from the JSON leave them null.
     */
    @Expose
    @SerializedName("menuid")
    private String menuid;

    @Expose
    @SerializedName("partid")
    private String partid;

    @Expose
    @SerializedName("menuname")
    private String menuname;

    @Expose
    @SerializedName("realbrand_id")
    private String realbrand_id;

    @Expose
    @SerializedName("brand_demo")
    private String brand_demo;

    @Expose
    @SerializedName("vrid")
    private String vrid;

    @Expose
    @SerializedName("classid")
    private String classid;

    @Expose
    @SerializedName("ordernum")
    private String ordernum;

    @Expose
    @SerializedName("puttime")
    private String puttime;

    /**
     * The JSON key is the singular product while the field is products, so renaming either side
     * breaks the mapping. A missing key leaves the list null rather than empty, so callers must
     * check it before iterating.
     */
    @Expose
    @SerializedName("product")
    private List<OldProduct> products;


    public String getMenuid() {
        return menuid;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public String getPartid() {
        return partid;
    }

    public void setPartid(String partid) {
        this.partid = partid;
    }

    public String getMenuname() {
        return menuname;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public String getRealbrand_id() {
        return realbrand_id;
    }

    public void setRealbrand_id(String realbrand_id) {
        this.realbrand_id = realbrand_id;
    }

    public String getBrand_demo() {
        return brand_demo;
    }

    public void setBrand_demo(String brand_demo) {
        this.brand_demo = brand_demo;
    }

    public String getVrid() {
        return vrid;
    }

    public void setVrid(String vrid) {
        this.vrid = vrid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getPuttime() {
        return puttime;
    }

    public void setPuttime(String puttime) {
        this.puttime = puttime;
    }

    public List<OldProduct> getProducts() {
        return products;
    }

    /**
     * Stores the given list reference without copying, so later changes to that list show through
     * getProducts.
     */
    public void setProducts(List<OldProduct> products) {
        this.products = products;
    }
}
