/*
 * Holds the URL for the role creation-time request. It also holds the flag that tells
 * CreateTimeTask whether to fetch that time, which the task clears after one fetch.
 */
package com.u8.sdk;

public class TimeQuestParams {
    private String CreateTimeUrl;
    private boolean getCreTimeFirst;

    public boolean isGetCreTimeFirst() {
        return getCreTimeFirst;
    }

    public void setGetCreTimeFirst(boolean getCreTimeFirst) {
        this.getCreTimeFirst = getCreTimeFirst;
    }

    public String getCreateTimeUrl() {
        return CreateTimeUrl;
    }

    public void setCreateTimeUrl(String createTimeUrl) {
        CreateTimeUrl = createTimeUrl;
    }
}
