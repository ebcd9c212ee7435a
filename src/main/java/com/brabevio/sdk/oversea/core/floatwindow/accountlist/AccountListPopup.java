/*
 * Shows a popup list of saved accounts. Tapping a row passes that account's name and password to
 * the registered OnAccountSelectListener. Tapping a row's delete icon removes the account through
 * AccountManager and drops it from the list. The popup and its adapter share one ArrayList, so a
 * deletion in the adapter also changes the list that clicks read from.
 */
package com.brabevio.sdk.oversea.core.floatwindow.accountlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.common.entity.User;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;

import java.util.ArrayList;

public class AccountListPopup extends BasePopupWindow {
    private ListView accountList;
    /**
     * The constructor replaces this initial empty list with the caller's list. The same reference
     * is then handed to the adapter, so the caller's list is also changed by deletions.
     */
    private ArrayList<User> accounts = new ArrayList<>();
    private OnAccountSelectListener listener;

    public AccountListPopup(Context context, int layoutId, int width, int height, ArrayList<User> accountList) {
        super(context, layoutId, width, height);
        this.accounts = accountList;
        // setupList uses accountList, which only initViews assigns, so initViews must already have
        // run when this line executes.
        setupList();
    }

    @Override
    protected void initViews() {
        accountList = contentView.findViewById(ResourcesUtils.getID("pop_list", context));
    }


    private void setupList() {
        AccountAdapter adapter = new AccountAdapter(context, accounts);
        accountList.setAdapter(adapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is used without a null check, so setOnAccountSelectListener must be
                // called before any row can be clicked. Because the popup and adapter share one
                // list, a position is still correct here after a row has been deleted.
                listener.onAccountSelected(accounts.get(position).getAccount(), accounts.get(position).getPwd());
            }
        });
    }

    public void setOnAccountSelectListener(OnAccountSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAccountSelectListener {
        void onAccountSelected(String userName, String pwd);
    }

    public void close() {
        // popupWindow comes from BasePopupWindow and is dismissed directly.
        popupWindow.dismiss();
    }

    private class AccountAdapter extends BaseAdapter {
        class ViewHolder {
            public TextView accountText;
            public ImageView deleteButton;
        }

        private Context context = null;
        /**
         * A single holder field is reused for every bound row, and getView reassigns it before
         * each use.
         */
        private ViewHolder holder;
        private ArrayList<User> accounts;

        public AccountAdapter(Context context, ArrayList<User> accountList) {
            this.context = context;
            this.accounts = accountList;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                // A recycled row carries the ViewHolder that was stored in its tag below, so the
                // child views are not looked up again.
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutID("turing_sdk_pop_list_item", context), null);
                holder = new ViewHolder();
                holder.accountText = convertView.findViewById(ResourcesUtils.getID("tr_item_account", context));
                holder.deleteButton = convertView.findViewById(ResourcesUtils.getID("tr_item_delete", context));
                convertView.setTag(holder);
            }
            holder.accountText.setText(accounts.get(position).getAccount());
            // The click listener is set again on every bind, so each click uses the position of
            // the row as it is currently bound rather than a stale one.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountManager.getInstance().deleteAccount(accounts.get(position).getAccount());
                    // Removing by index shifts the later entries down one place.
                    // notifyDataSetChanged rebinds the rows so their listeners pick up the new
                    // positions: with three accounts, deleting row 0 makes the former row 1 become
                    // position 0.
                    accounts.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

}
