/*
 * Reads a registration response into an AuthResponse. Status error takes the message from data,
 * errors, error; status ok takes the user id from data. Any other status leaves both fields unset.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.AuthResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class RegistrationResponseExtractor implements Extractor<AuthResponse> {
    private static RegistrationResponseExtractor Instance;

    private RegistrationResponseExtractor() {
    }

    /**
     * Each call creates a new extractor and replaces the static field.
     */
    public static Extractor<AuthResponse> instance() {
        Instance = new RegistrationResponseExtractor();

        return Instance;
    }

    @Override
    public AuthResponse extract(InputData data, String field) throws InputDataException {
        AuthResponse authResponse = new AuthResponse();
        authResponse.status = data.extractString("status");
        // Both comparisons are case-sensitive, exact matches on the status text.
        if (authResponse.status.equals("error")) {
            authResponse.error = data.goTo("data").goTo("errors").extractString("error");
        } else if (authResponse.status.equals("ok")) {
            authResponse.userId = data.goTo("data").extractInteger("user_id");
        }
        return authResponse;
    }
}
