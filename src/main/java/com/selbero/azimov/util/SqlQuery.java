package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A class for building and querying SQL
 */
public class SqlQuery {

    private StringBuilder sql;
    private ArrayList<String> args;

    /**
     * Creates a new empty query
     */
    public SqlQuery() {
        this("");
    }

    /**
     * Creates a new empty query with an initial sql string
     * 
     * @param s - the sql string
     */
    public SqlQuery(String s) {
        this.sql = new StringBuilder(s);
        this.args = new ArrayList<String>();
    }

    /**
     * Returns the SQL string
     */
    public String getSql() {
        return sql.toString();
    }

    /**
     * Adds a value to the SQL
     */
    public SqlQuery appendSql(String s) {
        // Each fragment gets a trailing space so consecutive fragments never run together.
        // appendSql("SELECT *") then appendSql("FROM t") gives "SELECT * FROM t ".
        sql.append(s).append(" ");
        return this;
    }

    /**
     * Appends a formated value to the SQL statement
     */
    public void appendFormat(String string, Object... objects) {
        // Values are formatted into the SQL text itself, using Locale.US, and are not
        // bound as args.
        appendSql(String.format(Locale.US, string, objects));
    }

    /**
     * Adds a new sql arg
     */
    public void addArg(String object) {
        // Args bind to ? placeholders in the order they were added.
        this.args.add(object);
    }

    @Override
    public String toString() {
        return "SQL: " + getSql() + "\n" + "Args: " + Arrays.toString(getArgs());
    }

    /**
     * Returns the SQL args
     */
    public String[] getArgs() {
        // This returns a new array on each call, so changing it does not change this query.
        return args.toArray(new String[args.size()]);
    }

    /**
     * A builder for query
     */
    public static class Builder {

        private String table = "";
        private boolean distinct = false;
        private String[] columns = null;
        private StringBuilder where = null;
        private ArrayList<String> args = new ArrayList<String>();
        private String limit = null;
        private String groupBy = null;
        private String having = null;
        private String orderBy = null;

        /**
         * Determines whether distinct rows should be retrieved. The default is
         * false unless explicitly set to true using this method.
         */
        public Builder setDistinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        /**
         * Sets the SQL table
         */
        public Builder setTable(String table) {
            this.table = table;
            return this;
        }

        /**
         * Appends a valid SQL where clause to the query
         */
        public Builder appendWhere(CharSequence where) {
            if (this.where == null) {
                this.where = new StringBuilder(where.length());
            }
            // Successive calls are concatenated with no separator, so the caller must supply any
            // AND, OR and spacing.
            this.where.append(where);
            return this;
        }

        /**
         * Appends a valid SQL where clause to the query
         */
        public Builder appendWhereArgs(CharSequence where, Object... args) {
            appendWhere(where);
            if (args != null && args.length > 0) {
                for (Object object : args) {
                    // String.valueOf turns a null arg into the text "null".
                    this.args.add(String.valueOf(object));
                }
            }
            return this;
        }

        /**
         * Sets the columne names to query
         */
        public Builder setColumns(String[] columns) {
            this.columns = columns;
            return this;
        }

        /**
         * Sets the LIMIT clause
         */
        public Builder setLimit(int limit) {
            this.limit = String.valueOf(limit);
            return this;
        }

        /**
         * Sets an OrderBy clause
         */
        public Builder setOrderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        /**
         * Builds the query
         */
        public SqlQuery build() {
            // A HAVING clause is only allowed together with a GROUP BY clause
            if (TextUtils.isEmpty(groupBy)) {
                if (!TextUtils.isEmpty(having)) {
                    throw new IllegalArgumentException(
                            "HAVING clause without a GROUP BY");
                }
            }

            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");

            if (distinct) {
                sb.append("DISTINCT ");
            }

            // A null or empty column array selects every column with *.
            boolean queryAllColumns = columns == null || columns.length == 0;
            // test for columns params
            if (!queryAllColumns) {
                appendColumns(sb, columns);
            } else {
                sb.append("* ");
            }

            sb.append("FROM ");
            sb.append(table);
            if (where != null) {
                // An empty where string is dropped together with its WHERE keyword.
                appendClause(sb, " WHERE ", where.toString());
            }

            appendClause(sb, " GROUP BY ", groupBy);
            appendClause(sb, " HAVING ", having);

            appendClause(sb, " ORDER BY ", orderBy);
            appendClause(sb, " LIMIT ", limit);
            // The builder's args list is handed over, not copied, so args added to this builder
            // after build also appear in the built query. For table t, columns {a, b}, where "x=?"
            // with arg 5 and limit 10, this gives "SELECT a, b FROM t WHERE x=? LIMIT 10" with
            // args ["5"].
            return new SqlQuery(sb, args);
           
        }
        
        private void appendClause(StringBuilder sb, String string, String clause) {
            // A null or empty clause adds nothing, not even its keyword.
            if (!TextUtils.isEmpty(clause)) {                
                sb.append(string);
                sb.append(clause);
            }
        }

        private void appendColumns(StringBuilder sb, String[] columns) {
            int n = columns.length;
            int start = sb.length();

            for (int i = 0; i < n; i++) {
                String column = columns[i];

                // Null or empty column names are skipped.
                if (!TextUtils.isEmpty(column)) {

                    if (sb.length() > start) {
                        sb.append(", ");
                    }
                    sb.append(column);
                }
            }
            sb.append(" ");

        }

    }

    private SqlQuery(StringBuilder sql, ArrayList<String> args) {
        this.sql = sql;
        this.args = args;
    }

}
