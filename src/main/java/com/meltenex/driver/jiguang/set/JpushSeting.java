/*
 * Static wrappers around JPushInterface for setting or adding tags, binding or removing an alias,
 * limiting the days and hours in which pushes arrive, setting a silence period and clearing one
 * notification by id. Except for setAlias, each wrapper passes its arguments on unchanged. Methods
 * with a body do their work through JPushInterface and keep no state of their own.
 */
package com.meltenex.driver.jiguang.set;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Date;
import java.util.Set;

public class JpushSeting {


    /**
     * setTags replaces the whole tag set, whereas addTags below adds to it.
     */
    public static void setTag( Context mContext, int sequence, Set<String> set ) {
        JPushInterface.setTags( mContext, sequence, set );
    }
    public static void addTag( Context mContext, int sequence, Set<String> set ) {
        JPushInterface.addTags( mContext, sequence, set );
    }

    /**
     * A non-empty name binds it as the alias and an empty one deletes the alias. Both calls use a
     * time-based sequence in place of the sequence argument.
     */
    public static void setAlias( Context mContext, int sequence, String userNameType ) {
        if (userNameType.length() > 0) {
            // Casting the millisecond time to int keeps its low 32 bits, so the sequence can be
            // negative.
            int i = (int) new Date().getTime();
            JPushInterface.setAlias( mContext, i, userNameType );
        } else {
            int i = (int) new Date().getTime();
            JPushInterface.deleteAlias( mContext, i );
        }
    }

    public static void setAPushTime( Context context, Set<Integer> weekDays, int startHour, int endHour ) {
        JPushInterface.setPushTime( context, weekDays, startHour, endHour );
    }

    public static void setAPushMuteTime( Context context, int startHour, int startMinute, int endHour,
                                         int endMinute ) {
        JPushInterface.setSilenceTime( context, startHour, startMinute, endHour, endMinute );

    }


    public static void setStatistical( Context context ) {

    }

    public static void clearNotice( Context context, int notificationId ) {
        JPushInterface.clearNotificationById( context, notificationId );

    }

    public static void setStyle( Context context ) {
    }
}
