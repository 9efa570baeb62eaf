package com.ralvatro.Ascrecorder;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The system's widget service (robolectric.properties): Robolectric's AppWidgetManager applies
 * updates given by widget id only; this applies one given by provider to each of its widgets, as
 * the system does.
 */
@Implements(AppWidgetManager.class)
public class HostWidgets extends ShadowAppWidgetManager {

    /**
     * The real manager; its by-id update is the one Robolectric records, and that is where the
     * tests read each widget's views back.
     */
    @RealObject
    AppWidgetManager manager;

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // A provider with no widgets placed gives an empty id array, so no views change.
        manager.updateAppWidget(manager.getAppWidgetIds(provider), views);
    }
}
