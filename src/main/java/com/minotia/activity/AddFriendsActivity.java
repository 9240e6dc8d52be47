/*
 * Shows the phone's contacts split by registration status and lets the user invite the ones who
 * are not registered. initViews wires the buttons and starts initContactData, which reads every
 * phone row from the contacts provider, joins the numbers and sends them to validateUser. The
 * server's answer is sorted into groupValues and childValues, which initListView hands to a new
 * ExpandableListAdapter. The adapter reads those activity fields directly and keeps a
 * position-keyed selection set, which sendInvite later reads to build the recipient string.
 * Tapping a child either opens a detail page or toggles its selection, and onDestroy cancels
 * pending requests by tag.
 */
package com.minotia.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.User;
import com.minotia.bean.UserDetail;
import com.minotia.bean.ValidateUserValue;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;
import com.minotia.util.RealPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendsActivity extends CustomActivity {

    private ImageView closeBtn;

    private ExpandableListView mListView;
    private ExpandableListAdapter mAdapter;

    private TextView inviteBtn;
    private TextView searchTv;

    /**
     * Filled by getContactInfo with one entry per phone-number row; the adapter searches it to put
     * a contact name on rows that are not registered.
     */
    private List<UserDetail> contacts;// 联系人信息
    /**
     * Every value decoded from the last validation response, before it is sorted into groups.
     */
    private List<ValidateUserValue> values;
    /**
     * Category lists keyed by REGISTER_ITEM, FRIENDS_ITEM or NON_ITEM; a key is present only when
     * its category got at least one value.
     */
    private Map<Integer, List<ValidateUserValue>> valueMap;
    /**
     * Header titles in display order; the title at index i belongs to the rows at childValues
     * index i.
     */
    private List<String> groupValues;
    /**
     * Rows per group. After a response it holds exactly two lists, registered non-friends at 0 and
     * not registered at 1, which is why the adapter's selection code reads index 1.
     */
    private List<List<ValidateUserValue>> childValues;

    /**
     * These are keys into valueMap, not list positions: the displayed group order comes from the
     * add calls in onResponse.
     */
    private static final int REGISTER_ITEM = 0;// 注册用户项
    private static final int FRIENDS_ITEM = 1;// 好友用户项
    private static final int NON_ITEM = 2;// 未注册用户项

    // 邀请好友获取联系人需要的参数
    private static final String[] PHONE_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, ActivityOptions.build().supportButterKnife(true));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_friends);
    }

    @Override
    protected void initViews() {
        // Assigns the inherited mImageLoader, which getChildView uses, so it must be set before
        // any list is built.
        mImageLoader = new ImageLoader(this, R.mipmap.ic_launcher);
        closeBtn = (ImageView) findViewById(R.id.closeBtn);
        inviteBtn = (TextView) findViewById(R.id.inviteBtn);
        searchTv = (TextView) findViewById(R.id.searchTv);
        mListView = (ExpandableListView) findViewById(R.id.listView);
        // Listeners are set first, then the contact load starts; that load ends in a network call
        // whose response builds the list.
        initListener();
        initContactData();
    }

    private void initListener() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.startSearchFriendsActivity(AddFriendsActivity.this);
            }
        });
    }

    /**
     * 获取联系人并校验其注册状态
     */
    private void initContactData() {
        // The contact query and the join run inside a runnable posted with runOnUiThread. With no
        // contacts nothing is sent, so no adapter is built and the invite button does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contacts = getContactInfo();
                if (contacts != null && contacts.size() > 0) {
                    // Joins numbers with commas and no trailing separator: numbers A, B and C give
                    // "A,B,C".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < contacts.size(); i++) {
                        if (i == contacts.size() - 1) {
                            sb.append(contacts.get(i).getPhone());
                            break;
                        } else {
                            sb.append(contacts.get(i).getPhone()).append(",");
                        }
                    }
                    validateUser(sb.toString());
                }
            }
        });
    }

    /**
     * 发送邀请
     */
    private void sendInvite() {
        // Before a validation response has built the adapter, a tap on invite is ignored.
        if (mAdapter != null) {
            // Only the second group, the contacts that are not registered, can be selected for
            // this.
            ArrayList<ValidateUserValue> selectedContacts = mAdapter.getSelectedItem();
            if (selectedContacts != null && selectedContacts.size() > 0) {
                // Recipients are joined with semicolons instead of commas: picks A and B give
                // "A;B".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < selectedContacts.size(); i++) {
                    if (i == selectedContacts.size() - 1) {
                        sb.append(selectedContacts.get(i).getPhoneNumber());
                        break;
                    } else {
                        sb.append(selectedContacts.get(i).getPhoneNumber()).append(";");
                    }
                }
                IntentBuilder.startSendInviteMessage(this, sb.toString());
            } else {
                showToast("请选择邀请的联系人!");
            }
        }
    }

    /**
     * 获取联系人信息
     */
    private List<UserDetail> getContactInfo() {
        // Reads every row of the phone-number table, so a contact with two numbers yields two
        // UserDetail entries. It returns an empty list, never null, when the query gives no
        // cursor.
        List<UserDetail> contacts = new ArrayList<>();
        ContentResolver resolver = getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                UserDetail userDetail = new UserDetail();
                // 得到联系人ID
                long contactid = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                // 得到联系人名称
                String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // 得到联系人手机号码
                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // 得到联系人头像ID
                long photoId = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                // A row with an empty name leaves the User unset, and getChildView then shows the
                // number instead of a name.
                if (!TextUtils.isEmpty(contactName)) {
                    User user = new User();
                    user.setUserName(contactName);
                    userDetail.setUser(user);
                }
                if (!TextUtils.isEmpty(number)) {
                    userDetail.setPhone(number);
                }
                // photoid大于0表示联系人有头像
                if (photoId > 0) {
                    // The head portrait path is resolved from the contact's own URI, built from
                    // its contact ID, not from the photo ID.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                    String headPortrait = RealPathUtils.getRealPathFromURI(this, uri);
                    userDetail.setHeadPortrait(headPortrait);
                }
                contacts.add(userDetail);
            }
            phoneCursor.close();
        }
        return contacts;
    }

    /**
     * Shows a progress dialog that onFinish hides. The request is tagged with LOG_TAG so onDestroy
     * can cancel it.
     */
    private void validateUser(String phoneNumbers) {
        showProgressDialog();
        CustomHttpClient.validateUser(LOG_TAG, phoneNumbers, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "validate user error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "validate user response " + response.toString());
                System.out.println("validate user response " + response.toString());
                // A failed or empty response leaves the previous list as it was; on the first load
                // that means no list at all.
                if (response.optBoolean("success", false)) {
                    JSONArray body = response.optJSONArray("body");
                    if (!JSONUtils.isEmptyArray(body)) {
                        values = ValidateUserValue.decoding(body);
                        valueMap = new HashMap<>();
                        List<ValidateUserValue> registerUsers = new ArrayList<>();
                        List<ValidateUserValue> friendsUsers = new ArrayList<>();
                        List<ValidateUserValue> nonUsers = new ArrayList<>();
                        // Registered non-friends go to registerUsers and registered friends go to
                        // friendsUsers. Anything not registered goes to nonUsers. Each list is put
                        // into valueMap just before its first add, so an unused category gets no
                        // key.
                        for (ValidateUserValue value : values) {
                            if (value.isRegistered() && !value.isFriend()) {
                                if (registerUsers.isEmpty()) {
                                    valueMap.put(REGISTER_ITEM, registerUsers);
                                }
                                registerUsers.add(value);
                            } else if (value.isFriend() && value.isRegistered()) {
                                if (friendsUsers.isEmpty()) {
                                    valueMap.put(FRIENDS_ITEM, friendsUsers);
                                }
                                friendsUsers.add(value);
                            } else {
                                if (nonUsers.isEmpty()) {
                                    valueMap.put(NON_ITEM, nonUsers);
                                }
                                nonUsers.add(value);
                            }
                        }
                        // Both lists are rebuilt on each response. The registered and
                        // not-registered groups are always added, even when empty, so childValues
                        // has two entries and index 1 in the adapter exists; the friends list is
                        // kept only in valueMap.
                        groupValues = new ArrayList<>();
                        childValues = new ArrayList<>();
                        addRegisterValues(registerUsers);
                        addNonValues(nonUsers);
                        // Builds a new adapter, so every earlier selection is reset.
                        initListView();
                    }
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    /**
     * 添加已注册用户区域数据
     */
    private void addRegisterValues(List<ValidateUserValue> registerUser) {
        // The group holds the passed list by reference, so rows added to it later would show up in
        // the group.
        groupValues.add("已注册用户");
        childValues.add(registerUser);
    }

    /**
     * 添加好友用户区域数据
     */
    private void addFriendsValues(List<ValidateUserValue> friendsUsers) {
        groupValues.add("好友用户");
        childValues.add(friendsUsers);
    }

    /**
     * 添加未注册用户区域数据
     */
    private void addNonValues(List<ValidateUserValue> nonUsers) {
        groupValues.add("未注册用户");
        childValues.add(nonUsers);
    }

    private void initListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter reads childValues and groupValues from its constructor on, so both
                // must be filled before this runs.
                mAdapter = new ExpandableListAdapter(AddFriendsActivity.this);
                mListView.setAdapter(mAdapter);
                mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // A child whose value carries a UserDetail opens that detail page; any
                        // other child toggles its selection. The selection is looked up by child
                        // position alone, and returning true marks the click as handled.
                        UserDetail userDetail = childValues.get(groupPosition).get(childPosition).getUserDetail();
                        if (userDetail != null) {
                            IntentBuilder.startAddFriendsDetailActivity(AddFriendsActivity.this, userDetail);
                        } else {
                            if (mAdapter.isItemSelected(childPosition)) {
                                mAdapter.setItemSelected(childPosition, false);
                            } else {
                                mAdapter.setItemSelected(childPosition, true);
                            }
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Adapter over the activity's groupValues and childValues. Selection lives in a
     * SparseBooleanArray keyed by child position, seeded from the size of the second group.
     */
    private class ExpandableListAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private SparseBooleanArray mSelectedPositions;

        public ExpandableListAdapter(Context context) {
            mContext = context;
            this.mInflater = LayoutInflater.from(context);
            init();
        }

        private void init() {
            mSelectedPositions = new SparseBooleanArray();
            // Seeds false for each row of group 1; SparseBooleanArray.get already returns false
            // for absent keys.
            for (int i = 0; i < childValues.get(1).size(); i++) {
                mSelectedPositions.put(i, false);
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns zero while no response has built childValues.
            return childValues != null ? childValues.get(groupPosition).size() : 0;
        }

        @Override
        public ValidateUserValue getChild(int groupPosition, int childPosition) {
            return childValues.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.add_friends_list_item, null);
                viewHolder = new ChildViewHolder();
                viewHolder.headPortraitIv = (ImageView) convertView.findViewById(R.id.headPortraitIv);
                viewHolder.nicknameTv = (TextView) convertView.findViewById(R.id.nicknameTv);
                viewHolder.selectedIv = (ImageView) convertView.findViewById(R.id.selectedIv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            // The check icon first follows the selection state of this child position; registered
            // rows then hide it again below.
            if (mSelectedPositions.get(childPosition)) {
                viewHolder.selectedIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIv.setVisibility(View.GONE);
            }
            ValidateUserValue value = getChild(groupPosition, childPosition);
            // Registered rows take picture and nickname from the server's UserDetail. Other rows
            // get the default picture and a name found in contacts by exact number match.
            if (value.isRegistered()) {
                mImageLoader.loadImage(value.getUserDetail().getHeadPortrait(), viewHolder.headPortraitIv, R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
                viewHolder.nicknameTv.setText(value.getUserDetail().getNickname());
                viewHolder.selectedIv.setVisibility(View.GONE);
            } else {
                mImageLoader.loadImage(mContext, R.drawable.mine_icon_def_nor, viewHolder.headPortraitIv);
                // If several contacts share the number, the last match wins; a contact without a
                // name shows its number. With no match, a recycled view keeps its old text.
                for (UserDetail contact : contacts) {
                    if (value.getPhoneNumber().equals(contact.getPhone())) {
                        viewHolder.nicknameTv.setText(contact.getUser() != null ? contact.getUser().getUserName() : contact.getPhone());
                    }
                }
            }
            return convertView;
        }

        public void setItemSelected(int position, boolean isChecked) {
            mSelectedPositions.put(position, isChecked);
            // Redraws every row so the check icons follow the new state.
            notifyDataSetChanged();
        }

        public boolean isItemSelected(int position) {
            return mSelectedPositions.get(position);
        }

        public ArrayList<ValidateUserValue> getSelectedItem() {
            ArrayList<ValidateUserValue> selectedContacts = new ArrayList<ValidateUserValue>();
            // Collects the selected positions of group 1, in list order.
            for (int i = 0; i < childValues.get(1).size(); i++) {
                if (isItemSelected(i)) {
                    selectedContacts.add(childValues.get(1).get(i));
                }
            }
            return selectedContacts;
        }

        @Override
        public int getGroupCount() {
            return groupValues != null ? groupValues.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupValues.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.add_friends_list_header, null);
                viewHolder = new GroupViewHolder();
                viewHolder.headerTv = (TextView) convertView.findViewById(R.id.headerTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            // A header shows the title at the same index in groupValues.
            viewHolder.headerTv.setText(groupValues.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is clickable, so onChildClick fires for rows in both groups.
            return true;
        }

        private class ChildViewHolder {
            ImageView headPortraitIv;
            TextView nicknameTv;
            ImageView selectedIv;
        }

        private class GroupViewHolder {
            TextView headerTv;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests sent under LOG_TAG before the activity goes away.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
