/*
 * The driver's profile: name, email, mobile, picture, average rating and rating count, and
 * earnings for today, the week, the month, in total and the last bill. Every field is a string
 * with only a getter, so callers parse amounts and ratings before doing any arithmetic on them.
 */
package com.melrarel.driver.pojos;

public class ProfileDetailsData {

    private String fName;

    private String lName;

    private String avgRate;

    private String totRats;

    private String lastBilledAmt;

    private String todayAmt;

    private String email;

    private String mobile;

    private String totalAmt;

    private String monthAmt;

    private String weekAmt;

    private String pPic;

    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getAvgRate() {
        return avgRate;
    }

    public String getTotRats() {
        return totRats;
    }

    public String getLastBilledAmt() {
        return lastBilledAmt;
    }

    public String getTodayAmt() {
        return todayAmt;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public String getMonthAmt() {
        return monthAmt;
    }

    public String getWeekAmt() {
        return weekAmt;
    }

    public String getpPic() {
        return pPic;
    }
}
