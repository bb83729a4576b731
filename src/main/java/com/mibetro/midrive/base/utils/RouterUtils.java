/*
 * Wraps ARouter navigation, and every screen route starts from one Postcard builder. Before
 * launching, navigate resolves the path with LogisticsCenter.completion to learn the route type.
 * Fragment routes are wrapped in a CommonBaseActivity intent that carries the path and extras.
 * Other routes are launched by ARouter itself. The overloads with reversed argument order, start,
 * startForResult(String, …) and navigateForResult are aliases that lead into the same code.
 */
package com.mibetro.midrive.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.mibetro.midrive.base.ui.CommonBaseActivity;

import analytics.AppConstants;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens ARouter routes (screens by path, with extras) and finds ARouter providers. greenChannel
 * skips the route interceptors (the login check).
 */
public class RouterUtils {

    private static Postcard build(String path, Bundle extras, boolean greenChannel) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (extras != null) {
            postcard.with(extras);
        }
        if (greenChannel) {
            postcard.greenChannel();
        }
        return postcard;
    }

    public static void navigate(String path, Context context) {
        navigate(path, context, null, false);
    }

    public static void navigate(String path, Context context, Bundle extras) {
        navigate(path, context, extras, false);
    }

    public static void navigate(Context context, String path, Bundle extras) {
        navigate(path, context, extras, false);
    }

    public static void navigate(String path, Context context, Bundle extras, boolean greenChannel) {
        Postcard postcard = resolve(path, extras);
        // When the path has no route, resolve returns null. The call still falls through to
        // ARouter, which then handles the missing route in its own way.
        if (postcard != null && postcard.getType() == RouteType.FRAGMENT) {
            context.startActivity(fragmentHost(context, path, extras));
            return;
        }
        // The postcard is rebuilt here because the resolved one is always built without
        // greenChannel.
        build(path, extras, greenChannel).navigation(context);
    }

    /**
     * From no screen (the application context; a new task).
     */
    public static void navigate(String path, boolean greenChannel) {
        build(path, null, greenChannel).navigation();
    }

    public static void navigate(String path, Activity activity, Bundle extras, int requestCode) {
        Postcard postcard = resolve(path, extras);
        // Unlike the plain navigate, an unknown path is dropped here after logging, so no result
        // will come back.
        if (postcard == null) {
            return;
        }
        if (postcard.getType() == RouteType.FRAGMENT) {
            activity.startActivityForResult(fragmentHost(activity, path, extras), requestCode);
            return;
        }
        postcard.navigation(activity, requestCode);
    }

    /**
     * The route's postcard with its destination and type filled in, or null (logged) when no route has the path.
     */
    private static Postcard resolve(String path, Bundle extras) {
        Postcard postcard = build(path, extras, false);
        try {
            // completion fills in the destination and type from the route table. It throws
            // NoRouteFoundException when the path is unknown.
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            AppLogger.error("RouterUtils no route " + path, e);
            return null;
        }
        return postcard;
    }

    /**
     * A fragment route is shown in a CommonBaseActivity, which loads it by its path.
     */
    private static Intent fragmentHost(Context context, String path, Bundle extras) {
        Intent intent = new Intent(context, CommonBaseActivity.class);
        intent.putExtra(AppConstants.FRAGMENT_PARAM_PATH, path);
        // The extras are passed as one nested bundle under a separate key, not as top-level
        // extras.
        intent.putExtra("fragment_param_data", extras);
        return intent;
    }

    public static void start(String path, Activity activity, Bundle extras) {
        navigate(path, activity, extras, false);
    }

    public static void start(Activity activity, String path, Bundle extras) {
        navigate(path, activity, extras, false);
    }

    public static void startForResult(String path, Activity activity, Bundle extras, int requestCode) {
        navigate(path, activity, extras, requestCode);
    }

    public static void navigateForResult(Activity activity, String path, Bundle extras, int requestCode) {
        navigate(path, activity, extras, requestCode);
    }

    /**
     * The result comes back to the fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, String path, Bundle extras, int requestCode) {
        Postcard postcard = resolve(path, extras);
        if (postcard == null) {
            return;
        }
        // The destination intent is built first and replaced for fragment routes, whose
        // destination is the fragment class and not an activity.
        Intent intent = new Intent(fragment.requireContext(), postcard.getDestination());
        // getExtras holds the extras given to build, so the launched activity receives them as
        // top-level extras.
        intent.putExtras(postcard.getExtras());
        if (postcard.getType() == RouteType.FRAGMENT) {
            intent = fragmentHost(fragment.requireContext(), path, extras);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void navigateForResult(Fragment fragment, String path, Bundle extras, int requestCode) {
        startForResult(fragment, path, extras, requestCode);
    }

    /**
     * The fragment registered under path (a @Route on a Fragment), or null.
     */
    public static Fragment getFragment(String path, Bundle arguments) {
        // navigation() on a fragment route returns a new fragment with the arguments set. Any
        // other result, including null for an unknown path, becomes null here.
        Object object = build(path, arguments, true).navigation();
        return object instanceof Fragment ? (Fragment) object : null;
    }

    public static <T> T getService(Class<T> service) {
        // Looks up a provider by its interface class, without a path.
        return ARouter.getInstance().navigation(service);
    }

    public static <T> T getProvider(Class<T> service) {
        return getService(service);
    }

    public static <T> T findService(Class<T> service) {
        return getService(service);
    }

    /**
     * Fills the target's @Autowired fields from its intent or arguments.
     */
    public static void inject(Object target) {
        ARouter.getInstance().inject(target);
    }
}
