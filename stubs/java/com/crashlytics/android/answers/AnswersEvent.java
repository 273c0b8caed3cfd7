/*
 * Stand-in for Answers' AnswersEvent, which no registry serves: the custom attributes of an
 * event, kept for the log. The (String, Number) form is called by Branch's answers-shim.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent> {

    final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
