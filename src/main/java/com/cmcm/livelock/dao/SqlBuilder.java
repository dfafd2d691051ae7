/*
 * Assembles SQL fragments as text in one StringBuilder per instance, using chainable methods
 * alongside static helpers that render single conditions and sort terms. whereSections and
 * orderBySections first empty the buffer, so they must come before add, limit, offset or
 * appendWhereSection in a chain. build returns the accumulated text without clearing it.
 */
package com.cmcm.livelock.dao;

public class SqlBuilder {

    StringBuilder stringBuilder = new StringBuilder();

    private SqlBuilder() {

    }

    public static SqlBuilder newInstance() {
        return new SqlBuilder();
    }

    public SqlBuilder add(String sql) {
        stringBuilder.append(sql);
        return this;
    }

    private String and() {
        return " and ";
    }

    private String split() {
        return ",";
    }

    public SqlBuilder limit(int limit) {
        stringBuilder.append(" LIMIT ").append(limit);
        return this;
    }

    public SqlBuilder offset(int offset) {
        stringBuilder.append(" OFFSET ").append(offset);
        return this;
    }

    public static String asDESC(String column) {
        return column + " DESC ";
    }

    public static String asASC(String column) {
        return column + " ASC ";
    }

    public static String same(String name, Object value) {
        if (value instanceof String) {
            // Doubling single quotes keeps the literal intact, so same("title", "it's") gives
            // title= 'it''s'. Non-strings are appended as their string form, so null gives "name =
            // null".
            return name + "= '" + ((String) value).replace("'", "''") + "'";
        } else {
            return name + " = " + value;
        }
    }

    public static String notSame(String name, Object value) {
        if (value instanceof String) {
            return name + " != '" + ((String) value).replace("'", "''") + "'";
        } else {
            return name + " != " + value;
        }
    }

    public static String isEmpty(String name) {
        // Matches NULL as well as text that is blank after trimming.
        return "(trim(" + name + ") = '' or " + name + " is NULL)";
    }

    public static String notEmpty(String name) {
        return "(trim(" + name + ") != '' and " + name + " is NOT NULL)";
    }

    public SqlBuilder whereSections(String... sections) {
        clearSql();
        if (sections == null || sections.length == 0)
            return this;
        // Joins with " and ", so sections "a = 1" and "b = 2" give "a = 1 and b = 2". No WHERE
        // keyword is added.
        appendSections(stringBuilder, and(), sections);
        return this;
    }

    public SqlBuilder orderBySections(String... sections) {
        clearSql();
        if (sections == null || sections.length == 0)
            return this;
        // Joins sort terms with commas, so asDESC("id") and asASC("name") give "id DESC ,name ASC
        // ".
        appendSections(stringBuilder, split(), sections);
        return this;
    }

    private void appendSections(StringBuilder builder, String splitFlag, String... sections) {
        for (int i = 0; i < sections.length; i++) {
            builder.append(sections[i]);
            // The separator goes only between items, never after the last one.
            if (i != sections.length - 1)
                builder.append(splitFlag);
        }
    }

    private void clearSql() {
        if (stringBuilder.length() > 0)
            stringBuilder.delete(0, stringBuilder.length());
    }

    public SqlBuilder appendWhereSection(String section) {
        // Always prefixes " and ", so this belongs after whereSections has put at least one
        // section in the buffer. On an empty buffer it would leave the text starting with and.
        stringBuilder.append(and()).append(section);
        return this;
    }

    public String build() {
        return stringBuilder.toString();
    }

}
