/*
 * Shows one list row per SIM settings object. getView reuses a recycled row when one is supplied
 * and only inflates a new row from sim_list_item when there is none, then always fills it through
 * bindItemView. setItems replaces the adapter's whole contents, so callers hand over the full list
 * each time rather than a change.
 */
package ru.gg.dualsim.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;
import java.util.TimeZone;

import ru.gg.dualsim.R;
import ru.gg.dualsim.model.SimSoundSettings;
import ru.gg.dualsim.util.FontUtils;

class SimListAdapter extends ArrayAdapter<SimSoundSettings> {

    private DateFormat timeFormat;

    public SimListAdapter(final Context context) {
        super(context, 0);
        // The time format follows the context's locale and 12/24-hour preference, and is then
        // pinned to GMT so the device's zone offset is not applied when formatting.
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public View createItemView(int position, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.sim_list_item, parent,
                false);
        FontUtils.apply(view);
        return view;
    }

    /**
     * Looks up each text view by id and fills it only if the row layout has it. The item itself is
     * read first, so the position must be valid even when no view matches.
     */
    public void bindItemView(final int position, View view, ViewGroup parent) {
        TextView txtView = (TextView) view.findViewById(R.id.sim_list_item_slotid);
        final SimSoundSettings simItem = getItem(position);
        if (txtView != null) {

            // Slots are zero-based internally and shown one-based, so slot 0 is rendered through
            // slot_number with the value 1.
            txtView.setText(getContext().getString(R.string.slot_number, simItem.getSlot() + 1));
        }

        txtView = (TextView) view.findViewById(R.id.sim_list_item_name);
        if (txtView != null) {
            txtView.setText(simItem.getRingtoneUri());
        }
        if ((txtView = (TextView) view.findViewById(R.id.sim_list_item_phone)) != null) {
            txtView.setText(simItem.getRingtoneSetUri());
        }
        // Both branches set a background, which matters because a recycled row may still carry the
        // other state from its previous item.
        if (simItem.isEnabled()) {
            view.setBackgroundResource(R.drawable.sim_list_item_background);
        } else {
            view.setBackgroundResource(R.drawable.sim_list_disabled_item_background);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setItems(final List<SimSoundSettings> items) {
        // The adapter is emptied first, so the new list replaces the old one instead of being
        // appended to it; addAll is only available from Honeycomb, so older devices add items one
        // at a time.
        clear();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            addAll(items);
        } else {
            for (SimSoundSettings item : items) {
                add(item);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is non-null only when the list recycles a row, and then inflation is
        // skipped.
        if (convertView == null) {
            convertView = createItemView(position, parent);
        }
        bindItemView(position, convertView, parent);
        return convertView;
    }
}
