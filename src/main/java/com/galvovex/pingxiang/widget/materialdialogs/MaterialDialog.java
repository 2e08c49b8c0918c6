/*
 * A Builder collects text, cancelability, tint, progress mode and a typeface, and show() creates,
 * shows and returns an AlertDialog from them. Without progress the text becomes the dialog's
 * message; with progress, a progress bar and the text sit side by side in a padded horizontal row
 * that becomes the dialog's view.
 */
package com.galvovex.pingxiang.widget.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's dialog, built and shown by its Builder.
 */
public class MaterialDialog extends AlertDialog {

    public MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence content;
        private boolean cancelable = true;
        /**
         * 0, the default, leaves the progress bar's own tint.
         */
        private int widgetColor;
        private boolean progress;
        private boolean indeterminate;
        /**
         * Set on the text view, which only a progress dialog shows.
         */
        private Typeface regularFont;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder widgetColor(int widgetColor) {
            this.widgetColor = widgetColor;
            return this;
        }

        /** A progress dialog; indeterminate spins, max is the determinate maximum. */
        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.indeterminate = indeterminate;
            return this;
        }

        public Builder typeface(Typeface medium, Typeface regular) {
            this.regularFont = regular;
            return this;
        }

        public MaterialDialog show() {
            // Each call builds a new dialog, so one Builder can show several.
            MaterialDialog dialog = new MaterialDialog(context);
            dialog.setCancelable(cancelable);
            TextView text = new TextView(context);
            text.setText(content);
            if (regularFont != null) text.setTypeface(regularFont);
            if (progress) {
                LinearLayout layout = new LinearLayout(context);
                // 16dp of padding in whole pixels, truncated: 32 at density 2, and 52 at density
                // 3.3 (from 52.8).
                int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
                layout.setPadding(pad, pad, pad, pad);
                ProgressBar bar = new ProgressBar(context);
                bar.setIndeterminate(indeterminate);
                // Only the indeterminate tint is set, and only for a non-zero colour.
                if (widgetColor != 0) bar.setIndeterminateTintList(ColorStateList.valueOf(widgetColor));
                layout.addView(bar);
                layout.addView(text);
                dialog.setView(layout);
            } else {
                dialog.setMessage(content);
            }
            dialog.show();
            return dialog;
        }
    }
}
