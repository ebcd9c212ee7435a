/*
 * Shows a non-cancellable dialog listing the descriptions of permissions the app needs. One button
 * reports refusal to a Listener and the other opens this app's system settings page. BaseDialog
 * drives the order of calls: onCreateView inflates the layout and finds the list and buttons by
 * resource name, and setUiBeforeShow must come after it because it fills the list and wires those
 * buttons. Only wrappers with both a description and a usage are shown.
 */
package com.brabevio.sdk.oversea.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.ArrayList;

public class PermissionSettingDialog extends BaseDialog<PermissionSettingDialog> {
    public interface Listener {
        void onRefuse();
    }

    private ListView mListView;
    private Button refuseBtn;
    private Button goSettingsBtn;

    private ArrayList<PermissionWrapper> permissionList;

    private Listener mListener;
    /**
     * Passed to startActivityForResult so the host activity can recognise the result when the user
     * returns from settings.
     */
    private int requestCode = 1;

    public PermissionSettingDialog(Context context, ArrayList<PermissionWrapper> permissionList, int requestCode,Listener listener) {
        super(context);
        this.permissionList = new ArrayList<PermissionWrapper>();
        this.mListener = listener;
        this.requestCode = requestCode;
        // Copies into a fresh list, so the caller's list is not changed. A wrapper whose
        // description or usage is null or empty is dropped, and a null input list throws a
        // NullPointerException.
        for (PermissionWrapper permission : permissionList) {
            if (!TextUtils.isEmpty(permission.getDescription()) && !TextUtils.isEmpty(permission.getUsage())) {
                this.permissionList.add(permission);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        permissionList = null;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_permission_init_settings_dialog", mContext), null);
        mListView = view.findViewById(ResourcesUtils.getID("tr_pis_perm_lv", mContext));
        refuseBtn = view.findViewById(ResourcesUtils.getID("tr_pis_refuse_btn", mContext));
        goSettingsBtn = view.findViewById(ResourcesUtils.getID("tr_pis_go_setting_btn", mContext));
        // Back presses and touches outside cannot close the dialog, so the user has to leave
        // through one of the two buttons.
        setCancelable(false);

        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        MyAdapter adapter = new MyAdapter(mContext, permissionList);
        mListView.setAdapter(adapter);

        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refusal is reported before the dialog closes; when no listener is set, the
                // click does nothing.
                if (mListener != null) {
                    mListener.onRefuse();
                    dismiss();
                }
            }
        });
        goSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts builds a package: URI from the app's package name, which
                // ACTION_APPLICATION_DETAILS_SETTINGS needs to open this app's details page.
                // mContext must be an Activity for this cast and for the result to be delivered.
                intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                ((Activity)mContext).startActivityForResult(intent, requestCode);

                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private static class ViewHolder {
        public TextView nameTv;
    }

    /**
     * Lists the filtered wrappers by description. isEnabled returns false for every row, so rows
     * cannot be selected or clicked.
     */
    private class MyAdapter extends BaseAdapter {

        private Context mContext;

        private ArrayList<PermissionWrapper> data = null;

        public MyAdapter(Context context, ArrayList<PermissionWrapper> data) {
            mContext = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public PermissionWrapper getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, which avoids another inflate
            // and findViewById. New rows are inflated and tagged here.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                int layoutId = ResourcesUtils.getLayoutID("turing_sdk_permission_init_settings_item_view", mContext);
                convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
                holder.nameTv = convertView.findViewById(ResourcesUtils.getID("tr_pisi_name_tv", mContext));
                convertView.setTag(holder);
            }
            holder.nameTv.setText(getItem(position).getDescription());
            return convertView;
        }
    }
}
