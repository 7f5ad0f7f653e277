/*
 * Serializable record of one guide step: its step number and whether it has been shown.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class Guide implements Serializable {
    private static final long serialVersionUID = -2609735138279476912L;

    /**
     * Leaves step at 0 and isShowed false.
     */
    public Guide() {
    }

    /**
     * isShowed starts false, so a newly built step counts as not yet shown.
     */
    public Guide(int step) {
        this.step = step;
    }

    private int step;
    private boolean isShowed;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean isShowed) {
        this.isShowed = isShowed;
    }

    @Override
    public String toString() {
        return "Guide{" +
                "step=" + step +
                ", isShowed=" + isShowed +
                '}';
    }
}
