package com.valmeto.q2a.scs.Activities;

/**
 * The rounds of CreateQuestion over the survey's extras, stored under the user's uid.
 */
public class CreateQuestionSurvey extends CreateQuestion {

    public CreateQuestionSurvey() {
        super("NumPicker2Val_survey", "tag_survey");
    }
}
