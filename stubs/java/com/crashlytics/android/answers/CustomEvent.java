/*
 * Stand-in for Answers' CustomEvent, which no registry serves: a named event for the log.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName + " " + super.toString();
    }
}
