/*
 * Shows every entry of listOfCountries as a row with its flag, and passes the tapped row's display
 * name to ItemDialog as the "pickedCountry" extra. The adapter reads the shared array directly, so
 * row positions and array indexes match one for one.
 */
package com.torvenex.countries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Every country of listOfCountries with its flag. A tap opens ItemDialog for it, which is how a
 * country is first marked.
 */
public class ListActivity extends AppCompatActivity implements MainVariables {
    ListView countriesListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        countriesListView = findViewById(R.id.countriesListView);
        countriesListView.setAdapter(new CustomListAdapter());
        countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent itemIntent = new Intent(ListActivity.this, ItemDialog.class);
                // Position i indexes listOfCountries directly. This holds because getCount returns
                // the array's length and getView builds row i from element i.
                itemIntent.putExtra("pickedCountry", listOfCountries[i]);
                startActivity(itemIntent);
            }
        });
    }

    /**
     * Rows come from listOfCountries. The flag drawable keeps only the name's letters, in
     * lowercase, as on home's lists.
     */
    class CustomListAdapter extends BaseAdapter {
        ImageView listItemIV;
        TextView listItemTV;

        @Override
        public int getCount() {
            return listOfCountries.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call. The listItemIV and listItemTV fields only hold
            // the row that was built most recently.
            view = getLayoutInflater().inflate(R.layout.list_item, null);
            listItemIV = view.findViewById(R.id.listItemIV);
            listItemTV = view.findViewById(R.id.listItemTV);
            listItemTV.setText(listOfCountries[i]);
            // The drawable name is the display name with every non-letter removed, then
            // lowercased. For example, "Guinea-Bissau" becomes "guineabissau" and "New Zealand"
            // becomes "newzealand". getIdentifier then looks that name up as drawable/<name> in
            // this package, and gives 0 when no such drawable exists.
            listItemIV.setImageResource(getResources().getIdentifier("drawable/" + listOfCountries[i].replaceAll("[^A-Za-z]", "").toLowerCase(), null, getPackageName()));
            return view;
        }
    }
}
