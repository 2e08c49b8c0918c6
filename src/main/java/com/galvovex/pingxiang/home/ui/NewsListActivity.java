/*
 * Shows the host layout and puts the passed column's name in its bar; no other part of the column
 * is used.
 */
package com.galvovex.pingxiang.home.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.bean.Column;

/** The news list of a column or label (extra "column"). */
public class NewsListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_host_activity);
        // A missing extra gives a null column and an empty bar title, not a crash.
        Column column = (Column) getIntent().getSerializableExtra("column");
        ((TextView) findViewById(R.id.sub_host_bar)).setText(column == null ? "" : column.columnName);
    }
}
