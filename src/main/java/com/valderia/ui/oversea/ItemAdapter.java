/*
 * List adapter of the history accounts under an account field: each row (the given layout) shows
 * the account name and a delete icon. The delete icon takes the entry out of the list and tells
 * the screen through ImageOnclickListener.clickNotify, which rewrites the saved history.
 */
package com.valderia.ui.oversea;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderia.ui.R;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<Item> {
    private final int resourceId;
    private final List<Item> list;
    private final ImageOnclickListener listener;

    public interface ImageOnclickListener {
        void clickNotify(String account_name);
    }

    public ItemAdapter(Context context, int resourceId, List<Item> list, ImageOnclickListener listener) {
        super(context, resourceId, list);
        this.resourceId = resourceId;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(getContext(), resourceId, null);
        Item item = getItem(position);
        TextView name = view.findViewById(R.id.adapter_tv_account);
        ImageView delete = view.findViewById(R.id.adapter_iv_delete);
        name.setText(item.getAccount_name());
        delete.setOnClickListener(v -> {
            // The screen rewrites the saved history from the list it holds, so the entry leaves
            // the list first.
            list.remove(item);
            notifyDataSetChanged();
            if (listener != null) {
                listener.clickNotify(item.getAccount_name());
            }
        });
        return view;
    }
}
