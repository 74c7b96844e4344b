/*
 * List adapter of the calling-code picker: each row (the given layout) shows a code's flag and
 * its code.
 */
package com.valderia.ui.inner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderia.ui.R;

import java.util.List;

public class ItemCityAdapter extends ArrayAdapter<ItemCityCode> {
    /**
     * This is the row layout inflated for new rows. It must contain the flag ImageView and the
     * code TextView whose ids getView looks up.
     */
    private final int resourceId;

    public ItemCityAdapter(Context context, int resourceId, List<ItemCityCode> list) {
        super(context, resourceId, list);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the list is reused, and a new one is inflated only when there is
        // none. Both ids are looked up again on every call.
        View view = convertView != null ? convertView : View.inflate(getContext(), resourceId, null);
        ItemCityCode item = getItem(position);
        ImageView flag = view.findViewById(R.id.ada_listview_itme_iv0);
        TextView code = view.findViewById(R.id.ada_listview_itme_tv0);
        flag.setImageResource(item.getResId());
        // getNum is the code as displayed, e.g. "+84".
        code.setText(item.getNum());
        return view;
    }
}
