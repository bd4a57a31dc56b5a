/*
 * Holds one finding of a health check as plain mutable fields: a numeric code, title, detail and
 * content text, display hints such as view type, list type and weight, and an action description.
 * CheckItem.addResult fills only the title and detail before handing it to HealthManager.onResult,
 * and HealthCallback passes instances to onResult, onOperationTip and onItemUpdated.
 */
package com.lenovo.safecenter.HealthCheck.model;

/**
 * 检查结果对象
 */
public final class CheckResult {

    private int code;
    private String title;
    private String content;
    /**
     * Detail line under the title; addResult stores it already formatted through the
     * title_detail_format string resource.
     */
    private String titleDetail;
    private int weight;
    /**
     * Stays false, the boolean default, until setOnly is called.
     */
    private boolean isOnly;
    private int viewType;
    private String actionDescription;
    private int priority;
    private int count;
    /** The list the result adapter shows it in; HealthManager sets it from the view type. */
    private int type;
    /**
     * Only a setter is offered here; the class has no getter for status.
     */
    private int status;

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitleDetail() {
        return titleDetail;
    }

    public final void setTitleDetail(String titleDetail) {
        this.titleDetail = titleDetail;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final int getViewType() {
        return viewType;
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public final int getWeight() {
        return weight;
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }

    public final boolean isOnly() {
        return isOnly;
    }

    public final void setOnly(boolean isOnly) {
        this.isOnly = isOnly;
    }

    public final String getActionDescription() {
        return actionDescription;
    }

    public final void setActionDescription(String action_description) {
        this.actionDescription = action_description;
    }

    public final int getPriority() {
        return priority;
    }

    public final int getCount() {
        return count;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}
