/*
 * Shows a single text view whose title is the phone-binding string when the "isBingPhone" extra is
 * true, and the login string otherwise, including when the extra is absent.
 */
package com.galvovex.pingxiang.login;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvovex.pingxiang.R;

/**
 * The login screen (or phone binding when the bundle says isBingPhone).
 */
public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getBooleanExtra("isBingPhone", false) ? R.string.login_bind_phone : R.string.login_title);
        setContentView(title);
    }
}
