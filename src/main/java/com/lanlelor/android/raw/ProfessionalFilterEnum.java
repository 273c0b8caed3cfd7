package com.lanlelor.android.raw;

/**
 * The request lists of the professional dashboard: the four filters of its filter popup, plus
 * the list modes DashboardActivity passes to ProfDashboardRecyclerViewAdapter.
 */
public enum ProfessionalFilterEnum {
    ALL,
    PENDING,
    CLOSED,
    REJECTED,
    PROF_NOTIFICATIONS,
    PREVIOUS_CLOSED
}
