/*
 * Mutable data holder for one day's entry in a report: date, amount consumed, target amount, two
 * help flags and a WHO test risk. It offers a no-argument constructor with setters as well as a
 * full constructor.
 */
package cz.brirarex.redalc.backend.shared.dto;

import java.util.Date;

public class DailyReport {
    private Date date;
    /**
     * Boxed Integer, so it may be null, unlike the primitive target amount, which defaults to 0.0.
     * Unboxing a null from getDayAmount into an int throws NullPointerException.
     */
    private Integer dayAmount;
    private double dayTargetAmount;
    private boolean drugHelp;
    private boolean psychHelp;
    /**
     * Null after the no-argument constructor until it is set.
     */
    private WHOTestRisk whoTestRisk;

    public DailyReport() {
    }

    public DailyReport(Date date, Integer dayAmount, double dayTargetAmount, boolean drugHelp, boolean psychHelp, WHOTestRisk whoTestRisk) {
        this.date = date;
        this.dayAmount = dayAmount;
        this.dayTargetAmount = dayTargetAmount;
        this.drugHelp = drugHelp;
        this.psychHelp = psychHelp;
        this.whoTestRisk = whoTestRisk;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getDayAmount() {
        return dayAmount;
    }

    public void setDayAmount(Integer dayAmount) {
        this.dayAmount = dayAmount;
    }

    public double getDayTargetAmount() {
        return dayTargetAmount;
    }

    public void setDayTargetAmount(double dayTargetAmount) {
        this.dayTargetAmount = dayTargetAmount;
    }

    public boolean isDrugHelp() {
        return drugHelp;
    }

    public void setDrugHelp(boolean drugHelp) {
        this.drugHelp = drugHelp;
    }

    public boolean isPsychHelp() {
        return psychHelp;
    }

    public void setPsychHelp(boolean psychHelp) {
        this.psychHelp = psychHelp;
    }

    public WHOTestRisk getWhoTestRisk() {
        return whoTestRisk;
    }

    public void setWhoTestRisk(WHOTestRisk whoTestRisk) {
        this.whoTestRisk = whoTestRisk;
    }
}
