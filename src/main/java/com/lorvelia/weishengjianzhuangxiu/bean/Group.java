/*
 * Plain holder of public String fields plus a raw org.json JSONArray of subcases; with no
 * annotations or accessors, callers set and read the fields directly.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import org.json.JSONArray;

/**
 * Subcasetypeinfo
 * 那些房间上显示多户型的bean集合
 */
public class Group {
    public String      id;
    public String      roomid;
    public String      style;
    public String      area;
    public String      roomtype;
    public String      cname;
    public String      pingmianimg;
    public String      commentnum;
    public String      productnum;
    public String      name;
    public String      tel;
    public JSONArray subcases;
}
