/*
 * Holds a category's id, display name and image resource. Only the three-argument constructor sets
 * them, and nothing changes them afterwards, since the class has getters only.
 */
package br.com.bralerel.groups_for_whatsapp.model;

/**
 * A category of groups: its id is its index in R.array.array_category.
 */
public class Category {

    private int id;
    private String name;
    private int imageResource;

    public Category() {
    }

    public Category(int id, String name, int imageResource) {
        this.id = id;
        this.name = name;
        this.imageResource = imageResource;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImageResource() {
        return imageResource;
    }
}
