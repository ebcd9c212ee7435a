/*
 * Shows a list of TRListDate entries as two-column rows, reusing inflated rows through a view
 * holder kept in each row's tag. The list type given to the constructor picks what fills the
 * columns: the country alone, the country and its number, or the communication value alone.
 */
package com.brabevio.sdk.oversea.core.floatwindow.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.common.entity.TRListDate;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.ListSelectFragment;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.ArrayList;

public class DateListAdapter extends BaseAdapter
{
    /**
     * The adapter keeps the caller's list itself, replacing the field's initial empty list.
     */
    public DateListAdapter(Context context, int type, ArrayList<TRListDate> dateList)
    {
        cont = context;
        listType = type;
        data = dateList;
    }

    private Context cont;

    private int listType;

    private ArrayList<TRListDate> data = new ArrayList<TRListDate>();

    public TRListDate getDate(int position)
    {
        return data.get(position);
    }


    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int i)
    {
        return getDate(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * A recycled row already carries its holder in its tag. Only a new row is inflated and has its
     * children looked up, so scrolling does not repeat findViewById.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        if(view != null)
            holder = (ViewHolder) view.getTag();
        else
        {
            view = LayoutInflater.from(cont).inflate(
                    ResourcesUtils.getLayoutID("turing_sdk_list_date", cont), null);
            holder = new ViewHolder();
            holder.container = view.findViewById(ResourcesUtils.getID("tr_list_date", cont));
            holder.leftText = view.findViewById(ResourcesUtils.getID("tr_date_left", cont));
            holder.rightText = view.findViewById(ResourcesUtils.getID("tr_date_right", cont));
            view.setTag(holder);
        }

        // If the type matches none of the three constants, neither column is set, so a recycled
        // row keeps the text of the entry it showed before.
        if (listType == ListSelectFragment.TYPE_LOCATION)
        {
            holder.leftText.setText(data.get(position).getCountry());
            holder.rightText.setText("");
        } else if (listType == ListSelectFragment.TYPE_PHONE)
        {
            holder.leftText.setText(data.get(position).getCountry());
            // Joining with an empty string passes text to setText, whatever type getNumber
            // returns.
            holder.rightText.setText("" +data.get(position).getNumber());
        } else if(listType == ListSelectFragment.TYPE_EMAIL)
        {
            holder.leftText.setText(data.get(position).getCommunication());
            holder.rightText.setText("");
        }
        return view;
    }

    class ViewHolder{
        public LinearLayout container;
        public TextView leftText;
        public TextView rightText;
    }

    /**
     * Scratch reference that every getView call overwrites; it holds no state for any row between
     * calls.
     */
    private ViewHolder holder;
}
