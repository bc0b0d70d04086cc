/*
 * Holds one case record that Gson reads from JSON, with plain getters and setters for each field.
 * Every field carries @Expose, and its @SerializedName matches its own name, so each JSON key maps
 * onto the field of the same name.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, so values such as productnum and zonetypeid stay as text. Gson reads a
 * JSON number or boolean in these keys as its text form, and a key missing from the JSON leaves
 * the field null.
 */
public class DiyCase {


        @Expose
        @SerializedName("vrid")
        private String vrid;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("styleid")
        private String styleid;

        @Expose
        @SerializedName("isnew")
        private String isnew;

        /**
         * productnum is never parsed here, so callers that need a count must convert it and handle
         * null or non-numeric text.
         */
        @Expose
        @SerializedName("productnum")
        private String productnum;

        @Expose
        @SerializedName("zonetypeid")
        private String zonetypeid;

        @Expose
        @SerializedName("style")
        private String style;

        public String getVrid() {
                return vrid;
        }

        public void setVrid(String vrid) {
                this.vrid = vrid;
        }

        public String getTitle() {
                return title;
        }

        public void setTitle(String title) {
                this.title = title;
        }

        public String getStyleid() {
                return styleid;
        }

        public void setStyleid(String styleid) {
                this.styleid = styleid;
        }

        public String getIsnew() {
                return isnew;
        }

        public void setIsnew(String isnew) {
                this.isnew = isnew;
        }

        public String getProductnum() {
                return productnum;
        }

        public void setProductnum(String productnum) {
                this.productnum = productnum;
        }

        public String getZonetypeid() {
                return zonetypeid;
        }

        public void setZonetypeid(String zonetypeid) {
                this.zonetypeid = zonetypeid;
        }

        public String getStyle() {
                return style;
        }

        public void setStyle(String style) {
                this.style = style;
        }


}
