/*
 * Device platforms a patient registration can name.
 */
package cz.brirarex.redalc.backend.shared.dto;

public enum Platform {
    ANDROID, IOS
}
