/*
 * Carries one group between the screens and Firebase, which reads and writes it through the getter
 * and setter pairs and the implicit no-argument constructor. getKey() is marked @Exclude, so the
 * key is never written into the node, and only setKey fills it.
 */
package br.com.bralerel.groups_for_whatsapp.model;

import com.google.firebase.database.Exclude;

/**
 * A group stored under Groups/<country>/<key>. The key names the node and is not stored with it.
 */
public class Group {

    private String name;
    private String link;
    /**
     * Holds a Category id. The top groups test shows that category 19 is left out of the top list.
     */
    private int category;
    private String imageLink;
    private String description;
    private String rules;
    private String administrator;
    /**
     * Raised by one for each user's like. The details test takes it from 5 to 6 to 7 with two
     * users.
     */
    private int likes;
    // Creation time in milliseconds; a group read from the database gets the stored one.
    private long date = System.currentTimeMillis();
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getAdministrator() {
        return administrator;
    }

    public void setAdministrator(String administrator) {
        this.administrator = administrator;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
