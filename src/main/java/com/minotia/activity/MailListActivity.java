/*
 * Reads the device's phone contacts on a background thread, joins their numbers into one
 * comma-separated string and sends it to a validation request. The response body is decoded into
 * values that say whether each number is registered and whether it is a friend, and these are
 * grouped by kind. The values then become list rows: unregistered numbers take names from the
 * earlier contact scan by matching phone numbers. The rows are sorted by header and given to the
 * list on the UI thread. The request is sent only after the scan has filled contacts, so the name
 * matching always has the scanned list to read.
 */
package com.minotia.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.adapter.MailListAdapter;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.User;
import com.minotia.bean.UserDetail;
import com.minotia.bean.ValidateUserValue;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;
import com.minotia.util.RealPathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailListActivity extends CustomActivity {

    /**
     * Keys of valueMap; a key is put only when the first value of its kind arrives, so a missing
     * key means the response had no value of that kind.
     */
    private static final int REGISTER_ITEM = 0;// 平台注册的用户
    private static final int FRIENDS_ITEM = 1;// 好友列表中的用户
    private static final int NON_ITEM = 2;// 非平台注册的用户
    /**
     * The phone data URI gives one row per number, so a contact with two numbers becomes two
     * UserDetail entries.
     */
    private static final String[] PHONE_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,

    };
    private ListView mListView;
    /**
     * Written by the scan thread and read later by initListView to look up display names for
     * unregistered numbers.
     */
    private List<UserDetail> contacts;
    /**
     * Decoded response values in the order the server returned them; initListView walks this list,
     * not valueMap.
     */
    private List<ValidateUserValue> values;
    /**
     * Holds the same list objects that are filled in the loop, so values added after a put still
     * show up under their key.
     */
    private Map<Integer, List<ValidateUserValue>> valueMap;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_mail_list, true);
        setToolbarTitle(getString(R.string.friends_mail_list));
    }

    @Override
    protected void initViews() {
        super.initViews();
        mImageLoader = new ImageLoader(this, R.mipmap.ic_launcher);
        mListView = (ListView) findViewById(R.id.listView);
        // Starts the contact query off the main thread as soon as the views exist.
        initContactData();
    }

    private void initContactData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getContactInfo always returns a list, possibly empty, so this check always
                // passes and an empty string is still sent when there are no contacts.
                contacts = getContactInfo();
                if (contacts != null) {
                    // 验证联系人
                    StringBuilder sb = new StringBuilder();
                    String phones = "";
                    // The last number is appended without a comma and the loop breaks, so "111",
                    // "222", "333" become "111,222,333".
                    for (int i = 0; i < contacts.size(); i++) {
                        if (i == contacts.size() - 1) {
                            sb.append(contacts.get(i).getPhone());
                            break;
                        } else {
                            sb.append(contacts.get(i).getPhone()).append(",");
                        }
                    }

                    phones = sb.toString();
                    System.out.println(phones);
                    validateUser(phones);
                }
            }
        }).start();
    }

    private List<UserDetail> getContactInfo() {
        List<UserDetail> contacts = new ArrayList<UserDetail>();
        ContentResolver resolver = getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到联系人ID
                UserDetail userDetail = new UserDetail();
                long contactId = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                //得到联系人名称
                String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                //得到联系人手机号码
                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                //得到联系人头像ID
                long photoId = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

                //得到联系人姓名
                if (!TextUtils.isEmpty(contactName)) {
                    // The user is left null when the name is empty, which is why initListView
                    // checks getUser() before reading a name.
                    User user = new User();
                    user.setUserName(contactName);
                    userDetail.setUser(user);
                }

                //得到联系人电话号码
                if (!TextUtils.isEmpty(phoneNumber)) {
                    userDetail.setPhone(phoneNumber);
                }

                //得到联系人头像路径
                if (photoId > 0) {
                    // A photo id above zero means the contact has a photo; the path is resolved
                    // from the contact URI built from contactId.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    String imagePath = RealPathUtils.getRealPathFromURI(this, uri);
                    userDetail.setHeadPortrait(imagePath);
                }

                contacts.add(userDetail);
            }

            // Closed only after every row has been copied into a UserDetail, since the cursor is
            // read column by column inside the loop.
            phoneCursor.close();
        }

        return contacts;
    }

    private void validateUser(String phones) {
        // Shown before the request starts; onFinish hides it on both success and error.
        showProgressDialog();
        CustomHttpClient.validateUser(LOG_TAG, phones, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "validate user error...", throwable);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                MyLog.e(LOG_TAG, "validate user response " + jsonObject.toString());
                System.out.println("validate user response " + jsonObject.toString());
                // Rows are built only when success is true and body has elements; otherwise the
                // list keeps no adapter.
                if (jsonObject.optBoolean("success", false)) {
                    JSONArray body = jsonObject.optJSONArray("body");
                    if (!JSONUtils.isEmptyArray(body)) {
                        values = ValidateUserValue.decoding(body);
                        valueMap = new HashMap<Integer, List<ValidateUserValue>>();
                        List<ValidateUserValue> registerItems = new ArrayList<ValidateUserValue>();
                        List<ValidateUserValue> friendsItems = new ArrayList<ValidateUserValue>();
                        List<ValidateUserValue> nonItems = new ArrayList<ValidateUserValue>();
                        for (ValidateUserValue value : values) {
                            // A value that is registered but not a friend is one kind, and a value
                            // that is both registered and a friend is another. Everything else,
                            // meaning unregistered numbers, falls into the last group.
                            if (value.isRegistered() && !value.isFriend()) {
                                if (registerItems.isEmpty()) {
                                    valueMap.put(REGISTER_ITEM, registerItems);
                                }
                                registerItems.add(value);
                            } else if (value.isFriend() && value.isRegistered()) {
                                if (friendsItems.isEmpty()) {
                                    valueMap.put(FRIENDS_ITEM, friendsItems);
                                }
                                friendsItems.add(value);
                            } else {
                                if (nonItems.isEmpty()) {
                                    valueMap.put(NON_ITEM, nonItems);
                                }
                                nonItems.add(value);
                            }
                        }

                        // May run on the callback's thread, so initListView builds rows here and
                        // moves only the adapter work to the UI thread.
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
     * Registered contacts who are not yet friends, then the others under their contact names, A to
     * Z with "#" last. A registered row opens its detail; another row opens an SMS invite.
     */
    private void initListView() {
        final List<UserDetail> rows = new ArrayList<UserDetail>();
        for (ValidateUserValue value : values) {
            // Values that are both registered and friends fit neither branch, so existing friends
            // get no row.
            if (value.isRegistered() && !value.isFriend()) {
                rows.add(value.getUserDetail());
            } else if (!value.isRegistered()) {
                UserDetail row = new UserDetail();
                row.setPhone(value.getPhoneNumber());
                // The loop does not break. When several contacts share the number, the last one
                // with a name sets the nickname.
                for (UserDetail contact : contacts) {
                    if (value.getPhoneNumber().equals(contact.getPhone()) && contact.getUser() != null) {
                        row.setNickname(contact.getUser().getUserName());
                    }
                }
                // The header comes from the nickname, and the comparator below sorts by it.
                row.initHeader(row.getNickname());
                rows.add(row);
            }
        }
        // Equal headers compare as 0 and "#" always sorts after anything else. For example, "B",
        // "#", "A" sort to "A", "B", "#". Collections.sort is stable, so rows with the same header
        // keep their response order.
        Collections.sort(rows, new Comparator<UserDetail>() {
            @Override
            public int compare(UserDetail lhs, UserDetail rhs) {
                if (lhs.getHeader().equals(rhs.getHeader())) {
                    return 0;
                } else if (lhs.getHeader().equals("#")) {
                    return 1;
                } else if (rhs.getHeader().equals("#")) {
                    return -1;
                }
                return lhs.getHeader().compareTo(rhs.getHeader());
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.setAdapter(new MailListAdapter(MailListActivity.this, rows, mImageLoader));
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        UserDetail row = rows.get(position);
                        // A positive id opens the detail screen with the whole row. Any other id
                        // sends the stored phone number to an SMS invite.
                        if (row.getUserDetailId() > 0) {
                            IntentBuilder.startAddFriendsDetailActivity(MailListActivity.this, row);
                        } else {
                            IntentBuilder.startSendInviteMessage(MailListActivity.this, row.getPhone());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels requests under LOG_TAG, the tag passed to validateUser, so a request still in
        // flight is dropped when the screen goes away.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
