/*
 * Maps calendar icons and send-report status codes to descriptors that pair a text size with a
 * string resource, and reports which icons a calendar day needs. processCalendarDay checks the
 * day's fields in a fixed order: WHO test status, doctor appointment, report status, risk day,
 * last day. It calls the supplied IconProcessor once for each icon that applies and returns the
 * last one passed. The two descriptor maps use different keys: one is keyed by drawable id, the
 * other by send-report status constant.
 */
package cz.brirarex.redalc.util;

import android.content.res.Resources;
import android.util.SparseArray;

import cz.brirarex.redalc.DatabaseConstants;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.dto.CalendarDayDTO;

public class CalendarIcons {

    /**
     * Puts eight entries keyed by drawable resource id, with 9f text for the four WHO risk levels
     * and 14f for every other icon.
     */
    public static SparseArray<IconDescriptor> createDescriptionContentMap(Resources res) {
        SparseArray<IconDescriptor> ret = new SparseArray<IconDescriptor>(9);

        ret.put(R.drawable.calendar_who_test, new IconDescriptor(res, 14f, R.string.calendar_icon_who_test));
        ret.put(R.drawable.calendar_who_low, new IconDescriptor(res, 9f, R.string.calendar_icon_who_low));
        ret.put(R.drawable.calendar_who_medium, new IconDescriptor(res, 9f, R.string.calendar_icon_who_medium));
        ret.put(R.drawable.calendar_who_high, new IconDescriptor(res, 9f, R.string.calendar_icon_who_high));
        ret.put(R.drawable.calendar_who_very_high, new IconDescriptor(res, 9f, R.string.calendar_icon_who_very_high));

        ret.put(R.drawable.calendar_risk_day, new IconDescriptor(res, 14f, R.string.calendar_icon_risk_day));
        ret.put(R.drawable.calendar_doctor_appointment, new IconDescriptor(res, 14f, R.string.calendar_icon_doctor_appointment));
        ret.put(R.drawable.calendar_target, new IconDescriptor(res, 14f, R.string.calendar_icon_target));

        return ret;
    }

    /**
     * Keys here are send-report status constants, not drawable ids, and only three statuses have
     * an entry, so SRD_DONT_SEND has none.
     */
    public static SparseArray<IconDescriptor> createSendReportDayStatusMap(Resources res) {
        SparseArray<IconDescriptor> ret = new SparseArray<IconDescriptor>();

        ret.put(DatabaseConstants.Day.SRD_NOT_ENOUGH_DATA, new IconDescriptor(res, 14f, R.string.calendar_icon_report_not_sent));
        ret.put(DatabaseConstants.Day.SRD_NOT_SENT_YET, new IconDescriptor(res, 14f, R.string.calendar_icon_report_will_be_sent));
        ret.put(DatabaseConstants.Day.SRD_SENT_SUCCESSFULLY, new IconDescriptor(res, 14f, R.string.calendar_icon_report_was_sent));

        return ret;
    }

    /**
     * The day must be non-null, and each matching check overwrites lastIconId, so the result is
     * the icon of the last matching check. For example, a day with WHO_HIGH_RISK and isRiskDay()
     * true gets execute(calendar_who_high), then execute(calendar_risk_day), and returns
     * calendar_risk_day; a day that matches nothing returns null and triggers no calls.
     */
    public static Integer processCalendarDay(CalendarDayDTO day, IconProcessor iconProcessor) {
        Integer lastIconId = null;

        // The null check is needed because switching on a null Integer throws NullPointerException
        // when it is unboxed; an unrecognised status reaches default and adds no icon.
        if (day.getComputeWhoTestStatus() != null) {
            switch (day.getComputeWhoTestStatus()) {
                case DatabaseConstants.Day.WHO_COMPUTE:
                    lastIconId = R.drawable.calendar_who_test;
                    iconProcessor.execute(lastIconId);
                    break;
                case DatabaseConstants.Day.WHO_NO_RISK:
                    lastIconId = R.drawable.calendar_who_low;
                    iconProcessor.execute(lastIconId);
                    break;
                case DatabaseConstants.Day.WHO_MEDIUM_RISK:
                    lastIconId = R.drawable.calendar_who_medium;
                    iconProcessor.execute(lastIconId);
                    break;
                case DatabaseConstants.Day.WHO_HIGH_RISK:
                    lastIconId = R.drawable.calendar_who_high;
                    iconProcessor.execute(lastIconId);
                    break;
                case DatabaseConstants.Day.WHO_VERY_HIGH_RISK:
                    lastIconId = R.drawable.calendar_who_very_high;
                    iconProcessor.execute(lastIconId);
                    break;
                default:
                    break;
            }
        }

        if (day.getDoctorAppointment() != null) {
            lastIconId = R.drawable.calendar_doctor_appointment;
            iconProcessor.execute(lastIconId);
        }

        // Any status other than SRD_DONT_SEND shows the single calendar_report icon, whatever the
        // specific status is.
        if (day.getSendReportDayStatus() != null && day.getSendReportDayStatus().intValue() != DatabaseConstants.Day.SRD_DONT_SEND) {
            lastIconId = R.drawable.calendar_report;
            iconProcessor.execute(lastIconId);
        }


        if (day.isRiskDay()) {
            lastIconId = R.drawable.calendar_risk_day;
            iconProcessor.execute(lastIconId);
        }

        if (day.isLastDay()) {
            lastIconId = R.drawable.calendar_target;
            iconProcessor.execute(lastIconId);
        }

        return lastIconId;
    }

    /**
     * Called once per applicable icon, in the order processCalendarDay checks them.
     */
    public interface IconProcessor {
        public void execute(Integer iconId);
    }

    /**
     * Keeps the Resources so the text is resolved only when getText is called, with the arguments
     * given then.
     */
    public static class IconDescriptor {
        private final Resources res;
        private final float textSize;
        private final int stringId;

        public IconDescriptor(Resources res, float textSize, int stringId) {
            this.res = res;

            this.textSize = textSize;
            this.stringId = stringId;
        }

        public float getTextSize() {
            return textSize;
        }

        /**
         * Resources.getString formats the string resource like String.format, so formatArgs must
         * fit its placeholders.
         */
        public String getText(Object... formatArgs) {
            return res.getString(stringId, formatArgs);
        }
    }
}
