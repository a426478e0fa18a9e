package com.dorveria.handshake.meet.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's meet card. The card editor calls the occupation "detail", the company name "extra" and
 * the work year "work years"; those accessors read and write the same fields.
 */
public class MeetCard {
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("occupation")
    private String occupation;
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("work_year")
    private String workYear;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getWorkYear() {
        return workYear;
    }

    public String getDetail() {
        return occupation;
    }

    public void setDetail(String detail) {
        this.occupation = detail;
    }

    public String getExtra() {
        return companyName;
    }

    public void setExtra(String extra) {
        this.companyName = extra;
    }

    public String getWorkYears() {
        return workYear;
    }

    public void setWorkYears(String workYears) {
        this.workYear = workYears;
    }
}
