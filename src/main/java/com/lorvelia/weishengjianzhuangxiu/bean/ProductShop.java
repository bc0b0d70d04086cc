/*
 * Holds five String values that Gson reads from JSON keys of the same names, reachable both as
 * public fields and through getters and setters.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductShop {

    /**
     * sales_price stays text, so any arithmetic on it needs parsing by the caller, who must handle
     * a null or non-numeric value.
     */
    @Expose
    @SerializedName("sales_price")
    public                  String sales_price;

    @Expose
    @SerializedName("units")
    public                  String units;

    @Expose
    @SerializedName("cname")
    public                  String cname;

    @Expose
    @SerializedName("adds")
    public                  String adds;

    @Expose
    @SerializedName("phonepre")
    public                  String phonepre;

    /**
     * Because the fields are public, code can assign them directly and bypass these setters, which
     * only assign.
     */
    public String getSales_price() {
        return sales_price;
    }

    public void setSales_price(String sales_price) {
        this.sales_price = sales_price;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getAdds() {
        return adds;
    }

    public void setAdds(String adds) {
        this.adds = adds;
    }

    public String getPhonepre() {
        return phonepre;
    }

    public void setPhonepre(String phonepre) {
        this.phonepre = phonepre;
    }
}
