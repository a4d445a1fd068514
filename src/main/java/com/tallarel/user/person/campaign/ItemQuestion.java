/*
 * Holds one question, its answer and an id as Strings, each null until set; QuestionListAdapter
 * shows the question and answer in a list row.
 */
package com.tallarel.user.person.campaign;

/**
 * 常见问题
 */
public class ItemQuestion {

    private String mQuestionId;
    private String mQuestion;
    private String mAnswer;

    public void setQuestionId(String questionId) {
        this.mQuestionId = questionId;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        this.mQuestion = question;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        this.mAnswer = answer;
    }
}
