/*
 * Shows the gallery titles in a plain ListView built in code, with no layout resource, and starts
 * the gallery screen whose position matches the tapped row.
 */
package wallpapers.madrid.fans;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries by title and opens the one tapped.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Must keep the same order and length as the titles built in onCreate, because a tap's row
     * position indexes this array directly; a mismatch opens the wrong gallery or throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final Class<?>[] GALLERIES = {Gallery170132.class, Gallery170445.class, Gallery170447.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = {
                getString(R.string.Gallery170132_activity_title),
                getString(R.string.Gallery170445_activity_title),
                getString(R.string.Gallery170447_activity_title)
        };
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the tapped row's index in the adapter, so a tap on the second row starts
        // Gallery170445.
        startActivity(new Intent(this, GALLERIES[position]));
    }
}
