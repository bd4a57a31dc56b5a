package com.lenovo.safecenter.systeminfo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

/**
 * The common public service numbers (entries "name: number"); a tap opens the dialer on the number.
 */
public class CommonNumberActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_numbers);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.common_numbers);
        final String[] entries = getResources().getStringArray(R.array.common_number_entries);
        ListView list = (ListView) findViewById(R.id.number_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numberOf(entries[position]))));
            }
        });
    }

    /** The number of an entry "name: number". */
    public static String numberOf(String entry) {
        return entry.substring(entry.lastIndexOf(':') + 1).trim();
    }
}
