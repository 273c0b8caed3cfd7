package com.lanlelor.android.raw;

/**
 * Which list DashboardActivity shows. It travels as the Serializable extra
 * Constants.DASHBOARD_TYPE; NORMAL_USER is the default.
 */
public enum DashboardType {
    NORMAL_USER,
    PROFESSIONAL_INBOX,
    OLD_CLOSED_REQUESTS
}
