/*
 * Holds five drawables in fixed slots named around a current one, two before it and two after it,
 * together with a label and a package name. Each setter replaces only its own slot, and nothing
 * here moves a drawable from one slot to the next. Keeping the slots in step is left to whoever
 * sets them. The package name can be set but has no getter in this class.
 */
package com.lenovo.safecenter.notificationintercept.data;

import android.graphics.drawable.Drawable;

public final class AnimationFrames {
    private Drawable drawablePrePre;
    private Drawable drawablePre;
    private Drawable drawableCur;
    private Drawable drawableNext;
    private Drawable drawableNextNext;
    private String label;
    private String pkgname;

    public final Drawable getDrawablePrePre() {
        return drawablePrePre;
    }

    public final void setDrawablePrePre(Drawable drawablePrePre) {
        this.drawablePrePre = drawablePrePre;
    }

    public final Drawable getDrawablePre() {
        return drawablePre;
    }

    public final void setDrawablePre(Drawable drawablePre) {
        this.drawablePre = drawablePre;
    }

    public final Drawable getDrawableCur() {
        return drawableCur;
    }

    public final void setDrawableCur(Drawable drawableCur) {
        this.drawableCur = drawableCur;
    }

    public final Drawable getDrawableNext() {
        return drawableNext;
    }

    public final void setDrawableNext(Drawable drawableNext) {
        this.drawableNext = drawableNext;
    }

    public final Drawable getDrawableNextNext() {
        return drawableNextNext;
    }

    public final void setDrawableNextNext(Drawable drawableNextNext) {
        this.drawableNextNext = drawableNextNext;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

}
