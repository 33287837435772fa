/*
 * Formats the current date and time as strings, and cuts or reorders fixed-layout date and time
 * strings by character position. Current values come from Calendar, GregorianCalendar or Date,
 * with one-digit fields padded with a zero. The slicing helpers assume layouts such as dd/MM/yyyy,
 * yyyy-MM-dd and HH:mm:ss, and substring throws on strings shorter than their indexes. One
 * companion SimpleDateFormat is shared by getDateTimeString.
 */
package com.valvalio.toffaha.mobileapp.util

import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class DateTime {

    fun getDayOfMonthSuffix(n: Int): String {
        val suffixes = arrayOf("th", "st", "nd", "rd")
        // 11 to 13 always take "th". Otherwise the last digit picks from the array: 1 gives st, 2
        // nd, 3 rd, and 0 or 4 to 9 th. So 22 gives "nd", 12 gives "th" and 30 gives "th".
        if (n < 11 || n > 13) {
            val lastDigit = n % 10
            if (lastDigit <= 3) {
                return suffixes[lastDigit]
            }
        }
        return suffixes[0]
    }

    companion object {

        private val mDateTimeFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)

        // Some callers read the current time and date as properties; the functions keep their JVM names.
        @get:JvmName("timeProperty")
        val time: String get() = getTime()
        @get:JvmName("dateProperty")
        val date: String get() = getDate()

        fun getTime(): String {
            val c = Calendar.getInstance()
            var hour = c.get(Calendar.HOUR_OF_DAY)
            var minute = c.get(Calendar.MINUTE)
            var sec = c.get(Calendar.SECOND)
            val time: String

            // Each field is padded to two digits, so hour 9, minute 5, second 7 gives "09:05:07".
            time = ((if (hour.toString().length == 1)
                "0$hour"
            else
                hour.toString())
                    + ":" + (if (minute.toString().length == 1)
                "0$minute"
            else
                minute.toString())
                    + ":" + (if (sec.toString().length == 1)
                "0$sec"
            else
                sec.toString())
             )

            return time
        }

        fun getDate(): String {
            val c = Calendar.getInstance()

            var date = c.get(Calendar.DATE)
            // Calendar.MONTH is zero-based, hence +1. Day 5 with MONTH 2 gives "05.03." followed
            // by the year; a four-digit year is left as it is.
            var month = c.get(Calendar.MONTH) + 1
            var year = c.get(Calendar.YEAR)

            val date1 = (if (date.toString().length == 1) "0" + date.toString() else date.toString()) +
                    "." + (if (month.toString().length == 1) "0" + month.toString() else month.toString()) +
                    "." + (if (year.toString().length == 1) "0" + year.toString() else year.toString())

            return date1
        }

        fun setDateFormat(day: Int, month: Int, year: Int): String {
            val date = day
            // month is taken as zero-based and shifted up by one, so (7, 0, year) gives "07/01/"
            // followed by the year.
            val month1 = month + 1
            val year1 = year

            return (if (date.toString().length == 1) "0" + date.toString() else date.toString()) +
                    "/" + (if (month1.toString().length == 1) "0" + month1.toString() else month1.toString()) +
                    "/" + year1.toString()
        }

        fun getDayFromFullDate(date: String): String {
            //28/04/2015
            var day = ""
            // Fixed positions for dd/MM/yyyy: chars 0-1 are the day, 3-4 the month, and 6 to the
            // end the year.
            day = date.substring(0, 2)
            return day
        }

        fun getMonthFromFullDate(date: String): String {
            //28/04/2015
            var month = ""
            month = date.substring(3, 5)
            return month
        }

        fun getYearFromFullDate(date: String): String {
            //28/04/2015
            var year = ""
            // Everything from index 6 on is kept, so a year of any length stays whole.
            year = date.substring(6, date.length)
            return year
        }

        fun setDateAsDDMMYYYY(dateYYYYMMDD: String): String {

            // Reads yyyy-MM-dd: the year is chars 0-3, the month 5-6 and the day from 8 to the
            // end. The result is dd/MM/yyyy.
            val day = dateYYYYMMDD.substring(8, dateYYYYMMDD.length)
            val month = dateYYYYMMDD.substring(5, 7)
            val year = dateYYYYMMDD.substring(0, 4)

            return day + "/" + month + "/" + year
        }

        fun setDateAsYYYYMMDD(dateDDMMYYYY: String): String {

            // For dd/MM/yyyy input, the variable named day holds chars 6 onward and the one named
            // year holds chars 0-1, so the result is yyyy/MM/dd.
            val day = dateDDMMYYYY.substring(6, dateDDMMYYYY.length)
            val month = dateDDMMYYYY.substring(3, 5)
            val year = dateDDMMYYYY.substring(0, 2)

            return day + "/" + month + "/" + year
        }

        fun getHourFromFullTime(fullTime: String): String {
            // 00:00:00
            var hour = ""
            // Fixed positions for HH:mm:ss: hour 0-1, minute 3-4, and second from 6 to the end.
            hour = fullTime.substring(0, 2)
            return hour
        }

        fun getMinuteFromFullTime(fullTime: String): String {
            //00:00:00
            var min = ""
            min = fullTime.substring(3, 5)
            return min
        }

        fun getSecondFromFullTime(fullTime: String): String {
            //00:00:00
            var sec = ""
            sec = fullTime.substring(6, fullTime.length)
            return sec
        }

        /**
         * Returns date time in format such as 2012-12-12-23-33-23 ie yyyy-MM-dd-HH-mm-ss
         * this method can be used to get file name for images stored locally in the device they can be unique in a case of image capture from camera
         *
         * @return String
         */
        fun getDateTimeString(): String {
            val gc = GregorianCalendar()
            // The shared formatter uses Locale.US, so the digits stay ASCII whatever the device
            // locale.
            val dateTimeString = mDateTimeFormat.format(gc.time)
            return dateTimeString
        }

        fun getCurrentDate(): String {
            val now = Date()
            // "HH" gives the hour on a 24-hour clock.
            val date = DateFormat.format("yyyy-MM-dd HH:mm:ss", now.time).toString()
            return date
        }

        fun getDayOfWeekFromDate(dtStart: String): String {

            var day = ""
            var dayOfTheWeek: String? = null
            var dayOfMonth: String? = null
            var month: String? = null
            var m: String? = null
            var y: String? = null
            try {
                // The input must be dd.MM.yyyy, the layout getDate returns; a parse failure is
                // caught, and an empty string is returned.
                val format = SimpleDateFormat("dd.MM.yyyy")
                val date = format.parse(dtStart)
                // The day name comes out in the device's default language.
                dayOfTheWeek = DateFormat.format("EEEE", date) as String // Thursday
                dayOfMonth = DateFormat.format("dd", date) as String // 20
                month = DateFormat.format("MMM", date) as String // Jun
                m = DateFormat.format("MM", date) as String // 06
                y = DateFormat.format("yyyy", date) as String // 2013

                day = dayOfTheWeek
            } catch (e: Exception) {
                e.printStackTrace()
                day = ""
            }

            return day
        }


    }


}
