/*
 * Lets applets add and remove events in the Android calendar provider and check whether
 * WRITE_CALENDAR is granted. addCalendarEvent and removeCalendarEvent both parse params into a
 * CalendarModel. They then start a permission activity in the calling applet's task and touch the
 * provider only inside onGranted, so each reply arrives asynchronously after the method returns.
 * Failures carry a numeric "type": -1 means permission denied, 0 means missing input (remove
 * only), 1 means nothing was deleted and 2 means an exception. checkAuth only reports the
 * permission state and never prompts.
 */
package com.dranotec.heracles.hybrid.plugins

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.HeraclesHybridUtils
import com.dranotec.heracles.hybrid.activitys.HeraclesPermissionActivity
import com.dranotec.heracles.hybrid.applets.AppletsManager
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin
import com.dranotec.heracles.hybrid.base.HybridMethodParam
import com.dranotec.heracles.hybrid.base.HybridPluginMethod
import com.dranotec.heracles.hybrid.plugins.model.CalendarModel

class CalendarPlugin(hybridPluginType : String): BaseHybridPlugin(hybridPluginType) {

    override fun name(): String {
        return "calendar"
    }

    /**
     * 添加日历任务
     */
    @HybridPluginMethod
    fun addCalendarEvent(param : HybridMethodParam){
        // A null result means the params could not be mapped to CalendarModel, and the failure is
        // sent without a type code.
        val calendarModel =  HeraclesHybridUtils.convertData(param.params, CalendarModel::class.java)
        if(calendarModel == null){
            callbackFailed(param.jsCallback)
            return
        }
        val context = HeraclesHybridManager.getInstance().hostPlatformContext()
        // The applet id decides which applet task hosts the permission activity.
        val packageId = param.id
        val intent = HeraclesPermissionActivity.requestPermissionIntent(
            context,
            object : HeraclesPermissionActivity.PermissionCallback{
                override fun onGranted() {
                    try {
                        // Any exception from the provider insert or from parsing the returned id
                        // is reported as type 2 instead of escaping the callback.
                        val eventId = addEventWriteCalendar(context, param.id, calendarModel)
                        callbackSucceed(param.jsCallback,
                            mapOf(Pair("eventId", eventId)))
                    }catch (ex : Exception){
                        callbackFailed(param.jsCallback, mapOf(Pair("type", 2)))
                    }
                }

                override fun onDenied() {
                    callbackFailed(param.jsCallback, mapOf(Pair("type", -1)))
                }

            },
            android.Manifest.permission.WRITE_CALENDAR
        )
        // Returns at once; the reply is sent later through the PermissionCallback.
        AppletsManager.startActivityForAppletTask(packageId, intent)
    }

    /**
     * 添加日历日历事件
     */
    fun addEventWriteCalendar(
        context: Context, packageId : String,
        calendar: CalendarModel): Long {
        // Inserts one event row, then one reminder row per alarm, and returns the new event's id.
        // The caller must already hold WRITE_CALENDAR.
        val contentResolver = context.contentResolver
        val value = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, 1)// 插入账户的id
            put(CalendarContract.Events.TITLE, calendar.title)
            put(CalendarContract.Events.DTSTART, calendar.startDate)
            put(CalendarContract.Events.DTEND, calendar.endDate)
            put(CalendarContract.Events.EVENT_LOCATION, calendar.location)
            // The description holds calendar.getConvertUrl(packageId), not free text.
            put(CalendarContract.Events.DESCRIPTION, calendar.getConvertUrl(packageId))
            put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai")// 设置事件开始时间的时区
        }
        val eventUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, value)
        // The insert returns a URI whose last segment is the row id, so ".../events/42" gives 42.
        val eventId = eventUri!!.lastPathSegment!!.toLong() // 获取新添加的事件 ID
        // Each alarm is a number of minutes before the start, using the alert method. An empty
        // alarms list adds no reminders, and the result of each reminder insert is not checked.
        for (alarm in calendar.alarms) {
            val reminder = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, eventId)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                put(CalendarContract.Reminders.MINUTES, alarm)
            }
            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
        }
        return eventId
    }

    /**
     * 检查权限
     */
    @HybridPluginMethod
    fun checkAuth(param : HybridMethodParam){
        val context = HeraclesHybridManager.getInstance().hostPlatformContext()
        // isAuth is true only when WRITE_CALENDAR is currently granted.
        callbackSucceed(param.jsCallback,
            mapOf(
            Pair("isAuth", ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)))
    }

    @HybridPluginMethod
    fun removeCalendarEvent(param : HybridMethodParam){
        val calendarModel =  HeraclesHybridUtils.convertData(param.params, CalendarModel::class.java)
        // A null or empty eventId fails with type 0 before any permission request.
        if(calendarModel == null || TextUtils.isEmpty(calendarModel.eventId)){
            callbackFailed(param.jsCallback, mapOf(Pair("type", 0)))
            return
        }
        val context = HeraclesHybridManager.getInstance().hostPlatformContext()
        val packageId = param.id
        val intent = HeraclesPermissionActivity.requestPermissionIntent(
            context,
            object : HeraclesPermissionActivity.PermissionCallback{
                override fun onGranted() {
                    try {
                        // A non-numeric eventId throws NumberFormatException here, which is
                        // reported as type 2.
                        val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarModel.eventId!!.toLong())
                        val rows = context.contentResolver.delete(deleteUri, null, null)
                        // delete returns the number of removed rows, so 0 means no event had that
                        // id and gives type 1.
                        if(rows > 0){
                            callbackSucceed(param.jsCallback)
                        }else{
                            callbackFailed(param.jsCallback, mapOf(Pair("type", 1)))
                        }
                    }catch (ex : Exception){
                        callbackFailed(param.jsCallback, mapOf(Pair("type", 2)))
                    }
                }

                override fun onDenied() {
                    callbackFailed(param.jsCallback, mapOf(Pair("type", -1)))
                }

            },
            android.Manifest.permission.WRITE_CALENDAR
        )
        AppletsManager.startActivityForAppletTask(packageId, intent)
    }
}
