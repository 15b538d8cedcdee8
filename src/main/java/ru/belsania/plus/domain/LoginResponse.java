package ru.belsania.plus.domain;

import java.util.List;

/**
 * Login response (ок/ошибка)
 *  - status
 *  - patient
 *  - additionalPatients
 */

public class LoginResponse {

    /**
     * patient and additionalPatients accompany the status field.
     */
    public String status;

    public Patient patient;

    public List<Patient> additionalPatients;

}
