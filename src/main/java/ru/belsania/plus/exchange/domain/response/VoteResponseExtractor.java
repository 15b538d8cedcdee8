/*
 * Parses a vote order response into a VoteOrderResponse. When status is "ok", ignoring case, the
 * type under "data" decides which fields are filled: a question with its answer form, a discount
 * list, or a finishing coupon. Any other type leaves only status and type set. Any other status
 * makes it try to read the error text under data/errors/error, and errorString stays null if that
 * fails. The two inner extractors each parse a single list item.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Coupon;
import ru.belsania.plus.domain.response.VoteOrderResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class VoteResponseExtractor implements Extractor<VoteOrderResponse> {

    private static VoteResponseExtractor Instance;

    private VoteResponseExtractor() {
    }

    public static Extractor<VoteOrderResponse> instance() {
        if (Instance == null) {
            Instance = new VoteResponseExtractor();
        }
        return Instance;
    }

    @Override
    public VoteOrderResponse extract(InputData inputData, String s) throws InputDataException {
        VoteOrderResponse result = new VoteOrderResponse();
        result.status = inputData.extractString("status");
        // A missing status makes extractString throw, so the whole call fails instead of returning
        // a result.
        if (result.status.equalsIgnoreCase("ok")) {
            final InputData data = inputData.goTo("data");
            result.type = data.extractString("type");
            // Type names are compared case-sensitively, unlike status.
            if (result.type.equals("question_answer")) {
                result.questionId = data.extractInteger("id_question");
                result.questionNum = data.extractInteger("question_num");
                result.questionTitle = data.extractString("question_title");
                result.question = data.extractString("question");
                InputData inData = data.goTo("answer");
                VoteOrderResponse.Answer answer = new VoteOrderResponse.Answer();
                answer.type = VoteOrderResponse.AnswerType.getType(inData.extractString("type"));
                // Variants are optional: if the list cannot be parsed, the answer keeps its type
                // and its variants stay unset.
                try {

                    answer.variants = inData.extractFilteredList(new AnswerVariantExtractor(), "answer", "ans");
                } catch (InputDataException ex) {
                }
                result.answer = answer;
            } else if (result.type.equals("select_discount")) {
                result.discounts = data.extractFilteredList(new DiscountExtractor(), "discounts", "discount");
            } else if (result.type.equals("finish_answer")) {
                InputData inData = data.goTo("coupon");
                Coupon coupon = new Coupon();
                coupon.name = inData.extractString("discount_name");
                coupon.promoCode = inData.extractString("promo_code");
                result.coupon = coupon;
            }
        } else {
            try {
                // With MainXmlInputData, goTo returns the same node when a level is missing, so
                // the failure shows up at the final extractString. It is swallowed there, leaving
                // errorString null.
                result.errorString = inputData.goTo("data").goTo("errors").goTo("error").extractString(null);
            } catch (InputDataException ex) {
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Reads one "ans" element: attach is true only for exactly "1", and the text is the element's
     * own text. A missing "attach" throws and aborts the list.
     */
    public class AnswerVariantExtractor implements Extractor<VoteOrderResponse.AnswerVariant> {
        @Override
        public VoteOrderResponse.AnswerVariant extract(InputData data, String s) throws InputDataException {
            VoteOrderResponse.AnswerVariant result = new VoteOrderResponse.AnswerVariant();
            result.attach = data.extractString("attach").equals("1");
            result.text = data.extractString(null);
            return result;
        }
    }

    /**
     * Reads one "discount" element: the id from "id" (child or attribute) and the title from the
     * element's own text.
     */
    public class DiscountExtractor implements Extractor<VoteOrderResponse.Discount> {
        @Override
        public VoteOrderResponse.Discount extract(InputData data, String s) throws InputDataException {
            VoteOrderResponse.Discount result = new VoteOrderResponse.Discount();
            result.id = data.extractInteger("id");
            result.title = data.extractString(null);
            return result;
        }
    }

}
