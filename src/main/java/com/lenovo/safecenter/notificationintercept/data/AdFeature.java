/*
 * Plain mutable holder for one ad feature entry: a feature string, its integer id and an ad name,
 * read and written through getters and setters; it is not mapped to any database table.
 */
package com.lenovo.safecenter.notificationintercept.data;

public final class AdFeature {
    private String feature;
    private int featureId;
    private String adName;
    public final String getFeature() {
        return feature;
    }

    public final void setFeature(String feature) {
        this.feature = feature;
    }

    public final int getFeatureId() {
        return featureId;
    }

    public final void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public final String getAdName() {
        return adName;
    }

    public final void setAdName(String adName) {
        this.adName = adName;
    }

    @Override
    public final String toString(){
        // Null fields print as the word null rather than throwing, so a partly filled instance can
        // still be logged.
        String str =" Feature= " + feature + " featureId = " + featureId + " adName = " + adName;
        return str;
    }
}
