/*
 * Reads delivery settings from a reply. It parses "data" only when "status" equals "ok" exactly,
 * with case mattering. Then it fills in the primary email, an optional second email, the list of
 * copies and an optional incomplete-result flag. For any other status the result carries only the
 * status.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.response.DeliveryInfoResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class DeliveryInfoResponseExtractor implements Extractor<DeliveryInfoResponse> {

    private static DeliveryInfoResponseExtractor Instance;

    private DeliveryInfoResponseExtractor() {

    }

    public static Extractor<DeliveryInfoResponse> instance() {
        Instance = new DeliveryInfoResponseExtractor();
        return Instance;
    }

    @Override
    public DeliveryInfoResponse extract(InputData data, String key) throws InputDataException {
        DeliveryInfoResponse result = new DeliveryInfoResponse();
        result.status = data.extractString("status");

        if (result.status.equals("ok")) {
            data = data.goTo("data");
            DeliveryInfoResponse.DeliveryInfoEmail email = new DeliveryInfoResponse.DeliveryInfoEmail();
            email.email = data.goTo("emails").extractString("email");
            // The switch counts as on only for the value 1; 0 or 2 both give false.
            email.isTurnedOn = data.goTo("emails").extractInteger("by_email") == 1;
            result.email = email;

            DeliveryInfoResponse.DeliveryInfoEmail email2 = new DeliveryInfoResponse.DeliveryInfoEmail();
            // Both second-email fields share one try. If by_email2 is missing, email2.email stays
            // set but isTurnedOn keeps its default.
            try {
                email2.email = data.goTo("emails").extractString("email2");
                email2.isTurnedOn = data.goTo("emails").extractInteger("by_email2") == 1;

            } catch (Exception e) {

            }

            // In the ok branch additionalEmail is always set, even when nothing was read into it.
            result.additionalEmail = email2;

            // Copy items are the "copy" entries under "copies"; unlike the email fields, a failure
            // here is not caught.
            result.copies = data.extractFilteredList(DeliveryInfoCopyResponseExtractor.instance(), "copies", "copy");

            try {
                // When the flag cannot be read, sendIncompleteResult keeps its default.
                result.sendIncompleteResult = data.extractBoolean("sendIncompleteResult");
            } catch (InputDataException e) {

            }
        }

        return result;
    }
}
