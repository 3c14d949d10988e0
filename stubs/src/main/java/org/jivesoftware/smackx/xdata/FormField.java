/*
 * Stand-in for aSmack's FormField: one field of a data form, its variable, type and values.
 */
package org.jivesoftware.smackx.xdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormField {

    public static final String TYPE_HIDDEN = "hidden";

    private final String variable;
    private final String type;
    final List<String> values = new ArrayList<String>();

    public FormField(String variable, String type) {
        this.variable = variable;
        this.type = type;
    }

    public String getVariable() {
        return variable;
    }

    public String getType() {
        return type;
    }

    public List<String> getValues() {
        return Collections.unmodifiableList(values);
    }

    public void addValue(String value) {
        values.add(value);
    }
}
