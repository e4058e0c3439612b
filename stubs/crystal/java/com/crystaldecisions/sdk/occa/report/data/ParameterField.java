// Stand-in for the Crystal Reports SDK class ParameterField: a parameter of a report, its value
// type and its default value.
package com.crystaldecisions.sdk.occa.report.data;

public class ParameterField implements IParameterField {

    private final String name;
    private final FieldValueType type;
    private final Values values;

    /** @param defaultValue the default value, or null for none. */
    public ParameterField(String name, FieldValueType type, String defaultValue) {
        this.name = name;
        this.type = type;
        if (defaultValue == null) {
            values = null;
        } else {
            values = new Values();
            values.add(new IValue() {
                @Override
                public String toString() {
                    return defaultValue;
                }
            });
        }
    }

    public String getName() {
        return name;
    }

    public Values getValues() {
        return values;
    }

    public FieldValueType getType() {
        return type;
    }
}
