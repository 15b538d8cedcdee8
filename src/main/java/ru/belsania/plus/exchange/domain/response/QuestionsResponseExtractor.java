/*
 * Collects every question_block element under the data node into a list of questions. Each element
 * is converted by the shared QuestionResponseExtractor singleton.
 */
package ru.belsania.plus.exchange.domain.response;

import java.util.List;

import ru.belsania.plus.domain.Question;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class QuestionsResponseExtractor implements Extractor<List<Question>> {
    private static QuestionsResponseExtractor Instance;

    private QuestionsResponseExtractor() {
    }

    public static Extractor<List<Question>> instance() {
        if (Instance == null) {
            Instance = new QuestionsResponseExtractor();
        }
        return Instance;
    }

    @Override
    public List<Question> extract(InputData data, String field) throws InputDataException {
        Extractor<Question> responseExtractor = QuestionResponseExtractor.instance();
        return data.extractFilteredList(responseExtractor, "data", "question_block");
    }
}
