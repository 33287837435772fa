/*
 * Builds the RemoteViews for each widget instance and handles list paging. updateAppWidget and
 * updateAppWidget1 produce the same layout: a list bound to a RemoteViewsService, a click template
 * for its rows, and next/previous buttons that broadcast back to PrepaidAppWidget. They differ
 * only in the service and the row click action. onNavigate is reached from those button broadcasts
 * and moves the list by one item without rebuilding anything else.
 */
@file:JvmName("PrepaidAppWidgetKt")

package com.valvalio.toffaha.mobileapp.activity.AppWidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

import com.valvalio.toffaha.mobileapp.R

/**
 * Any id other than imgNext, including the default 0 from a missing extra, moves backward. A null
 * widgetId throws at the !! below.
 */
fun onNavigate(context: Context, widgetId: Int?, id :Int){
    val mgr = AppWidgetManager.getInstance(context)
    // A fresh RemoteViews that carries only the show step, applied as a partial update.
    val updateViews = RemoteViews(
        context.getPackageName(),
        R.layout.prepaid_app_widget
    )
    if(id == R.id.imgNext) {
        updateViews.showNext(R.id.list_view);
    }else{
        updateViews.showPrevious(R.id.list_view)
    }
    // Partial update keeps the adapter and click intents already set on the widget
    mgr.partiallyUpdateAppWidget(widgetId!!, updateViews)
}
fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val svcIntent = Intent(context, ListViewWidgetService::class.java)

    svcIntent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    )
    // Puts the intent's own URI into its data so that intents for different widget ids compare
    // unequal. Intent equality ignores extras, so without this every widget would share one bound
    // adapter.
    svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)))

    val widgetView = RemoteViews(context.getPackageName(),
        R.layout.prepaid_app_widget);

    widgetView.setRemoteAdapter(R.id.list_view, svcIntent);
    // Row clicks: each row's fill-in intent is merged into this template, so the per-row data
    // comes from the fill-in extras rather than from this intent, whose request code 0 is shared
    // by all widgets.
    val toastIntent = Intent(context, PrepaidAppWidget::class.java)
    toastIntent.setAction(PrepaidAppWidget.OFFER_CLICK);
    val toastPendingIntent = PendingIntent.getBroadcast(
        context, 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT
    )
    widgetView.setPendingIntentTemplate(R.id.list_view, toastPendingIntent)




    val nextIntent = Intent(context, PrepaidAppWidget::class.java)
        .setAction(PrepaidAppWidget.NEXT_ACTION)
    nextIntent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    )
    nextIntent.putExtra(PrepaidAppWidget.VIEW_ID, R.id.imgNext);
    // Request code per widget so each widget keeps its own appWidgetId extra
    val next = PendingIntent.getBroadcast(
        context, appWidgetId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT
    );
    widgetView.setOnClickPendingIntent(R.id.imgNext, next);




    val prevIntent = Intent(context, PrepaidAppWidget::class.java)
        .setAction(PrepaidAppWidget.PREV_ACTION)
    prevIntent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    )
    prevIntent.putExtra(PrepaidAppWidget.VIEW_ID, R.id.imgPrev);
    val pend = PendingIntent.getBroadcast(
        context, appWidgetId, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT
    );
    widgetView.setOnClickPendingIntent(R.id.imgPrev, pend);
    // A full update replaces whatever layout, adapter and click intents this widget had, including
    // those set by updateAppWidget1.
    appWidgetManager.updateAppWidget(appWidgetId, widgetView)
}
/**
 * Same steps as updateAppWidget, except that the adapter comes from PrepaidWidgetService and row
 * clicks broadcast TOAST_ACTION, which onReceive turns into the prepaid card screen.
 */
fun updateAppWidget1(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val svcIntent = Intent(context, PrepaidWidgetService::class.java)

    svcIntent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    )
    svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)))

    val widgetView = RemoteViews(context.getPackageName(),
        R.layout.prepaid_app_widget);

    widgetView.setRemoteAdapter(R.id.list_view, svcIntent);
    val toastIntent = Intent(context, PrepaidAppWidget::class.java)
    // TOAST_ACTION and OFFER_CLICK keep the two templates distinct PendingIntents even though both
    // use request code 0. FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
    toastIntent.setAction(PrepaidAppWidget.TOAST_ACTION);
    val toastPendingIntent = PendingIntent.getBroadcast(
        context, 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT
    )
    widgetView.setPendingIntentTemplate(R.id.list_view, toastPendingIntent)




    val nextIntent = Intent(context, PrepaidAppWidget::class.java)
        .setAction(PrepaidAppWidget.NEXT_ACTION)
    nextIntent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    )
    nextIntent.putExtra(PrepaidAppWidget.VIEW_ID, R.id.imgNext);
    // Request code per widget so each widget keeps its own appWidgetId extra
    val next = PendingIntent.getBroadcast(
        context, appWidgetId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT
    );
    widgetView.setOnClickPendingIntent(R.id.imgNext, next);




    val prevIntent = Intent(context, PrepaidAppWidget::class.java)
        .setAction(PrepaidAppWidget.PREV_ACTION)
    prevIntent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    )
    prevIntent.putExtra(PrepaidAppWidget.VIEW_ID, R.id.imgPrev);
    val pend = PendingIntent.getBroadcast(
        context, appWidgetId, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT
    );
    widgetView.setOnClickPendingIntent(R.id.imgPrev, pend);
    appWidgetManager.updateAppWidget(appWidgetId, widgetView)
}
