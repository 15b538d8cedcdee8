/*
 * Lazily created singleton that checks form input for additional patients, registration and
 * feedback. Each public check tests its rules in a fixed order and stops at the first failure. It
 * then shows that rule's message as a long toast and returns false; true means every rule passed.
 * Private helpers define the field rules: names of up to 30 characters, a 12-character phone
 * starting with +7, passwords of at least 6 characters, and the platform email pattern.
 */
package ru.belsania.plus.services;

import android.util.Patterns;
import android.widget.Toast;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Patient;
import ru.belsania.plus.utils.Resources;

public class ValidationService {
    private static ValidationService instance;


    public static ValidationService getInstance(){
        if(instance == null){
            instance = new ValidationService();
        }

        return instance;
    }

    private ValidationService() {
    }

    public boolean validateAdditionalPatient(Patient patient) {
        // -1 means no rule has failed yet; any other value is the message resource to show.
        int errorId = -1;

        // The order decides which message wins: a patient missing both a name and a gender sees
        // only the name message.
        if (!isValidName(patient)) {
            errorId = R.string.validation_name;
        } else if (!isValidSurname(patient)) {
            errorId = R.string.validation_surname;
        } else if (patient.gender == null) {
            errorId = R.string.validation_gender;
        } else if (patient.dob == null) {
            errorId = R.string.validation_dob;
        }

        if (errorId != -1) {
            Toast.makeText(Resources.instance().context(), errorId, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    public boolean validateRegistration(Patient patient, boolean isAgreed) {
        int errorId = -1;

        if (!isValidName(patient)) {
            errorId = R.string.validation_name;
        } else if (!isValidSurname(patient)) {
            errorId = R.string.validation_surname;
        } else if (patient.dob == null) {
            errorId = R.string.validation_dob;
        } else if (patient.gender == null) {
            errorId = R.string.validation_gender;
        } else if (!isValidPhone(patient)) {
            errorId = R.string.validation_phone;
        } else if (!isValidEmail(patient)) {
            errorId = R.string.validation_email;
        } else if (!isValidPassword(patient)) {
            errorId = R.string.validation_password;
        } else if (!arePasswordsMatch(patient)) {
            errorId = R.string.validation_password_match;
        } else if (!isAgreed) {
            errorId = R.string.validation_offert;
        }

        if (errorId != -1) {
            Toast.makeText(Resources.instance().context(), errorId, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    public boolean validateFeedback(String message, String email) {
        int errorId = -1;

        if (isEmpty(message)) {
            errorId = R.string.validation_feedback_empty_message;
        } else if (message.length() > 1000) {
            errorId = R.string.validation_feedback_message_length_limit;
        }
        else if(!isValidEmail(email)){
            errorId = R.string.validation_email;
        }

        if (errorId != -1) {
            Toast.makeText(Resources.instance().context(), errorId, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean isValidName(Patient patient) {
        // A null or empty value fails; 30 characters pass and 31 fail.
        return !isEmpty(patient.name) && patient.name.length() <= 30;
    }

    private boolean isValidSurname(Patient patient) {
        return !isEmpty(patient.surname) && patient.surname.length() <= 30;
    }

    private boolean isValidPhone(Patient patient) {
        // The length guard keeps substring(0, 2) from throwing on a one-character number.
        if(isEmpty(patient.getMobile()) || patient.getMobile().length()<2){
            return false;
        }
        // A valid number is "+7" followed by any ten characters, for 12 in total; the characters
        // after the prefix aren't checked to be digits.
        boolean isValidPrefix = patient.getMobile().substring(0, 2).equalsIgnoreCase("+7");
        return isValidPrefix && patient.getMobile().length() == 12;
    }

    private boolean isValidPassword(Patient patient) {
        return !isEmpty(patient.password) && patient.password.length() >= 6;
    }

    private boolean arePasswordsMatch(Patient patient) {
        // Re-checks the password first, so it can't pass with an empty or short password even when
        // called alone; equals is case-sensitive.
        return isValidPassword(patient) && !isEmpty(patient.passwordOnceMore) && patient.password.equals(patient.passwordOnceMore);
    }

    private boolean isValidEmail(String email){
        // Null or empty fails before the pattern is applied.
        return isEmpty(email) ? false : Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    private boolean isValidEmail(Patient patient) {
        return isValidEmail(patient.email);
    }

    /**
     * A string of only spaces counts as non-empty here.
     */
    public boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
