package ru.belsania.plus.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Persisted FAQ entry keyed by mId in column "id". The id comes from the server and is not
 * generated. The answer is HTML text.
 */
@DatabaseTable()
public class Question {

    @DatabaseField(columnName = "id", id = true)
    private int mId;

    @DatabaseField(canBeNull = true)
    private String mQuestion;

    @DatabaseField(canBeNull = true)
    private String mAnswer;

    public void setId(int id) {
        mId = id;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        mQuestion = question;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
    }
}
