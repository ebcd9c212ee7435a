/*
 * Shows the signed-in user's profile in an editable form and sends the edited values to the server
 * as an update request. The caller passes a UserDate in the arguments. onCreateView binds the
 * views, and fillUserInfo copies that data into them. The area, phone-code and contact-type
 * choices come back as ListDateEvent posts from ListSelectFragment, and each is kept in both
 * userDate and its own field. The update button gathers every value into a string map for the
 * presenter, whose onUpdateSuccess or onUpdateFailed callback reports the result. On success the
 * new name is posted as a WelcomeEvent before the page is left.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.UserDate;
import com.brabevio.sdk.oversea.core.datepicker.DateUtils;
import com.brabevio.sdk.oversea.core.datepicker.DatePickerDialog;
import com.brabevio.sdk.oversea.core.floatwindow.event.ListDateEvent;
import com.brabevio.sdk.oversea.core.floatwindow.event.WelcomeEvent;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.UserInfoContract.UserInfoPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.UserInfoContract.UserInfoView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.UserInfoPresenterImpl;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:修改用户信息页面
 */
public class UserInfoFragment extends BaseFragment implements DatePickerDialog.DatePickerListener, UserInfoView {
    /**
     * Argument key under which the caller stores the serializable UserDate;
     * WelcomeFragment.onUserInfoLoaded uses this same key.
     */
    public static String USER_INFO_KEY = "userInfo";
    /**
     * Set in onCreate to a UserInfoPresenterImpl built with this fragment as its view; the update
     * click is its only caller here.
     */
    private UserInfoPresenter presenter;
    private TextView accountText;
    private EditText nameEdit;
    private ImageView manImage;
    private ImageView womanImage;
    private TextView birthdayText;
    private TextView areaText;
    private EditText addressEdit;
    private TextView creaNumText;
    private EditText telEdit;
    private EditText thirdNameEdit;
    private TextView communicationText;
    private EditText emailEdit;
    private Button updateButton;
    /**
     * Rebuilt on every onCreateView by initDatePicker; the dates the user picks arrive in
     * onDateSelected.
     */
    private DatePickerDialog datePicker;
    /**
     * Gender toggle: false means male and is sent as gender "1", true means female and is sent as
     * "2".
     */
    private boolean isFemale = false;
    /**
     * Null until the user picks a date. Once set, fillUserInfo shows it instead of the loaded
     * birthday, so a pick survives the view being rebuilt.
     */
    private String selectedBirthday;
    /**
     * Taken from the arguments. List choices are written back into this same object, so a rebuilt
     * view reads them again.
     */
    private UserDate userDate;
    /**
     * These three fields take the loaded values in fillUserInfo and list choices in
     * onItemClickEvent, and the update request sends them as they are; "" when neither exists.
     */
    private String area = "";
    private String creaNum = "";
    private String communicationType = "";
    private static String TAG = "TRUserInfoFragment";
    /**
     * When given, args must carry the UserDate under USER_INFO_KEY for the form to be filled.
     */
    public static UserInfoFragment newInstance(Bundle args) {
        UserInfoFragment fragment = new UserInfoFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Order matters: the birthday first shows today's date, and fillUserInfo replaces it only when
     * a UserDate is present, so without one today's date stays shown.
     */
    private void setupDefaults() {
        initDatePicker();
        birthdayText.setText(DateUtils.formatDate(System.currentTimeMillis(), false));
        fillUserInfo();
    }

    /**
     * Runs on every onCreateView, so the whole form is rebuilt each time from userDate and
     * selectedBirthday rather than from earlier view state.
     */
    private void fillUserInfo() {
        Bundle data = getArguments();
        userDate = (UserDate) data.getSerializable(USER_INFO_KEY);
        if (userDate != null) {
            // getLoginDate() is dereferenced without a null check; the account of the current
            // login wins over the one in UserDate, which is only used when the login account is
            // empty.
            LoginDate loginDate = AccountManager.getInstance().getLoginDate();
            //优先使用当前登录账号
                if (TextUtils.isEmpty(loginDate.getAccount())) {
                    accountText.setText(userDate.getAccount());
                }
                else{
                    accountText.setText(loginDate.getAccount());
                }

            //未手动选择生日时使用接口返回的生日
            if (TextUtils.isEmpty(selectedBirthday)) {
                // An empty loaded birthday shows the please-choose text, which the update click
                // later turns back into an empty value.
                if (TextUtils.isEmpty(userDate.getBirthday())) {
                    birthdayText.setText(ResourcesUtils.getString("turing_sdk_please_choose", getActivity()));
                } else {
                    birthdayText.setText(userDate.getBirthday());
                }
            } else {
                birthdayText.setText(selectedBirthday);
            }
            //手机、所在城市、选择沟通方式
            if (!TextUtils.isEmpty(userDate.getArea())) {
                areaText.setText(userDate.getArea());
                area = userDate.getArea();
            }
            if (!TextUtils.isEmpty(userDate.getCrea_num())) {
                creaNumText.setText(userDate.getCrea_num());
                creaNum = userDate.getCrea_num();
            }
            if (!TextUtils.isEmpty(userDate.getCommunication_type())) {
                communicationText.setText(userDate.getCommunication_type());
                communicationType = userDate.getCommunication_type();
            }
            //名字、地址、第三方昵称、联系电话、邮箱
            nameEdit.setText(userDate.getName());
            emailEdit.setText(userDate.getEmail());
            addressEdit.setText(userDate.getAddress());
            telEdit.setText(userDate.getTel());
            thirdNameEdit.setText(userDate.getThird_name());
            //性别
            if(!"1".equals(userDate.getGender())){
                isFemale=true;
                manImage.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_unchecked", getActivity()));
                womanImage.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_checked", getActivity()));
            }
            else{
                isFemale=false;
                manImage.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_checked", getActivity()));
                womanImage.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_unchecked", getActivity()));
            }
        }

    }

    /**
     * The picker's range runs from 1970-01-02 to the moment the picker is built. The dialog cannot
     * be cancelled, does not loop or animate, and has its time display turned off.
     */
    private void initDatePicker() {
        //最小滑动时间
        long minTime = DateUtils.parseDate("1970-01-02", false);
        //最大滑动时间为当前
        long maxTime = System.currentTimeMillis();
        datePicker = new DatePickerDialog(getActivity(),
                this, minTime, maxTime);
        datePicker.setCancelable(false);
        datePicker.setScrollLoop(false);
        datePicker.setShowTime(false);
        datePicker.setShowAnim(false);
    }

    /**
     * notifyExit pairs with the notifyLogout called before the request. The WelcomeEvent carries
     * the name as typed, which WelcomeFragment stores in the login data, and then this page is
     * popped.
     */
    @Override
    public void onUpdateSuccess() {
        showMessage(ResourcesUtils.getString("turing_sdk_change_success",getActivity()));
        notifyExit();
        EventBus.getDefault().post(new WelcomeEvent(nameEdit.getText().toString()));
        popBackStack();
    }

    /**
     * Both the text and selectedBirthday are set, so a later fillUserInfo keeps this pick instead
     * of the loaded birthday.
     */
    @Override
    public void onDateSelected(long timeMillis) {
        //选择时间回调处理
        birthdayText.setText(DateUtils.formatDate(timeMillis, false));
        selectedBirthday = DateUtils.formatDate(timeMillis, false);

    }

    public void setPresenter(UserInfoPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows the message and calls notifyExit like the success path, but stays on this page with
     * the form as edited.
     */
    @Override
    public void onUpdateFailed(String msg) {
        showMessage(msg);
        notifyExit();
    }

    /**
     * Dispatches by view id. Each list row opens ListSelectFragment with its own list type, and
     * the chosen value returns through onItemClickEvent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == birthdayText.getId()) {
            datePicker.show(DateUtils.formatDate(System.currentTimeMillis(), false));
        } else if (v.getId() == areaText.getId()) {
            Bundle listBundle = new Bundle();
            listBundle.putInt(ListSelectFragment.listTypeKey, ListSelectFragment.TYPE_LOCATION);
            navigateTo(ListSelectFragment.newInstance(listBundle));
        } else if (v.getId() == creaNumText.getId()) {
            Bundle listBundle = new Bundle();
            listBundle.putInt(ListSelectFragment.listTypeKey, ListSelectFragment.TYPE_PHONE);
            navigateTo(ListSelectFragment.newInstance(listBundle));
        } else if (v.getId() == communicationText.getId()) {
            Bundle listBundle = new Bundle();
            listBundle.putInt(ListSelectFragment.listTypeKey, ListSelectFragment.TYPE_EMAIL);
            navigateTo(ListSelectFragment.newInstance(listBundle));
        } else if (v.getId() == manImage.getId()) {
            //select male
            if (isFemale) {
                manImage.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_checked", getActivity()));
                womanImage.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_unchecked", getActivity()));
                isFemale = false;
            }
        } else if (v.getId() == womanImage.getId()) {
            //select female
            if (!isFemale) {
                manImage.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_unchecked", getActivity()));
                womanImage.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_checked", getActivity()));
                isFemale = true;
            }
        } else if (v.getId() == updateButton.getId()) {

            //update user info
            HashMap<String, String> params = new HashMap<>();
            params.put("act", accountText.getText().toString());
            params.put("name", nameEdit.getText().toString());
            if (!isFemale) {
                params.put("gender", "1");
            } else {
                params.put("gender", "2");
            }
            // notifyLogout here pairs with notifyExit in both update callbacks.
            notifyLogout();
            showMessage(ResourcesUtils.getString("turing_sdk_update",getActivity()));
            params.put("address", addressEdit.getText().toString());
            // Sends the displayed date; the "please choose" text shown when no birthday exists is
            // sent as "".
            String birthday = birthdayText.getText().toString();
            params.put("birthday", birthday.equals(ResourcesUtils.getString("turing_sdk_please_choose", getActivity())) ? "" : birthday);
            params.put("tel", telEdit.getText().toString());
            params.put("third_name", thirdNameEdit.getText().toString());
            params.put("email", emailEdit.getText().toString());
            // These values come from the fields rather than the TextViews, so list choices made
            // since the page opened are included in the request.
            params.put("area",area);
            params.put("crea_num",creaNum);
            params.put("communication_type",communicationType);
            presenter.updateUserInfo(params);

        }
    }

    /**
     * Registers with EventBus for the whole fragment life, not just the view's life, so
     * ListDateEvent posts arrive while ListSelectFragment is showing; onDestroy unregisters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setPresenter(new UserInfoPresenterImpl(getActivity(), this));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_user_info", getActivity()), null);
        accountText = contentView.findViewById(ResourcesUtils.getID("tr_info_account", getActivity()));
        nameEdit = contentView.findViewById(ResourcesUtils.getID("tr_info_name", getActivity()));
        manImage = contentView.findViewById(ResourcesUtils.getID("tr_info_man", getActivity()));
        womanImage = contentView.findViewById(ResourcesUtils.getID("tr_info_woman", getActivity()));
        birthdayText = contentView.findViewById(ResourcesUtils.getID("tr_info_birthday", getActivity()));
        areaText = contentView.findViewById(ResourcesUtils.getID("tr_info_location", getActivity()));
        addressEdit = contentView.findViewById(ResourcesUtils.getID("tr_info_city", getActivity()));
        creaNumText = contentView.findViewById(ResourcesUtils.getID("tr_info_move_phone", getActivity()));
        telEdit = contentView.findViewById(ResourcesUtils.getID("tr_info_input_phone", getActivity()));
        thirdNameEdit = contentView.findViewById(ResourcesUtils.getID("tr_info_facebook_name", getActivity()));
        communicationText = contentView.findViewById(ResourcesUtils.getID("tr_info_message_type", getActivity()));
        emailEdit = contentView.findViewById(ResourcesUtils.getID("tr_info_message_id", getActivity()));
        updateButton = contentView.findViewById(ResourcesUtils.getID("tr_info_update", getActivity()));

        // Clicks from all seven views go to onClick. setupDefaults runs last because it needs
        // every view already bound.
        manImage.setOnClickListener(this);
        womanImage.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        areaText.setOnClickListener(this);
        creaNumText.setOnClickListener(this);
        communicationText.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        setupDefaults();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Runs on the main thread. Each choice updates userDate and its request field but not the
     * TextView; the text changes when fillUserInfo runs on the next onCreateView. Without a
     * userDate the choice is dropped, and any other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClickEvent(ListDateEvent event) {
        if (event.getType() == ListSelectFragment.TYPE_LOCATION) {
            //所在城市
            if (userDate != null) {
                userDate.setArea(event.getDate());
                area = event.getDate();
            }

        } else if (event.getType() == ListSelectFragment.TYPE_PHONE) {
            if (userDate != null) {
                userDate.setCrea_num(event.getDate());
                creaNum = event.getDate();
            }
        } else if (event.getType() == ListSelectFragment.TYPE_EMAIL) {
            //contact type
            if (userDate != null) {
                userDate.setCommunication_type(event.getDate());
                communicationType = event.getDate();
            }
        }
    }


}
