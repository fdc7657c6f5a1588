// Stand-in for ActivityRouter's Routers (mzule, not served): opens "scheme://name/v1/v2" on the declared activity whose @Router matches.
package com.github.mzule.activityrouter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.github.mzule.activityrouter.annotation.Router;

import java.util.ArrayList;
import java.util.List;

public class Routers {
    private static List<Route> routes;

    private static final class Route {
        final String name;
        final String[] keys;
        final Class<?> target;

        Route(String template, Class<?> target) {
            String[] parts = template.split("/");
            name = parts[0];
            keys = new String[parts.length - 1];
            for (int i = 1; i < parts.length; i++) {
                keys[i - 1] = parts[i].startsWith(":") ? parts[i].substring(1) : parts[i];
            }
            this.target = target;
        }
    }

    /** Starts the activity the url routes to, with its path values as String extras; false when no route matches. */
    public static boolean open(Context context, String url) {
        if (url == null) {
            return false;
        }
        int schemeEnd = url.indexOf("://");
        List<String> parts = splitPath(schemeEnd >= 0 ? url.substring(schemeEnd + 3) : url);
        if (parts.isEmpty()) {
            return false;
        }
        for (Route route : routes(context)) {
            if (!route.name.equals(parts.get(0)) || route.keys.length != parts.size() - 1) {
                continue;
            }
            Intent intent = new Intent(context, route.target);
            for (int i = 0; i < route.keys.length; i++) {
                intent.putExtra(route.keys[i], parts.get(i + 1));
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /** Splits on '/' outside JSON brackets and quoted strings, so JSON values may hold slashes. */
    private static List<String> splitPath(String path) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (quoted) {
                if (c == '\\' && i + 1 < path.length()) {
                    part.append(c);
                    c = path.charAt(++i);
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (c == '"' && depth > 0) {
                quoted = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && depth > 0) {
                depth--;
            } else if (c == '/' && depth == 0) {
                parts.add(part.toString());
                part.setLength(0);
                continue;
            }
            part.append(c);
        }
        if (part.length() > 0 || !parts.isEmpty()) {
            parts.add(part.toString());
        }
        return parts;
    }

    private static synchronized List<Route> routes(Context context) {
        if (routes != null) {
            return routes;
        }
        List<Route> found = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    try {
                        Class<?> cls = Class.forName(activity.name, false, context.getClassLoader());
                        Router router = cls.getAnnotation(Router.class);
                        if (router != null) {
                            for (String template : router.value()) {
                                found.add(new Route(template, cls));
                            }
                        }
                    } catch (ClassNotFoundException | LinkageError ignored) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        routes = found;
        return routes;
    }
}
