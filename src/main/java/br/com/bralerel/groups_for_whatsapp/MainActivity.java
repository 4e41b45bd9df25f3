/*
 * Fills a list view with the category names from CategoryController; a tap opens GroupListActivity
 * with that category's id in the "id" extra. The top groups fragment is placed into fl_top_groups
 * on the first creation only, while the daily alarm is started on every creation. The options menu
 * leads to the user's own groups and to the feedback screen.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.bralerel.groups_for_whatsapp.controller.CategoryController;
import br.com.bralerel.groups_for_whatsapp.model.Category;
import br.com.bralerel.groups_for_whatsapp.notification.MyAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories above the top groups; a category opens its groups.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final List<Category> categoryList = new CategoryController(this).getCategoryList();
        List<String> names = new ArrayList<>();
        // names is built in the same order as categoryList, so a tapped row's position indexes
        // both lists.
        for (Category category : categoryList) {
            names.add(category.getName());
        }

        ListView lvCategories = findViewById(R.id.lv_categories);
        lvCategories.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(MainActivity.this, GroupListActivity.class);
                i.putExtra("id", categoryList.get(position).getId());
                startActivity(i);
            }
        });

        // After a recreation the fragment manager restores the fragment itself, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_top_groups, TopBestGroupsFragment.newInstance())
                    .commit();
        }

        // Runs on every creation, rotations included. The alarm test shows that a repeated start
        // still leaves a single alarm with its first trigger time.
        new MyAlarm(this).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_my_groups) {
            startActivity(new Intent(this, MyGroupsActivity.class));
        } else if (item.getItemId() == R.id.action_send_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
