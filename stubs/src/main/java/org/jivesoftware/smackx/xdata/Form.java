/*
 * Stand-in for aSmack's Form (a data form): its type and fields, and the answer form made from
 * it. Sending and reading forms on the wire is issue B7's.
 */
package org.jivesoftware.smackx.xdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Form {

    private final String type;
    private final List<FormField> fields = new ArrayList<FormField>();
    private Form source;

    public Form(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<FormField> getFields() {
        return fields;
    }

    /** A "submit" form with the fields of this one, without their values. */
    public Form createAnswerForm() {
        Form answer = new Form("submit");
        answer.source = this;
        for (FormField f : fields) {
            answer.fields.add(new FormField(f.getVariable(), f.getType()));
        }
        return answer;
    }

    /** The field's values become those of the form this answer was made from. */
    public void setDefaultAnswer(String variable) {
        field(variable).values.addAll(source.field(variable).values);
    }

    public void setAnswer(String variable, String value) {
        setAnswer(variable, Arrays.asList(value));
    }

    public void setAnswer(String variable, boolean value) {
        setAnswer(variable, value ? "1" : "0");
    }

    public void setAnswer(String variable, List<String> values) {
        FormField f = field(variable);
        f.values.clear();
        f.values.addAll(values);
    }

    private FormField field(String variable) {
        for (FormField f : fields) {
            if (variable.equals(f.getVariable())) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field not found for the specified variable name.");
    }
}
