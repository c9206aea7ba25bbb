/*
 * Data holder linking a patient to a doctor, together with the device platform and push token. The
 * shorter constructors delegate to the full one and fill the omitted fields with null.
 */
package cz.brirarex.redalc.backend.shared.dto;

public class PatientRegistration {
    /**
     * Null when built with either shorter constructor; it can be assigned later through setId.
     */
    private Integer id;
    private Patient patient;
    private Doctor doctor;
    private Platform platform;
    private String pushToken;

    public PatientRegistration() {
    }

    public PatientRegistration(Integer id, Patient patient, Doctor doctor, Platform platform, String pushToken) {
        this.id = id;
        this.patient = patient;
        this.doctor = doctor;
        this.platform = platform;
        this.pushToken = pushToken;
    }

    /**
     * Delegates with a null id.
     */
    public PatientRegistration(Patient patient, Doctor doctor, Platform platform, String pushToken) {
        this(null, patient, doctor, platform, pushToken);
    }

    /**
     * Leaves id, platform and push token null; the setters can fill them later.
     */
    public PatientRegistration(Patient patient, Doctor doctor) {
        this(null, patient, doctor, null, null);
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public Integer getId() {
        return id;
    }

    public Patient getPatient() {
        return patient;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public String getPushToken() {
        return pushToken;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
