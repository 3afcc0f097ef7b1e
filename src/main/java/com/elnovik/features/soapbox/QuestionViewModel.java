package com.elnovik.features.soapbox;

/**
 * View model of a question entry (type 2).
 */
public class QuestionViewModel extends SoapboxViewModel<SoapboxQuestion> {

    public QuestionViewModel(SoapboxQuestion entry) {
        super(entry);
    }
}
