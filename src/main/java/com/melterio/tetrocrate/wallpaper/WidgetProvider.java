package com.melterio.tetrocrate.wallpaper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.melterio.tetrocrate.R;

/**
 * Provides the widget used by the wallpaper.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Opens the wallpaper preferences when the user touches the widget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Layout
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.wallpaper_widget);

        // Open the preferences when the widget is clicked
        remoteViews.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0,
                new Intent(context, Preferences.class), 0));

        // Update each of the component widgets
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
