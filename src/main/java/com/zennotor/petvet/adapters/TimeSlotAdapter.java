/*
 * Shows selectable time slots, each a map with slotTime and slotId keys, and reports the tapped
 * one. Binding colours a row as selected only after a tap has recorded it. The tap listener moves
 * the highlight from the last tapped TextView to the new one and stores its position, which
 * getSelectedValues then reads. Two static helpers turn a twelve-hour slot time into
 * twenty-four-hour form and pick a greeting from it.
 */
package com.zennotor.petvet.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennotor.petvet.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TextViewHolder> {
    private List<HashMap<String,String>> mItems = new ArrayList<HashMap<String,String>>();
    TextView lastSelected;
    /**
     * Starts at 0, so getSelectedValues returns the first slot even before any tap; lastSelected
     * stays null until the first tap.
     */
    int lastSelectedPos = 0;

    public TimeSlotAdapter() {
        super();
    }

    /**
     * Does not notify; resets the selection so a shorter list cannot be read past its end.
     */
    public void clear(){
        mItems.clear();
        lastSelectedPos = 0;
        lastSelected = null;
    }

    public void addItem(HashMap<String,String>slot) {
        mItems.add(slot);
    }

    public void addItems(List<HashMap<String,String>> slots) {
        mItems.addAll(slots);
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.time_slot_item, parent, false);
        TextViewHolder holder = new TextViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
        String slotTime = mItems.get(position).get("slotTime");
        holder.textView.setText(slotTime);
        // A recycled view shows the tapped slot's colour only while it holds that slot.
        boolean selected = lastSelected != null && position == lastSelectedPos;
        if (selected) lastSelected = holder.textView;
        holder.textView.setBackgroundColor(selected ? holder.textView.getResources().getColor(R.color.colorPrimary) : Color.parseColor("#f9f9f9"));

        holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the previously tapped view is repainted, and the stored position is the
                    // one captured when the row was bound.
                    if(lastSelected!=null)
                        lastSelected.setBackgroundColor(Color.parseColor("#f9f9f9"));
                    lastSelected =(TextView)v;
                    lastSelectedPos = position;
                    v.setBackgroundColor(v.getResources().getColor(R.color.colorPrimary));
                }
         });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView =(TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * An empty list gives an empty map. Otherwise both keys of the slot at lastSelectedPos are
     * copied, and a key absent from that slot gives null.
     */
    public Map<String,String> getSelectedValues() {
        Map<String,String> selectedValue = new HashMap<>();
        selectedValue.clear();
        if(mItems.size()>0) {
            selectedValue.put("slotTime",mItems.get(lastSelectedPos).get("slotTime"));
            selectedValue.put("slotId", mItems.get(lastSelectedPos).get("slotId"));
        }
        return selectedValue;
    }

    /**
     * Convert twelve hours format into twenty four hours format
     *
     * @param twelveHourTime twelve hour formatted time
     * @return twenty four hour formatted time
     * @throws ParseException
     */
    public static String convertTo24HoursFormat(String twelveHourTime) throws ParseException {
        // The US locale fixes the AM/PM markers, so "02:30PM" becomes "14:30". Input that does not
        // match hh:mma throws ParseException.
        final DateFormat TWELVE_TF = new SimpleDateFormat("hh:mma", Locale.US);
        final DateFormat TWENTY_FOUR_TF = new SimpleDateFormat("HH:mm", Locale.US);
        return TWENTY_FOUR_TF.format(TWELVE_TF.parse(twelveHourTime));

    }

    public static String getGreeting(String timeSlot) throws ParseException {
        String twentyFourHourTimeSlot = convertTo24HoursFormat(timeSlot);
        // Zero-padded HH:mm strings sort like times, so string comparison works. "10:59AM" becomes
        // "10:59", which gives Morning, and "11:00AM" gives Afternoon. "03:00PM" becomes "15:00",
        // which is not below "15:00", so it gives Evening.
        int compareForMorning= twentyFourHourTimeSlot.compareTo("11:00");
        int compareForAfternoon= twentyFourHourTimeSlot.compareTo("15:00");
        String greet="Evening";
        if(compareForMorning<0){
            greet="Morning";
        }else if(compareForMorning>=0 && compareForAfternoon<0){
            greet="Afternoon";
        }
        return greet;
    }

}
