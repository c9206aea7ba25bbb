/*
 * Data holder that identifies a doctor by email address only.
 */
package cz.brirarex.redalc.backend.shared.dto;

public class Doctor {

    private String email;

    public Doctor(String email) {
        this.email = email;
    }

    public Doctor() {
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
