/*
 * Names the SQLite table that stores info rows and the summary view that aggregates them, so
 * DbManager's DDL and queries share one spelling for each column.
 */
package com.sysabex.idpool.android.sdk.core.db;

import android.provider.BaseColumns;

public class DbContract {

    public static class InfoEntry implements BaseColumns {

        public static final String COLUMN_NAME_INFO_CODE = "INFO_CODE";
        public static final String COLUMN_NAME_INFO_CREATE_DATE = "INFO_CREATE_DATE";
        public static final String COLUMN_NAME_INFO_TYPE = "INFO_TYPE";
        public static final String COLUMN_NAME_INFO = "INFO";
        public static final String COLUMN_NAME_INFO_STATUS = "INFO_STATUS";
        public static final String TABLE_NAME = "INFO";

    }

    public static class InfoSummary implements BaseColumns {

        /**
         * Must equal the table's INFO_TYPE column, since the view selects and groups by that
         * column and DbManager reads it back under this name.
         */
        public static final String COLUMN_NAME_INFO_TYPE = "INFO_TYPE";
        public static final String COLUMN_NAME_INFO_COUNT = "INFO_COUNT";
        public static final String COLUMN_NAME_MIN_CREATE_DATE = "MIN_CREATE_DATE";
        public static final String COLUMN_NAME_MAX_CREATE_DATE = "MAX_CREATE_DATE";
        public static final String VIEW_NAME = "INFO_SUMMARY";

    }

}
