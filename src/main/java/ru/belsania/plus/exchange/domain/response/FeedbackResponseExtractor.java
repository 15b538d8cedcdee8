/*
 * Turns a feedback reply into a FeedbackResponse holding the ticket id read from its "data" node.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.FeedbackResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class FeedbackResponseExtractor implements Extractor<FeedbackResponse> {
    private static FeedbackResponseExtractor Instance;

    private FeedbackResponseExtractor() {

    }

    public static Extractor<FeedbackResponse> instance() {
        // Creates a new stateless extractor on each call, replacing the stored one.
        Instance = new FeedbackResponseExtractor();
        return Instance;
    }


    @Override
    public FeedbackResponse extract(InputData data, String key) throws InputDataException {
        FeedbackResponse feedbackResponse = new FeedbackResponse();
        // An InputDataException from this read propagates, so no partial response is returned.
        feedbackResponse.ticketId = data.goTo("data").extractInteger("ticket_id");
        return feedbackResponse;
    }
}
