/*
 * Three alert levels, each mapped by the week view to its own colour pair.
 */
package cz.brirarex.redalc.datasource.dto;

public enum WarningColor {
	GREEN, YELLOW, RED;
}
