/*
 * A month-view date picker dialog. show inflates the layout, fills the weekday header from Monday
 * to Sunday and calls loadDate for the starting date. loadDate lists every date from the Monday on
 * or before the 1st to the Sunday on or after the month's last day, and hands the list to
 * GridAdapter. GridAdapter disables days outside that month and colours today's date. The arrow
 * buttons move currentDate by one month and rebuild the grid; tapping a day hands it to the
 * listener and dismisses the dialog.
 */
package com.norravio.vive.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.norravio.vive.R;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.UtilDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarPickerDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = CalendarPickerDialog.class.getSimpleName();

    private CalendarPickerSelectedDate listener;
    /**
     * currentDate is the month on screen and moves with the arrows; originalDate is only the date
     * shown when the dialog opens.
     */
    private Date currentDate, originalDate;
    private Context context;
    private LayoutInflater inflater;
    private android.widget.TextView titulo;


    public CalendarPickerDialog(Context context, Date originalDate, CalendarPickerSelectedDate listener) {
        super(context);
        this.context = context;
        this.originalDate = originalDate;
        this.listener = listener;

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }

    @Override
    public void show() {

        // The view is built in show rather than the constructor, so titulo and the day grid exist
        // only once show has run; changeMonth and loadDate depend on them.
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_calendarpicker, null);

        Button prevMonth = (Button) v.findViewById(R.id.b_month_back);
        Button nextMonth = (Button) v.findViewById(R.id.b_month_next);
        titulo = (android.widget.TextView) v.findViewById(R.id.tv_titulo_calendar);

        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);

        GridView gv = (GridView) v.findViewById(R.id.gv_title_days);
        ArrayList<String> days = new ArrayList<String>();

        days.add(context.getString(R.string.lunes));
        days.add(context.getString(R.string.martes));
        days.add(context.getString(R.string.miercoles));
        days.add(context.getString(R.string.jueves));
        days.add(context.getString(R.string.viernes));
        days.add(context.getString(R.string.sabado));
        days.add(context.getString(R.string.domingo));

        gv.setAdapter(new ArrayAdapter<String>(context,R.layout.adapter_text_row_1, days){

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((android.widget.TextView)row).setTextColor(context.getResources().getColor(R.color.text_normal_color));

                return row;

            }
        });

        // The content view must be set before loadDate, which finds gv_days through the dialog and
        // writes to titulo.
        super.setContentView(v);
        setCancelable(true);
        // The back key closes the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        loadDate(originalDate);
        super.show();
    }


    private void changeMonth(int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        // add() keeps the day within the new month (31 Jan + 1 gives 28 Feb, not 3 Mar).
        cal.add(Calendar.MONTH, months);
        loadDate(cal.getTime());
    }

    private void loadDate(Date date) {

        Calendar c, endCal;
        currentDate = date;

        // The title shows the month name and year of the date being loaded.
        titulo.setText(UtilDate.getTextFromDateWithFormat(date, "MMMM yyyy", context));

        GridView gw = (GridView) findViewById(R.id.gv_days);

        // Weeks run Monday to Sunday whatever the locale's first day of the week.
        c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(currentDate);
        // The month is saved before c moves back into the previous month, so GridAdapter can tell
        // which cells belong to the month shown.
        int currentMonth = c.get(Calendar.MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);

        // Setting day 0 rolls back to the last day of the previous month under the default lenient
        // Calendar. When the 1st is a Sunday, stepping back to the Saturday before setting Monday
        // makes the grid start six days earlier; for any other 1st it starts on the Monday of that
        // week, e.g. two days earlier for a Wednesday.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        else {
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }


        // endCal becomes the last day of the shown month: day 1 of the next month, then day 0. Day
        // 1 is set before any field is read, so 31 January does not first overflow into March;
        // December's month+1 rolls into January of the next year.
        endCal = Calendar.getInstance();
        endCal.setFirstDayOfWeek(Calendar.MONDAY);
        endCal.setTime(date);
        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
        endCal.set(Calendar.DAY_OF_MONTH, 1);
        endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH)-1);

        // Extends to the Sunday that ends the last week, so the grid always closes on a full row.
        if (endCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            endCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }

        ArrayList<Date> dates = new ArrayList<Date>();
        // Calendar.compareTo returns 1 only when c is later, so endCal's day is included; a Monday
        // start and a Sunday end give a multiple of seven cells, e.g. 35 for five rows.
        while (c.compareTo(endCal)!=1) {
            dates.add(c.getTime());
            // Day numbers past the month's end roll into the next month, so the loop crosses month
            // boundaries without special cases.
            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
        }

        GridAdapter adaptador = new GridAdapter(context, dates, currentMonth);
        gw.setAdapter(adaptador);

    }

    /**
     * The listener is optional; the dialog is dismissed after a tap either way.
     */
    private void selectedDate(Date date) {
        Log.i(TAG, "Date selected: " + date.toString());

        if (listener != null) {
            listener.selectedDate(date);
        }

        dismiss();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.b_month_back:
                changeMonth(-1);
                break;

            case R.id.b_month_next:
                changeMonth(1);
                break;

        }

    }

    private class GridAdapter extends BaseAdapter {

        private ArrayList<Date> array;
        private LayoutInflater inflater;
        private int currentMonth;
        /**
         * Filled from today's date when the adapter is built, not from originalDate.
         */
        private int originalDay, originalMonth, originalYear;
        private Typeface font;


        public GridAdapter(Context context, ArrayList<Date> dates, int currentMonth) {
            array = dates;
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            this.currentMonth = currentMonth;
            font = ConfigurationApp.getFont(context);

            Calendar c = Calendar.getInstance();
            originalDay = c.get(Calendar.DAY_OF_MONTH);
            originalMonth = c.get(Calendar.MONTH);
            originalYear = c.get(Calendar.YEAR);
        }

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            return array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ViewHolder {
            Button day;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_calendar_dialog, null);

                viewHolder = new ViewHolder();

                viewHolder.day = (Button) convertView.findViewById(R.id.b_day);

                convertView.setTag(viewHolder);

            }

            viewHolder = (ViewHolder) convertView.getTag();

            final Date date = array.get(position);

            viewHolder.day.setText(UtilDate.getTextFromDateWithFormat(date, "dd", context));
            viewHolder.day.setTypeface(font);
            // The listener is set again on every bind, so a recycled button always selects the
            // date it now shows.
            viewHolder.day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDate(date);
                }
            });

            Calendar c = Calendar.getInstance();
            c.setTime(date);

            if (c.get(Calendar.MONTH) != currentMonth) { // No es el mes actual, deshabilitamos.
                viewHolder.day.setEnabled(false);
            }
            else {
                viewHolder.day.setEnabled(true);
            }

            // Day, month and year must all match, so the same day number in another month or year
            // is not marked.
            if (c.get(Calendar.DAY_OF_MONTH) == originalDay && c.get(Calendar.MONTH) == originalMonth && c.get(Calendar.YEAR) == originalYear) {
                viewHolder.day.setTextColor(context.getResources().getColor(R.color.azul_botones));
            }


            return convertView;
        }
    }


    public interface CalendarPickerSelectedDate {
        public void selectedDate(Date date);
    }


}
