package com.zenvonor.accpac.example;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.ProgramSet;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.accpac.sm.SharedDataSet;
import com.zenvonor.accpac.sm.View;
import com.zenvonor.accpac.sm.ViewField;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringJoiner;

/**
 * Signs on to the company SAMLTD as ADMIN, opens the customer view (AR0024), adds two customers,
 * lists the customers in the order of the primary key with the value of each field, and disposes
 * everything.
 * <p>
 * Arguments (all optional): the two customers to add, each as number=name[=credit limit].
 */
public final class LibraryExample {

    public static void main(String[] args) {
        String[] customers = args.length >= 2 ? args
            : new String[] { "2000=Northwind Traders=12500.50", "2100=Blue Heron Supply=8000" };
        Session session = new Session(new ProgramSet(), new SharedDataSet(), "ADMIN", "ADMIN", "SAMLTD", new Date());
        try {
            Program program = new Program(session, "AR", "AR0024", "65A");
            View view = program.openView("AR0024");
            for (String customer : customers) {
                String[] parts = customer.split("=", 3);
                view.recordClear();
                view.set("IDCUST", parts[0]);
                view.set("NAMECUST", parts.length > 1 ? parts[1] : "");
                view.set("IDGRP", "NEW");
                view.set("SWACTV", (short) 1);
                view.set("DATESTART", session.getSessionDate());
                view.set("AMTCRLIMT", new BigDecimal(parts.length > 2 ? parts[2] : "0"));
                view.insert();
                System.out.println("Added customer " + parts[0]);
            }

            System.out.println(view.getDescription() + " (" + view.getViewID() + ") by "
                + view.getKeys().get(0).getName() + ":");
            for (boolean found = view.goTop(); found; found = view.goNext()) {
                StringJoiner line = new StringJoiner(", ");
                for (ViewField field : view.getFields()) {
                    line.add(field.getName() + "=" + text(field));
                }
                System.out.println("  " + line);
            }
            view.dispose();
            program.dispose();
        } finally {
            session.dispose();
        }
    }

    /** @return the field's value as the user sees it: the text of its presentation list, dates and times formatted. */
    private static String text(ViewField field) {
        Object value = field.getValue();
        if (field.getPresentationList() != null) {
            return field.getPresentationList().getFieldString();
        }
        switch (field.getType()) {
            case Date:
                return value == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(value);
            case Time:
                return new SimpleDateFormat("HH:mm:ss").format(value);
            default:
                return String.valueOf(value);
        }
    }
}
