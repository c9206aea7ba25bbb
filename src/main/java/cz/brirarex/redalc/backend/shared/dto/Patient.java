package cz.brirarex.redalc.backend.shared.dto;

/**
 * The patient as the backend knows him: names, e-mail and gender, and the id the backend gave.
 */
public class Patient {

    public enum Gendre {
        MALE, FEMALE
    }

    /**
     * Null until the backend assigns one; the four-argument constructor leaves it unset, so a
     * patient built here has no id yet.
     */
    private Integer id;
    private String firstName;
    private String lastName;
    private String email;
    private Gendre gendre;

    public Patient() {
    }

    public Patient(String firstName, String lastName, String email, Gendre gendre) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.gendre = gendre;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
