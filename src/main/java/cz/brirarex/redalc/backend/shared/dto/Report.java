/*
 * Holds a report for a patient: an email, a reduction path and a growing list of daily reports,
 * plus a date that only its setter assigns. The list is either copied in the constructor or
 * created on the first add, and it is exposed read-only.
 */
package cz.brirarex.redalc.backend.shared.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Report {
    private Date date;
    private Patient patient;
    private String email;
    private ReductionPath reductionPath;
    private List<DailyReport> dailyReports;

    public Report() {
    }

    public Report(Patient patient, String email, ReductionPath reductionPath, List<DailyReport> dailyReports) {
        this.patient = patient;
        this.email = email;
        this.reductionPath = reductionPath;
        // Copies the given list, so later changes to the caller's list do not reach the report; a
        // null argument throws NullPointerException.
        this.dailyReports = new ArrayList<>(dailyReports);
    }

    public void addDailyReport(DailyReport dailyReport) {
        // Needed because the no-argument constructor leaves the list null.
        if (dailyReports == null) {
            dailyReports = new ArrayList<>();
        }
        dailyReports.add(dailyReport);
    }

    public Patient getPatient() {
        return patient;
    }

    public String getEmail() {
        return email;
    }

    public List<DailyReport> getDailyReports() {
        // Returns an empty list while none has been added; otherwise it returns an unmodifiable
        // view that still reflects later calls to addDailyReport.
        return dailyReports == null ?
                Collections.<DailyReport>emptyList() : Collections.unmodifiableList(dailyReports);
    }

    public ReductionPath getReductionPath() {
        return reductionPath;
    }

    public void setReductionPath(ReductionPath reductionPath) {
        this.reductionPath = reductionPath;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
