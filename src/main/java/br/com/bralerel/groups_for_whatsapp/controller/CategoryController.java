/*
 * Builds the fixed list of categories once, in the constructor, from the string array resource:
 * each entry's index becomes its id and picks the drawable at the same index in a parallel table.
 * Later lookups scan that list.
 */
package br.com.bralerel.groups_for_whatsapp.controller;

import android.content.Context;

import br.com.bralerel.groups_for_whatsapp.R;
import br.com.bralerel.groups_for_whatsapp.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryController {

    private Context mContext;
    private List<Category> categoryList;

    public CategoryController(Context context){
        mContext = context;
        categoryList = new ArrayList<>();

        // The string array must have at most 20 entries, the size of the drawable table, or
        // getImageResource goes out of range, and both must be in the same order.
        String[] array = mContext.getResources().getStringArray(R.array.array_category);

        for (int i = 0; i < array.length; i++) {
            Category c = new Category(i, array[i], getImageResource(i));
            categoryList.add(c);
        }
    }

    /**
     * Linear scan by id; an id with no match, such as -1, returns a new empty Category, so callers
     * never receive null.
     */
    public Category getCategoryById(int id){

        for (Category category : categoryList) {
            if(category.getId() == id) return category;
        }

        return new Category();
    }

    /**
     * Returns the internal list itself, so a caller's changes alter later lookups.
     */
    public List<Category> getCategoryList() {
        return categoryList;
    }

    private int getImageResource(int index){
        int[] array = {
                R.drawable.category_business,
                R.drawable.category_buy_and_sell,
                R.drawable.category_education_and_school,
                R.drawable.category_events_and_concerts,
                R.drawable.category_fan_club,
                R.drawable.category_fitness_and_health,
                R.drawable.category_funny,
                R.drawable.category_games,
                R.drawable.category_love_and_relationship,
                R.drawable.category_music,
                R.drawable.category_news,
                R.drawable.category_pets,
                R.drawable.category_photography,
                R.drawable.category_places_and_travel,
                R.drawable.category_movies,
                R.drawable.category_spirituality,
                R.drawable.category_sports,
                R.drawable.category_vehicles,
                R.drawable.category_youtube,
                R.drawable.category_18,
        };
        // Index 2, for example, gives category_education_and_school, the image for the category
        // with id 2.
        return array[index];
    }
}
