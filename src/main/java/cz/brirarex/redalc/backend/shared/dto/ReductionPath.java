/*
 * Mutable data holder for a reduction plan: a starting amount and date, and a target given as a
 * percent, an amount, a number of days and a date. The fields are not checked against each other.
 */
package cz.brirarex.redalc.backend.shared.dto;

import java.util.Date;

public class ReductionPath {
    private long startAmount;
    private Date startDate;
    private int targetPercent;
    private long targetAmount;
    private long targetDays;
    private Date targetDate;

    public ReductionPath() {
    }

    /**
     * Start amount and start date stay at 0 and null here and must be set through their setters.
     */
    public ReductionPath(int targetPercent, long targetAmount, long targetDays, Date targetDate) {
        this.targetPercent = targetPercent;
        this.targetAmount = targetAmount;
        this.targetDays = targetDays;
        this.targetDate = targetDate;
    }

    public int getTargetPercent() {
        return targetPercent;
    }

    public void setTargetPercent(int targetPercent) {
        this.targetPercent = targetPercent;
    }

    public long getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(long targetAmount) {
        this.targetAmount = targetAmount;
    }

    public long getTargetDays() {
        return targetDays;
    }

    public void setTargetDays(long targetDays) {
        this.targetDays = targetDays;
    }

    public Date getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(Date targetDate) {
        this.targetDate = targetDate;
    }

    public long getStartAmount() {
        return startAmount;
    }

    public void setStartAmount(long startAmount) {
        this.startAmount = startAmount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
