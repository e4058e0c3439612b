package com.zenvonor.accpac.example;

import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.NumberValue;
import com.crystaldecisions.reports.common.value.StringValue;
import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionArgumentDefinition;
import com.crystaldecisions.reports.formulas.FormulaFunctionLibrary;
import com.crystaldecisions.reports.formulas.FormulaValueReference;
import com.zenvonor.accpac.sm.crystal.ufl.capw;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * Does the Crystal engine's part with the {@code capw} formula function library: loads it, finds
 * each function by identifier, checks the arguments against its definitions, evaluates and prints.
 * <p>
 * Arguments (all optional): a date as yyyymmdd, a time as hhmmss, a code with leading zeros.
 */
public final class CapwExample {

    private static final Map<String, FormulaFunction> functions = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        FormulaFunctionLibrary library = new capw();
        for (int i = 0; i < library.size(); i++) {
            functions.put(library.getFunction(i).getIdentifier(), library.getFunction(i));
        }
        System.out.println("capw offers " + functions.keySet());

        long date = Long.parseLong(args.length > 0 ? args[0] : "20240229");
        long time = Long.parseLong(args.length > 1 ? args[1] : "134501");
        String code = args.length > 2 ? args[2] : "INV000120";
        call("pwformatdate", NumberValue.fromLong(date));
        call("pwformattime", NumberValue.fromLong(time));
        call("removeleadzero", StringValue.fromString(code));
        call("lookupstring", StringValue.fromString("B"), StringValue.fromString("A,B,C"),
            StringValue.fromString("Active,Blocked,Closed"));
        call("istrue", StringValue.fromString("T"));
        call("printnonnull", StringValue.fromString("   "));
        call("pwformatstring", StringValue.fromString(""), StringValue.fromString("1"),
            NumberValue.fromLong(9), StringValue.fromString(""));
        call("spellmoney", StringValue.fromString("ENG"), StringValue.fromString("1234.50"),
            StringValue.fromString("USD"), StringValue.fromString(""));
        call("licensestatus", StringValue.fromString("AR"), StringValue.fromString("65A"));
        call("smgetseries");
        call("optionnationalaccounts");
        call("optionoptionalfields");
    }

    /** Evaluates a function as the engine does: arguments of the declared types, by reference. */
    private static void call(String identifier, FormulaValue... values) throws Exception {
        FormulaFunction function = functions.get(identifier);
        FormulaFunctionArgumentDefinition[] definitions = function.getArguments();
        if (definitions.length != values.length) {
            throw new IllegalArgumentException(identifier + " takes " + definitions.length + " arguments");
        }
        FormulaValueReference[] arguments = new FormulaValueReference[values.length];
        for (int i = 0; i < values.length; i++) {
            FormulaValue value = values[i];
            if (value.getFormulaValueType() != definitions[i].getType()) {
                throw new IllegalArgumentException(identifier + " argument " + i + " must be " + definitions[i].getType());
            }
            arguments[i] = () -> value;
        }
        function.validateArgumentValues(arguments);
        FormulaValue result = function.evaluate(arguments);
        StringJoiner shown = new StringJoiner(", ", identifier + "(", ")");
        for (FormulaValue value : values) {
            shown.add(show(value));
        }
        System.out.println(shown + " = " + (result == null ? "null" : show(result) + " (" + result.getFormulaValueType() + ")"));
    }

    private static String show(FormulaValue value) {
        return value instanceof StringValue ? '"' + value.toString() + '"' : value.toString();
    }
}
