/*
 * Collects the reasons given for one group. reasons starts as an empty list, so addReason works on
 * a new object; setReasons swaps in the list read from the database. Reasons keep their report
 * order.
 */
package br.com.bralerel.groups_for_whatsapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports of one group, stored under Reported Groups/<key>: each report appends its reason.
 */
public class ReportedGroup {

    private String groupKey;
    private List<String> reasons = new ArrayList<>();

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public List<String> getReasons() {
        return reasons;
    }

    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
    }

    public void addReason(String reason) {
        reasons.add(reason);
    }
}
