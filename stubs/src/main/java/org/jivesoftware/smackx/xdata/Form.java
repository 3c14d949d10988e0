/*
 * Stand-in for aSmack's Form (a data form, jabber:x:data): its type and fields, the answer form
 * made from it, and its XML (what Smack's getDataFormToSend().toXML() writes). MultiUserChat
 * builds the forms it receives from their fields.
 */
package org.jivesoftware.smackx.xdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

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

    /** A "submit" form with the fields of this one, without their values except hidden fields'. */
    public Form createAnswerForm() {
        // Any form type is accepted and fields with no variable are copied, whereas Smack's
        // createAnswerForm throws IllegalStateException unless the type is form and skips such
        // fields.
        Form answer = new Form("submit");
        answer.source = this;
        for (FormField f : fields) {
            FormField copy = new FormField(f.getVariable(), f.getType());
            if (FormField.TYPE_HIDDEN.equals(f.getType())) {
                copy.values.addAll(f.values);
            }
            answer.fields.add(copy);
        }
        return answer;
    }

    /** &lt;x xmlns='jabber:x:data' type='...'&gt; with a field element per field and its values. */
    public CharSequence toXML() {
        // Fields without values are still written, as empty field elements, whereas Smack's
        // getDataFormToSend leaves them out of a submit form.
        StringBuilder xml = new StringBuilder("<x xmlns='jabber:x:data' type='").append(type).append("'>");
        for (FormField f : fields) {
            xml.append("<field");
            if (f.getVariable() != null) {
                xml.append(" var='").append(StringUtils.escapeForXML(f.getVariable())).append('\'');
            }
            if (f.getType() != null) {
                xml.append(" type='").append(StringUtils.escapeForXML(f.getType())).append('\'');
            }
            xml.append('>');
            for (String value : f.values) {
                xml.append("<value>").append(StringUtils.escapeForXML(value)).append("</value>");
            }
            xml.append("</field>");
        }
        return xml.append("</x>");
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
