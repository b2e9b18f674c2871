/*
 * Holds the string codes for user levels and turns a code into its display post label with
 * getPostByType.
 */
package com.obteria.macyandlarry.config;

public class UserType {

    public static final String CROWDMEMBER = "10";   /** 群众*/
    public static final String NATLEADER = "0";
    public static final String SHENGLEADER = "4"; /** 省级*/
    public static final String SHILEADER = "5";   /** 市级*/
    public static final String XIANLEADER = "6";   /** 县级*/
    public static final String XIANGLEADER = "7";    /** 乡镇*/
    public static final String SYSTEMMANAGER = "99";
    public static final String CUNLEADER = "8"; /** 村级*/
    public static final String PARTYMEMBER = "9"; /** 党员*/


    /**
     * Compares the code with each level constant in turn and returns the matching label. A code
     * with no branch, such as NATLEADER "0" or any unknown value, keeps the default party-member
     * label. A null type throws NullPointerException, because equals is called on it.
     */
    public static String getPostByType(String type){
        String ret = "党员";
        if(type.equals(SHENGLEADER)){
            ret = "省领导/管理员";
        }else if(type.equals(SHILEADER)){
            ret = "市领导/管理员";
        }else if(type.equals(XIANLEADER)){
            ret = "县领导/管理员";
        }else if(type.equals(XIANGLEADER)){
            ret = "乡领导/管理员";
        }else if(type.equals(CUNLEADER)){
            ret = "村领导/管理员";
        }else if(type.equals(PARTYMEMBER)){
            ret = "党员";
        }else if(type.equals(CROWDMEMBER)){
            ret = "群众";
        }else if(type.equals(SYSTEMMANAGER)){
            ret = "系统管理员";
        }
        return ret;
    }
}
