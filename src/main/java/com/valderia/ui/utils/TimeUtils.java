/*
 * Date and time helpers for age checks, time windows and countdown labels. getAge and timeCalendar
 * parse fixed patterns with SimpleDateFormat and compare them with the device clock. The
 * countTimer pair builds, but does not start, a CountDownTimer that rewrites a TextView every
 * second and restores it at the end.
 */
package com.valderia.ui.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * time related utils
 */

public class TimeUtils {

    public static int getAge(String birthday) {

        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf  =new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date  date  =sdf.parse(birthday);
            cal1.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }

        int yearBirth = cal1.get(Calendar.YEAR);
        int monthBirth = cal1.get(Calendar.MONTH);
        int dayOfMonthBirth = cal1.get(Calendar.DAY_OF_MONTH);

        // Starts from the difference in years and subtracts one if this year's birthday is still
        // ahead, meaning a later month or the same month with a later day. Example: a birthday on
        // the 20th of this month, with today the 10th, gives one less than the year difference.
        // Unparseable input has already returned -1.
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }

        return age;
    }

    public static boolean timeCalendar(List<String> date, String beginTime, String endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            String day = simpleDateFormat.format(new Date());
            // Formatting now as HH:mm and parsing it back strips the date and seconds. Now,
            // beginTime and endTime then share the same base day and compare by clock time only.
            Date time = sdf.parse(sdf.format(new Date()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(sdf.parse(beginTime));
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTime(sdf.parse(endTime));
            for (String s : date) {
                if (day.equals(s)) {
                    // The check runs only when today's yyyy-MM-dd string is in the list, and it is
                    // strict at both ends. With 09:00 to 18:00, 12:30 is true but 09:00 itself is
                    // false. A window that crosses midnight, such as 22:00 to 02:00, is never
                    // true.
                    return calendar.after(calendar2) && calendar.before(calendar3);
                }
            }
        } catch (ParseException e) {

        }
        return false;
    }

    public static CountDownTimer countTimer(Context context, final TextView textView, final String finishText, int colorStart, int colorEnd, int second) {
        // The weak references keep the timer from holding the view or context alive. Each tick
        // stops if either is gone, while onFinish needs only the TextView. The caller must call
        // start() on the result.
        final WeakReference<Context> reference = new WeakReference<Context>(context);
        final WeakReference<TextView> textViewWeakReference = new WeakReference<TextView>(textView);

        CountDownTimer countdownTimer = new CountDownTimer(second * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (reference.get() == null || textViewWeakReference.get() == null)
                    return;
                // Shows whole seconds left, truncated, so 4,600 ms remaining reads "4s ". The view
                // stays unclickable until the timer finishes.
                textViewWeakReference.get().setText(String.format("%ds ", millisUntilFinished / 1000));
                textViewWeakReference.get().setClickable(false);
                // A color of 0 means the text color is left unchanged.
                if (colorStart != 0) {
                    textViewWeakReference.get().setTextColor(colorStart);
                }
            }

            @Override
            public void onFinish() {
                if (textViewWeakReference.get() == null)
                    return;
                textViewWeakReference.get().setText(finishText);
                textViewWeakReference.get().setClickable(true);
                if (colorEnd != 0) {
                    textViewWeakReference.get().setTextColor(colorEnd);
                }
            }
        };
        return countdownTimer;
    }

    public static CountDownTimer countTimer(Context context, final TextView textView, final String finishText, int second) {

        // Passes 0 for both colors, so the label's color never changes.
        CountDownTimer countdownTimer = countTimer(context, textView, finishText, 0, 0, second);
        return countdownTimer;
    }
}
