/*
 * Keeps a context and starts the e-paper activity with a type extra plus any extras given.
 */
package com.galvovex.pingxiang.digital.epaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Opens the e-paper of the given type, with optional extras. */
public class EpaperOpener {
    private final Context context;

    public EpaperOpener(Context context) {
        this.context = context;
    }

    public void open(String type, Bundle extras) {
        Intent intent = new Intent(context, EpaperActivity.class);
        intent.putExtra("type", type);
        // The extras are added after type, so an extras key named "type" replaces it.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A context that is not an activity needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
