/*
 * A plain holder with public fields that the parser fills one by one and screens read directly;
 * nothing here checks or copies the values. Every metadata value is kept as a String, including
 * sizes, counts and dates, so a caller that needs a number parses it itself.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * A resource's description from the resource server's "VCOM" XML (XMLParser): code, title,
 * author ... and its files (res_list). Kept in UxinApplication.getGlobData() under "resourses" for
 * the gallery and gif screens.
 */
public class ResDescribe implements ApplicationEntity {

    public String RCode;
    public String RTitle;
    public String RKsId;
    public String RDesc;
    public String RAuthor;
    public String RPublisher;
    public String jiangShiName;
    public String RTypecode;
    public String RFormatMark;
    public String RSize;
    public String RCreatedate;
    public String imagePic;
    public String feiType;
    public String feiNumber;
    public String downNumber;
    public String houseNumber;
    public String recommendNumber;
    public String rsflag;
    public String lianXi;
    public String jiangYi;

    /**
     * Null until the parser sets it; ResDescription.hasContent checks it before index 0 is read.
     */
    public List<VcomResourse> res_list;
}
