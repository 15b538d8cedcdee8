/*
 * Maps one question_block element to a Question with its id, question text and answer. All three
 * fields are read directly, so an InputDataException on any of them aborts this question.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Question;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class QuestionResponseExtractor implements Extractor<Question> {
    private static QuestionResponseExtractor Instance;

    private QuestionResponseExtractor() {
    }

    public static Extractor<Question> instance() {
        if (Instance == null) {
            Instance = new QuestionResponseExtractor();
        }
        return Instance;
    }

    @Override
    public Question extract(InputData data, String field) throws InputDataException {
        Question question = new Question();
        question.setId(data.extractInteger("id"));
        question.setQuestion(data.extractString("question"));
        question.setAnswer(data.extractString("answer"));
        return question;
    }
}
