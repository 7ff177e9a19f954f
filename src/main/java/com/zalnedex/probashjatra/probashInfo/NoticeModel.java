/*
 * Holds one notice's title and description; the no-argument constructor and setters let a mapper
 * fill it key by key.
 */
package com.zalnedex.probashjatra.probashInfo;

/** One notice as stored under job_notice/<key>. */
public class NoticeModel {
    private String title, description;

    public NoticeModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
