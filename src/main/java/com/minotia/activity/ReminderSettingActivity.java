/*
 * Lets the user pick a reminder date and switch a date reminder on or off. Both settings are kept
 * in SharedPreferencesManager, and the alarm service is told through IntentBuilder. On start,
 * checkStatus restores the toggle and the date label from preferences, and only then does
 * initListener attach listeners. The toggle reads the on-screen label to decide whether a date
 * exists. The picker writes the date to preferences and restarts the alarm when the reminder is
 * on.
 */
package com.minotia.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.pickerview.widget.TimePopupWindow;
import com.minotia.ui.CustomToggleButton;
import com.minotia.util.TimeUtils;

import java.util.Date;

public class ReminderSettingActivity extends CustomActivity {

    private CustomToggleButton reminderSpecifiedDateBtn;
    private TextView reminderTimeTv;

    private View alarmLayout;

    private TimePopupWindow pwTime;

    @Override
    protected void setContentView() {

        setContentView(R.layout.activity_reminder_setting, true);
        setToolbarTitle(getString(R.string.note_reminder_setting));
    }

    @Override
    protected void initViews() {

        reminderSpecifiedDateBtn = (CustomToggleButton) findViewById(R.id.reminderSpecifiedDateBtn);
        reminderTimeTv = (TextView) findViewById(R.id.reminderTimeTv);

        alarmLayout = findViewById(R.id.alarmLayout);

        // checkStatus runs before any listener exists, so restoring the toggle state neither saves
        // preferences nor starts the alarm service.
        checkStatus();
        initListener();
    }

    private void checkStatus() {
        if (SharedPreferencesManager.isOpenSpecifiedDate(this)) {
            reminderSpecifiedDateBtn.setChecked(true);
        } else {
            reminderSpecifiedDateBtn.setChecked(false);
        }

        if (!TextUtils.isEmpty(SharedPreferencesManager.getReminderTime(this))) {
            // The stored time is split on "-", and parts 0, 1 and 2 are parsed as year, month and
            // day. A value without three numeric parts throws here.
            String[] times = SharedPreferencesManager.getReminderTime(this).split("-");
            reminderTimeTv.setText(getString(R.string.note_alarm_time,
                    getWeek(Integer.valueOf(times[0]), Integer.valueOf(times[1]), Integer.valueOf(times[2]))));
        }
    }

    private void initListener() {

        reminderSpecifiedDateBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the reminder on needs a date on screen. With an empty label, the
                    // toggle is set back off and a toast asks for a date.
                    if (TextUtils.isEmpty(reminderTimeTv.getText().toString().trim())) {
                        showToast("请设置闹钟日期!");

                        reminderSpecifiedDateBtn.setChecked(false);

                    } else {
                        // The flag is saved first. The alarm service is started only when a
                        // reminder time is also stored, and it receives that stored string.
                        SharedPreferencesManager.saveOpenSpecifiedDate(mContext, true);

                        if (!TextUtils.isEmpty(SharedPreferencesManager.getReminderTime(mContext))) {
                            IntentBuilder.startAlarmService(mContext, true, SharedPreferencesManager.getReminderTime(mContext));
                        }
                    }

                } else {
                    SharedPreferencesManager.saveOpenSpecifiedDate(mContext, false);

                    // Turning the reminder off saves false and calls the alarm service with false
                    // and an empty time.
                    IntentBuilder.startAlarmService(mContext, false, "");
                }
            }
        });

        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The picked date is formatted, shown as a weekday label, then saved. The alarm is
                // restarted with the new time only while the date reminder is on, so picking a
                // date alone never turns it on.
                String reminderTime = TimeUtils.formatDate(date);

                String[] times = reminderTime.split("-");
                reminderTimeTv.setText(getString(R.string.note_alarm_time,
                        getWeek(Integer.valueOf(times[0]), Integer.valueOf(times[1]), Integer.valueOf(times[2]))));

                SharedPreferencesManager.saveReminderTime(mContext, reminderTime);

                if (SharedPreferencesManager.isOpenSpecifiedDate(mContext)) {
                    IntentBuilder.startAlarmService(mContext, true, reminderTime);
                }
            }
        });

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the bottom of the screen, starting at the current date.
                pwTime.showAtLocation(alarmLayout, Gravity.BOTTOM, 0, 0, new Date());
            }
        });
    }

    private String getWeek(int year, int month, int day) {
        return TimeUtils.getWeek(year, month, day);
    }
}
