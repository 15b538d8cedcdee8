/*
 * Reply for one step of an order vote. It carries the question text, title, id and number, plus an
 * Answer that gives the input type and its variants. Alongside these come an optional error
 * string, a coupon and a list of discounts. AnswerType.getType maps the server's type text onto an
 * enum constant.
 */
package ru.belsania.plus.domain.response;

import java.util.List;

import ru.belsania.plus.domain.Coupon;

public class VoteOrderResponse extends BaseResponse {

    public String type;

    public static class Answer {
        public AnswerType type;
        public List<AnswerVariant> variants;
    }

    public static class AnswerVariant {
        public boolean attach;
        public String text;
    }

    public static class Discount {
        public int id;
        public String title;
    }

    public enum AnswerType {
            SELECT("select"),
            TEXT("text");

        public String serverRepresentation;

        AnswerType(String serverRepresentation) {
            this.serverRepresentation = serverRepresentation;
        }

        /**
         * The match is exact and case-sensitive: "select" gives SELECT, but "Select", any unknown
         * text or null gives null, which callers must handle.
         */
        public static AnswerType getType(String value) {
            for (AnswerType type: AnswerType.values()) {
                if (type.serverRepresentation.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    public String question;
    public Answer answer;
    public int questionId;
    public int questionNum;
    public String errorString;
    public Coupon coupon;
    public List<Discount> discounts;
    public String questionTitle;
}
