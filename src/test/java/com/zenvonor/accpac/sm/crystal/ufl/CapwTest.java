package com.zenvonor.accpac.sm.crystal.ufl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.crystaldecisions.reports.common.value.BooleanValue;
import com.crystaldecisions.reports.common.value.DateValue;
import com.crystaldecisions.reports.common.value.FormulaValue;
import com.crystaldecisions.reports.common.value.NumberValue;
import com.crystaldecisions.reports.common.value.StringValue;
import com.crystaldecisions.reports.common.value.TimeValue;
import com.crystaldecisions.reports.formulas.FormulaFunction;
import com.crystaldecisions.reports.formulas.FormulaFunctionArgumentDefinition;
import com.crystaldecisions.reports.formulas.FormulaFunctionLibrary;
import com.crystaldecisions.reports.formulas.FormulaValueReference;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The Crystal engine's use of the capw library: functions found by identifier and evaluated. */
class CapwTest {

    /**
     * Keyed by identifier, so two functions with one identifier would leave a single entry; the
     * size and key checks below together show all twelve are distinct.
     */
    private static final Map<String, FormulaFunction> functions = new HashMap<>();
    static {
        FormulaFunctionLibrary library = new capw();
        for (int i = 0; i < library.size(); i++) {
            functions.put(library.getFunction(i).getIdentifier(), library.getFunction(i));
        }
    }

    /** Calls a function as the engine does, after checking the values against its arguments. */
    private static FormulaValue call(String identifier, Object... args) throws Exception {
        // An identifier the library lacks gives null here and a NullPointerException on the next
        // line.
        FormulaFunction function = functions.get(identifier);
        FormulaFunctionArgumentDefinition[] definitions = function.getArguments();
        assertEquals(definitions.length, args.length, identifier + " arity");
        FormulaValueReference[] refs = new FormulaValueReference[args.length];
        for (int i = 0; i < args.length; i++) {
            // Only String and Integer arguments are handled; any other type fails the cast.
            FormulaValue value = args[i] instanceof String ? StringValue.fromString((String) args[i])
                : NumberValue.fromLong((Integer) args[i]);
            // The engine passes values of the declared types only, so a mismatch here is a wrong
            // argument definition.
            assertEquals(definitions[i].getType(), value.getFormulaValueType(), identifier + " argument " + i);
            refs[i] = () -> value;
        }
        // Validation runs before evaluation, in the engine's order.
        function.validateArgumentValues(refs);
        FormulaValue result = function.evaluate(refs);
        // A null result is allowed (pwformatdate of 0), so the return type is checked only on
        // values.
        if (result != null) {
            assertEquals(function.getReturnType(), result.getFormulaValueType(), identifier + " result");
        }
        return result;
    }

    private static StringValue s(String s) {
        return StringValue.fromString(s);
    }

    @Test
    void offersTwelveFunctionsByIdentifier() {
        assertEquals(12, new capw().size());
        assertEquals(Set.of("istrue", "lookupstring", "printnonnull", "removeleadzero", "pwformatdate",
            "pwformattime", "pwformatstring", "spellmoney", "optionnationalaccounts",
            "optionoptionalfields", "smgetseries", "licensestatus"), functions.keySet());
    }

    @Test
    void readsFlags() throws Exception {
        // Upper case and "t" count as true, but "yes" does not.
        for (String yes : new String[] {"true", "TRUE", "1", "t"}) {
            assertEquals(BooleanValue.fromBoolean(true), call("istrue", yes), yes);
        }
        for (String no : new String[] {"false", "0", "yes", ""}) {
            assertEquals(BooleanValue.fromBoolean(false), call("istrue", no), no);
        }
    }

    @Test
    void looksUpAndTidiesStrings() throws Exception {
        assertEquals(s("Blocked"), call("lookupstring", "B", "A,B,C", "Active,Blocked,Closed"));
        // An unknown key, or a key with no value at its position, gives an empty string.
        assertEquals(s(""), call("lookupstring", "Z", "A,B,C", "Active,Blocked,Closed"));
        assertEquals(s(""), call("lookupstring", "C", "A,B,C", "Active,Blocked"));
        // Only all blanks collapse to one blank; other text keeps its trailing blank.
        assertEquals(s(" "), call("printnonnull", "   "));
        assertEquals(s("x "), call("printnonnull", "x "));
        assertEquals(s("INV120"), call("removeleadzero", "INV000120"));
        assertEquals(s("7"), call("removeleadzero", "007"));
        assertEquals(s("ABC"), call("removeleadzero", "ABC"));
        assertEquals(s("1234.50"), call("spellmoney", "ENG", "1234.50", "USD", ""));
    }

    @Test
    void formatsDatesAndTimes() throws Exception {
        // The date comes as yyyymmdd, e.g. 20240229 is 2024-02-29.
        assertEquals(DateValue.fromYMD(2024, 2, 29), call("pwformatdate", 20240229));
        assertNull(call("pwformatdate", 0));
        // The time comes as hhmmss, e.g. 134501 is 13:45:01.
        assertEquals(TimeValue.fromHMSN(13, 45, 1, 0), call("pwformattime", 134501));
        assertEquals(TimeValue.fromHMSN(0, 0, 0, 0), call("pwformattime", 0));
    }

    @Test
    void formatsStringsByType() throws Exception {
        assertEquals(s("AR65A"), call("pwformatstring", "", "AR65A", 1, ""));
        assertEquals(s("Yes"), call("pwformatstring", "", "1", 9, ""));
        // For type 9, "0x10" reads as yes and text that is not a number as no.
        assertEquals(s("Yes"), call("pwformatstring", "", "0x10", 9, ""));
        assertEquals(s("No"), call("pwformatstring", "", "0", 9, ""));
        assertEquals(s("No"), call("pwformatstring", "", "maybe", 9, ""));
        RuntimeException e = assertThrows(RuntimeException.class, () -> call("pwformatstring", "", "x", 4, ""));
        assertEquals("Invalid type 4 for pwFormatString", e.getMessage());
    }
}
