/*
 * Holds everything the week view shows for one calendar day through plain getters and setters: the
 * date, an optional target and alcohol sum, a warning colour, risk and last-day flags, two integer
 * statuses and a doctor appointment text. The week fragment reads the date, target, sum and colour
 * to fill one row, and shows "-" when the target or the sum is null.
 */
package cz.brirarex.redalc.datasource.dto;

import java.util.Date;

public class CalendarDayDTO {

	private Date date;

	/**
	 * Nullable; the week row rounds it to a whole number and shows "-" when it is null.
	 */
	private Float target;

	private Integer alcoholSum;

	/**
	 * Chooses the background and text colours of the day's alcohol sum in the week view.
	 */
	private WarningColor warningColor;

	private boolean isRiskDay = false;

	private boolean isLastDay = false;

	/**
	 * Used as the key into the report-status descriptors when the day's last icon is the report
	 * icon.
	 */
	private Integer sendReportDayStatus;
	
	private Integer computeWhoTestStatus;

	private String doctorAppointment;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Float getTarget() {
		return target;
	}

	public void setTarget(Float target) {
		this.target = target;
	}

	public Integer getAlcoholSum() {
		return alcoholSum;
	}

	public void setAlcoholSum(Integer alcoholSum) {
		this.alcoholSum = alcoholSum;
	}

	public WarningColor getWarningColor() {
		return warningColor;
	}

	public void setWarningColor(WarningColor warningColor) {
		this.warningColor = warningColor;
	}

	public boolean isRiskDay() {
		return isRiskDay;
	}

	public void setRiskDay(boolean isRiskDay) {
		this.isRiskDay = isRiskDay;
	}

	public boolean isLastDay() {
		return isLastDay;
	}

	public void setLastDay(boolean isLastDay) {
		this.isLastDay = isLastDay;
	}

	public Integer getSendReportDayStatus() {
		return sendReportDayStatus;
	}

	public void setSendReportDayStatus(Integer sendReportDayStatus) {
		this.sendReportDayStatus = sendReportDayStatus;
	}

	public Integer getComputeWhoTestStatus() {
		return computeWhoTestStatus;
	}

	public void setComputeWhoTestStatus(Integer computeWhoTestStatus) {
		this.computeWhoTestStatus = computeWhoTestStatus;
	}

	public String getDoctorAppointment() {
		return doctorAppointment;
	}
	
	public void setDoctorAppointment(String doctorAppointment) {
		this.doctorAppointment = doctorAppointment;
	}
}
