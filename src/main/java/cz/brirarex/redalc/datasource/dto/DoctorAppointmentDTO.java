/*
 * Holds a doctor appointment's time of day as an immutable hour and minute, with no date of its
 * own.
 */
package cz.brirarex.redalc.datasource.dto;

/**
 * Time of a day's doctor appointment.
 */
public class DoctorAppointmentDTO {

	private final int hourOfDay;
	private final int minute;

	public DoctorAppointmentDTO(int hourOfDay, int minute) {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public int getMinute() {
		return minute;
	}
}
