/*
 * Holds four tip texts with plain getters and setters. Each starts as "", so a getter returns ""
 * rather than null until set.
 */
package com.torteren.velvivio.web.entity;

public class Car_Check_Tip {
    private String pic_tip="";
    private String award_tip="";
    private String phone_tip="";
    private String cooperation_tip="";

    public String getPic_tip() {
        return pic_tip;
    }

    /**
     * Stores the given value as is; null is not replaced by "".
     */
    public void setPic_tip(String pic_tip) {
        this.pic_tip = pic_tip;
    }

    public String getAward_tip() {
        return award_tip;
    }

    public void setAward_tip(String award_tip) {
        this.award_tip = award_tip;
    }

    public String getPhone_tip() {
        return phone_tip;
    }

    public void setPhone_tip(String phone_tip) {
        this.phone_tip = phone_tip;
    }

    public String getCooperation_tip() {
        return cooperation_tip;
    }

    public void setCooperation_tip(String cooperation_tip) {
        this.cooperation_tip = cooperation_tip;
    }
}
