/*
 * Opens a Flutter page in an activity of its own, using the page name, arguments and unique id
 * from a FlutterBoostRouteOptions. start packs those three values into Intent extras and launches
 * the activity. onCreate reads them back, builds a FlutterBoostFragment from them and passes it to
 * loadRootFragment along with a container view created in code. onCreate casts the arguments extra
 * to a HashMap, which is the type start always writes.
 */
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.mibetro.midrive.base.ui.CustomActivity;

import java.util.HashMap;

/**
 * Hosts one Flutter page, opened by its route options, in its own activity.
 */
public class MyFlutterBoostFragmentActivity extends CustomActivity {

    /**
     * The three extra keys link start to onCreate, so both sides must use the same constants.
     */
    private static final String EXTRA_PAGE_NAME = "flutter_page_name";
    private static final String EXTRA_PAGE_ARGS = "flutter_page_args";
    private static final String EXTRA_UNIQUE_ID = "flutter_page_unique_id";

    public static void start(Context context, FlutterBoostRouteOptions options) {
        Intent intent = new Intent(context, MyFlutterBoostFragmentActivity.class);
        // Started from the application context as well, which needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_PAGE_NAME, options.pageName());
        // Intent extras must be Serializable, and onCreate casts the extra back to HashMap, so the
        // arguments are copied into a HashMap. Null arguments become an empty map, so the fragment
        // gets an empty map rather than null.
        intent.putExtra(EXTRA_PAGE_ARGS, options.arguments() == null ? new HashMap<String, Object>() : new HashMap<>(options.arguments()));
        intent.putExtra(EXTRA_UNIQUE_ID, options.uniqueId());
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // loadRootFragment takes a container id, so the layout created in code needs one.
        // generateViewId returns an id that cannot clash with ids from resources.
        container.setId(View.generateViewId());
        setContentView(container);

        // The unchecked cast holds only for intents built by start. An intent without the
        // arguments extra gives getSerializableExtra a null, and that null goes to urlParams.
        FlutterBoostFragment fragment = new FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment.class)
                .url(getIntent().getStringExtra(EXTRA_PAGE_NAME))
                .urlParams((HashMap<String, Object>) getIntent().getSerializableExtra(EXTRA_PAGE_ARGS))
                .uniqueId(getIntent().getStringExtra(EXTRA_UNIQUE_ID))
                .build();
        loadRootFragment(container.getId(), fragment);
    }
}
