/*
 * Carries four independent boolean flags for a day (alcohol-free, drug help, closed and psych
 * help), each false until set and read or written only through its own getter and setter.
 */
package cz.brirarex.redalc.datasource.dto;

public class DayFlagsDTO {

	private boolean alcoholFree;
	private boolean drugHelp;
	private boolean closed;
	private boolean psychHelp;

	public boolean isAlcoholFree() {
		return alcoholFree;
	}

	public void setAlcoholFree(boolean alcoholFree) {
		this.alcoholFree = alcoholFree;
	}

	public boolean isDrugHelp() {
		return drugHelp;
	}

	public void setDrugHelp(boolean drugHelp) {
		this.drugHelp = drugHelp;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean isPsychHelp() {
		return psychHelp;
	}

	public void setPsychHelp(boolean psychHelp) {
		this.psychHelp = psychHelp;
	}

}
