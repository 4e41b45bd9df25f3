/*
 * Holds a user's uid and three lists of group keys, which callers grow with the add methods and
 * then write back whole. The lists start empty, so a new User can be written and extended at once;
 * Firebase's setters replace them when a stored user is read.
 */
package br.com.bralerel.groups_for_whatsapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A user stored under Users/<id>, with the keys of the groups they added, liked and reported.
 */
public class User {

    private String id;
    private List<String> myGroups = new ArrayList<>();
    private List<String> likedGroups = new ArrayList<>();
    private List<String> reportedGroups = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getMyGroups() {
        return myGroups;
    }

    public void setMyGroups(List<String> myGroups) {
        this.myGroups = myGroups;
    }

    public List<String> getLikedGroups() {
        return likedGroups;
    }

    public void setLikedGroups(List<String> likedGroups) {
        this.likedGroups = likedGroups;
    }

    public List<String> getReportedGroups() {
        return reportedGroups;
    }

    public void setReportedGroups(List<String> reportedGroups) {
        this.reportedGroups = reportedGroups;
    }

    /**
     * Appends with no duplicate check, as the other two add methods also do.
     */
    public void addGroup(String groupKey) {
        myGroups.add(groupKey);
    }

    public void addLikedGroup(String groupKey) {
        likedGroups.add(groupKey);
    }

    public void addReportedGroup(String groupKey) {
        reportedGroups.add(groupKey);
    }
}
