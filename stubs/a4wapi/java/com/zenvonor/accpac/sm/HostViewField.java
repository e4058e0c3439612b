/*
 * Stand-in for the ERP host's field descriptors of a view (ViewField has no natives of its own: it
 * reaches the host through View's natives, see HostView): a field of the seed's view catalogue,
 * its presentation list, and its value as A4W bytes (the view's record) and as an SQL value (the
 * column of the same name in the view's table).
 */
package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class HostViewField {

    private static final int CHAR = 1, DATE = 3, TIME = 4, REAL = 5, DECIMAL = 6, INT = 7, LONG = 8, BOOL = 9;
    private static final int REQUIRED = 128;
    /** The Java class of the SQL value of each A4W type. */
    private static final Class<?>[] SQL_CLASS = { null, String.class, byte[].class, LocalDate.class,
        LocalTime.class, Double.class, BigDecimal.class, Integer.class, Integer.class, Integer.class };

    final int index;
    final int id;
    final String name;
    final A4wapiType type;
    final String description;
    final int attributes;
    final String mask;
    /** The presentation list: value and text of each item. */
    final List<String[]> list = new ArrayList<>();

    private HostViewField(String viewID, Object[] row) {
        index = (Integer) row[0];
        id = (Integer) row[1];
        name = (String) row[2];
        type = new A4wapiType((Integer) row[3], (Integer) row[4], (Integer) row[5]);
        description = (String) row[6];
        attributes = (Integer) row[7];
        mask = (String) row[8];
        for (Object[] item : HostSite.query("SELECT VAL, TEXT FROM VIEWLISTS WHERE VIEWID = ? AND FIELDID = ? ORDER BY SEQ",
                viewID, id))
            list.add(new String[] { (String) item[0], (String) item[1] });
    }

    /** @return the fields of the view in the catalogue, in index order. */
    static List<HostViewField> of(String viewID) {
        List<HostViewField> fields = new ArrayList<>();
        for (Object[] row : HostSite.query("SELECT FIELDINDEX, FIELDID, NAME, TYPE, SIZE, DECIMALS, DESCRIPTION, ATTRIBUTES, MASK"
                + " FROM VIEWFIELDS WHERE VIEWID = ? ORDER BY FIELDINDEX", viewID))
            fields.add(new HostViewField(viewID, row));
        return fields;
    }

    boolean isRequired() {
        return (attributes & REQUIRED) != 0;
    }

    /** @return whether the field takes the value: with a presentation list, only one of its list's values (the SQL value's text). */
    boolean accepts(byte[] value, StringDecoder decoder) {
        String text = String.valueOf(toSql(value, decoder)).trim();
        return list.isEmpty() || list.stream().anyMatch(item -> item[0].equals(text));
    }

    /** @return 'L' for a presentation list, 'M' for a mask, ' ' for none. */
    int presentationType() {
        return !list.isEmpty() ? 'L' : mask != null ? 'M' : ' ';
    }

    PresentationItem[] presentationList(StringEncoder encoder) {
        PresentationItem[] items = new PresentationItem[list.size()];
        for (int i = 0; i < items.length; i++) {
            String value = list.get(i)[0];
            byte[] text = encoder.toA4wFormat(list.get(i)[1]);
            switch (type.getType()) {
                case CHAR -> items[i] = new PresentationItem(value.charAt(0), text);
                case BOOL -> items[i] = new PresentationItem(A4wapi.booleanOfString(value), text);
                default -> items[i] = new PresentationItem(Short.parseShort(value), text);
            }
        }
        return items;
    }

    /** @return the SQL value of the field's A4W bytes. */
    Object toSql(byte[] value, StringDecoder decoder) {
        Object o = A4wapi.fromA4wType(value, 0, type, decoder);
        return switch (type.getType()) {
            case DATE -> o == null ? null : new java.sql.Date(((Date) o).getTime()).toLocalDate();
            case TIME -> new Timestamp(((Date) o).getTime()).toLocalDateTime().toLocalTime();
            case INT -> ((Short) o).intValue();
            case BOOL -> (Boolean) o ? 1 : 0;
            default -> o;
        };
    }

    /** @return the A4W bytes of the field's SQL value; a null value gives a blank field. */
    byte[] fromSql(Object o, StringEncoder encoder) {
        Object value = switch (type.getType()) {
            case CHAR -> o == null ? "" : o;
            case DATE -> o == null ? null : java.sql.Date.valueOf((LocalDate) o);
            case TIME -> Timestamp.valueOf(LocalDate.of(1999, 12, 31).atTime(o == null ? LocalTime.MIDNIGHT : (LocalTime) o));
            case DECIMAL -> (o == null ? BigDecimal.ZERO : (BigDecimal) o).setScale(type.getPrecision()).toPlainString();
            case REAL -> o == null ? 0.0 : (Double) o;
            case INT -> (short) (o == null ? 0 : (Integer) o);
            case LONG -> o == null ? 0 : (Integer) o;
            case BOOL -> o != null && (Integer) o != 0;
            default -> o == null ? new byte[type.getSize()] : o;
        };
        byte[] b = new byte[type.getSize()];
        A4wapi.toA4wType(value, b, 0, type, encoder);
        return b;
    }

    /** @return the SQL type of the field's column. */
    String sqlType() {
        return switch (type.getType()) {
            case CHAR -> "VARCHAR(" + type.getSize() + ")";
            case DATE -> "DATE";
            case TIME -> "TIME(2)";
            case REAL -> "DOUBLE";
            case DECIMAL -> "DECIMAL(19, " + type.getPrecision() + ")";
            case INT, BOOL -> "SMALLINT";
            case LONG -> "INT";
            default -> "VARBINARY(" + type.getSize() + ")";
        };
    }

    Class<?> sqlClass() {
        return SQL_CLASS[type.getType()];
    }
}
