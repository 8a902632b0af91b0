/*
 * Builds the others hub by reading util().others() entries into TransferItem rows, showing them
 * through OtherAdapter, and starting the screen that matches a tapped row's id. The id is stored
 * in the TransferItem's logo_id slot, and the click handler switches on that same value, so the
 * parsing and the switch must stay in step.
 */
package com.garvavio.fetswalletmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Vector;

/**
 * Lists util.others() through OtherAdapter. An entry's id picks the screen it opens: 1 loan
 * request, 2 loan repayment, 3 disbursement, 4 pensions.
 */
public class othersActivity extends AppCompatActivity {

    private List<TransferItem> otherItemList = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This works because setSupportActionBar has just given the activity the layout's toolbar
        // as its action bar, which this line gives an up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        JSONArray serviceData = new util().others();
        // One try wraps the whole loop, so a missing name, desc or id key ends parsing at that
        // entry while the entries read before it stay listed.
        try {
            for (int g = 0; g < serviceData.length(); g++) {
                JSONObject jsonData = serviceData.getJSONObject(g);
                TransferItem item = new TransferItem();
                item.setName(jsonData.getString("name"));
                item.setDescription(jsonData.getString("desc"));
                item.setLogo_id(jsonData.getInt("id"));
                otherItemList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListView othersList = (ListView) findViewById(R.id.othersList);
        // The adapter gets the same list the click handler reads, so a tapped position indexes the
        // item that was drawn there.
        othersList.setAdapter(new OtherAdapter(this, otherItemList));
        othersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> target;
                switch (otherItemList.get(position).getLogo_id()) {
                    case 1: target = LoanRequestActivity.class; break;
                    case 2: target = LoanRepayment.class; break;
                    case 3: target = HomeActivity.class; break;
                    case 4: target = Pension.class; break;
                    // An id outside 1 to 4 leaves the row tap doing nothing.
                    default: return;
                }
                startActivity(new Intent(othersActivity.this, target));
            }
        });
    }

    /**
     * The toolbar's up arrow acts as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
