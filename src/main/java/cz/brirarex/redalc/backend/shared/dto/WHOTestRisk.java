package cz.brirarex.redalc.backend.shared.dto;

/**
 * Risk level resulting from the WHO test
 */
public enum  WHOTestRisk {
	
	/**
	 * Order from lowest to highest risk.
	 */
	NONE, MEDIUM, HIGH, VERY_HIGH
}
