/*
 * Shows a pick list inside the float window and sends the chosen row back over the default
 * EventBus. The list type comes from the fragment arguments under listTypeKey. onCreateView
 * inflates the layout and finds the title and list views, then initList fills dataList and binds
 * it through DateListAdapter. When a row is tapped, onItemClick posts a ListDateEvent with that
 * row's value and the same list type, then pops this screen off the back stack.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.common.entity.LocationDate;
import com.brabevio.sdk.oversea.core.common.entity.TRListDate;
import com.brabevio.sdk.oversea.core.common.entity.TRLocationDate;
import com.brabevio.sdk.oversea.core.floatwindow.event.ListDateEvent;
import com.brabevio.sdk.oversea.core.floatwindow.listadapter.DateListAdapter;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ListSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    /**
     * Arguments key read by initList. A missing key gives 0, which matches no TYPE_ value, so the
     * list stays empty and the title keeps its layout text.
     */
    public static String listTypeKey = "listType";

    public static int TYPE_LOCATION =1;
    public static int TYPE_PHONE =2;
    public static int TYPE_EMAIL =3;

    private TextView titleView;
    private ListView listView;

    private DateListAdapter adapter;

    /**
     * Rows behind the adapter. The same list is passed to DateListAdapter and indexed by position
     * in onItemClick, so a tapped position maps straight to its row here.
     */
    private ArrayList<TRListDate> dataList = new ArrayList<>();

    /**
     * Set once in initList and read again on every click to pick which field of the row is sent.
     */
    private int listType;

    /**
     * Callers need to pass a bundle holding the list type, because initList reads getArguments()
     * without a null check.
     */
    public static ListSelectFragment newInstance(Bundle bundle) {
        ListSelectFragment fragment = new ListSelectFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Location and phone lists are built the same way from LocationDate.getLocationDate(): one row
     * per entry, holding its name, its area code and an empty third field. Only the title differs
     * between them. The email type adds a single row whose number is 0 and whose third field is
     * the localized email label.
     */
    private void initList() {
        listType = getArguments().getInt(listTypeKey,0);

        if (listType == TYPE_LOCATION){
            titleView.setText(ResourcesUtils.getString("turing_sdk_choose_location",getActivity()));
            for (TRLocationDate locationDate : LocationDate.getLocationDate()) {
                dataList.add(new TRListDate(locationDate.getChName(),locationDate.getAreaCode(),""));
            }
        }else if (listType == TYPE_PHONE){
            titleView.setText(ResourcesUtils.getString("turing_sdk_phone_area_code",getActivity()));
            for (TRLocationDate locationDate : LocationDate.getLocationDate()) {
                dataList.add(new TRListDate(locationDate.getChName(),locationDate.getAreaCode(),""));
            }
        }else if (listType == TYPE_EMAIL){
            titleView.setText(ResourcesUtils.getString("turing_sdk_communication_way",getActivity()));
            dataList.add(new TRListDate("",0,ResourcesUtils.getString("turing_sdk_email",getActivity())));
        }

        adapter = new DateListAdapter(getActivity(), listType, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_user_info_list",getActivity()), null);
        titleView = contentView.findViewById(ResourcesUtils.getID("tr_info_title",getActivity()));
        listView = contentView.findViewById(ResourcesUtils.getID("tr_info_list",getActivity()));

        // initList runs only after titleView and listView are assigned above, since it writes to
        // both.
        initList();
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each type sends a different field of the tapped row as a string: the name for location,
        // the communication label for email, and for phone the number turned into text by
        // concatenation, so 86 becomes "86".
        if (listType == TYPE_LOCATION){
            EventBus.getDefault().post(new ListDateEvent(dataList.get(position).getCountry(),listType));
        }else if (listType == TYPE_PHONE){
            EventBus.getDefault().post(new ListDateEvent(dataList.get(position).getNumber()+"",listType));
        }else if (listType == TYPE_EMAIL){
            EventBus.getDefault().post(new ListDateEvent(dataList.get(position).getCommunication(),listType));
        }

        // Pops after posting, so the event is already out when the screen closes. An unknown type
        // posts nothing but still pops.
        popBackStack();
    }
}
