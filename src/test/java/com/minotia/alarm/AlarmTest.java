/*
 * Tests the note reminder: the screen that picks a date, the AlarmService that turns start intents
 * into AlarmManager alarms, and what happens when an alarm fires. Robolectric only records started
 * services. So runAlarmService takes the last recorded AlarmService start, runs it in a built
 * service and returns the next scheduled alarm. It also clears the record, so later calls see only
 * new starts. Alarm times are checked through Calendar in the default time zone.
 */
package com.minotia.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.AlarmMusicActivity;
import com.minotia.activity.AlarmViewActivity;
import com.minotia.activity.IntentBuilder;
import com.minotia.activity.MyNotesActivity;
import com.minotia.activity.ReminderSettingActivity;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.pickerview.widget.WheelView;
import com.minotia.receiver.WakeReceiver;
import com.minotia.service.AlarmService;
import com.minotia.ui.CustomToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Note reminder and alarm: the reminder screen, the alarm service, the alarm firing. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * These three are set in setUp after the reset. alarms reads what AlarmService scheduled;
     * shadowApp gives the services and activities the app started.
     */
    private Application app;
    private ShadowApplication shadowApp;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = (Application) TestSupport.context();
        shadowApp = shadowOf(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs the AlarmService start that the app sent last, as the system would, and returns its alarm. */
    private ShadowAlarmManager.ScheduledAlarm runAlarmService() {
        Intent intent = shadowApp.getNextStartedService();
        // Fails if the last recorded start was for any other service.
        assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        // Clearing the recorded starts keeps a later call from running this intent again.
        shadowApp.clearStartedServices();
        // peekNextScheduledAlarm returns the soonest alarm without removing it, or null when none
        // is set.
        return alarms.peekNextScheduledAlarm();
    }

    private static void assertAt21(Calendar calendar) {
        assertEquals(21, calendar.get(Calendar.HOUR_OF_DAY));
        // Minute, second and millisecond cannot be negative, so a zero sum proves all three are
        // zero.
        assertEquals(0, calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND));
    }

    @Test
    public void reminderScreenKeepsTheDateWithItsWeekdayAndStartsTheAlarm() throws Exception {
        Activity main = TestSupport.startLoggedIn(TestSupport.newUser("alarm"));
        IntentBuilder.startMyTalkArticleActivity(main);
        Activity talks = TestSupport.follow(main);
        // The menu helper returns the screen reached through the select action and its btn1 item;
        // the lines below use it as the reminder screen.
        Activity screen = TestSupport.menu(talks, R.id.action_select, R.id.btn1);
        CustomToggleButton toggle = (CustomToggleButton) screen.findViewById(R.id.reminderSpecifiedDateBtn);

        // no date yet: the toggle does not stay on
        toggle.performClick();
        assertFalse(toggle.isChecked());

        screen.findViewById(R.id.alarmLayout).performClick();
        PopupWindow popup = shadowApp.getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((WheelView) popup.getContentView().findViewById(R.id.pickerview_year)).setCurrentItem(2030 - 1990);
        ((WheelView) popup.getContentView().findViewById(R.id.pickerview_month)).setCurrentItem(0);
        ((WheelView) popup.getContentView().findViewById(R.id.pickerview_day)).setCurrentItem(5);
        // The wheels were set to year index 40, month index 0 and day index 5. With years counted
        // from 1990, that is 2030, January, the 6th.
        popup.getContentView().findViewById(R.id.pickerview_submit).performClick();
        assertFalse(popup.isShowing());
        // 2030-01-06 is a Sunday
        String label = "提醒：星期日";
        assertEquals(label, ((TextView) screen.findViewById(R.id.reminderTimeTv)).getText().toString());
        assertEquals("2030-01-06", SharedPreferencesManager.getReminderTime(app));

        // Cleared so that runAlarmService below sees only the start sent by turning the toggle on.
        shadowApp.clearStartedServices();
        toggle.performClick();
        assertTrue(SharedPreferencesManager.isOpenSpecifiedDate(app));
        // With a date chosen, the alarm must fall on that day at 21:00.
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(runAlarmService().getTriggerAtMs());
        assertEquals(2030, trigger.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, trigger.get(Calendar.MONTH));
        assertEquals(6, trigger.get(Calendar.DAY_OF_MONTH));
        assertAt21(trigger);

        // opened again, the screen shows what was kept
        Activity again = Robolectric.buildActivity(ReminderSettingActivity.class).setup().get();
        assertTrue(((CustomToggleButton) again.findViewById(R.id.reminderSpecifiedDateBtn)).isChecked());
        assertEquals(label, ((TextView) again.findViewById(R.id.reminderTimeTv)).getText().toString());
    }

    @Test
    public void startSetsTheDaily21HourAlarmAndTurningOffCancelsIt() throws Exception {
        Start.launch();
        // MainActivity checks the alarm 5 s after the start
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The delayed check in MainActivity sends an AlarmService start, and this call runs it.
        ShadowAlarmManager.ScheduledAlarm alarm = runAlarmService();
        // RTC_WAKEUP wakes the device at a wall-clock time, and INTERVAL_DAY makes the alarm
        // repeat every 24 hours.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // today at 21:00, or tomorrow when that has passed
        long now = System.currentTimeMillis();
        // The span from now to one day ahead holds exactly one 21:00. Together with assertAt21,
        // this pins the alarm to the next 21:00.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertAt21(trigger);

        // Starting the service with false and an empty date must cancel the alarm, leaving none
        // scheduled.
        IntentBuilder.startAlarmService(app, false, "");
        runAlarmService();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void chosenDateInThePastDoesNotFireAtOnce() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // Calendar.MONTH counts from 0, hence the +1. %d adds no leading zeros, so 3 January of
        // year Y reads Y-1-3.
        IntentBuilder.startAlarmService(app, true, String.format("%d-%d-%d",
                day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
        ShadowAlarmManager.ScheduledAlarm alarm = runAlarmService();
        long now = System.currentTimeMillis();
        // Instead of firing at once for the past date, the alarm must fall within the next day and
        // repeat daily.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void firedAlarmOpensTheReminderWhichRingsAndLeadsToNotes() throws Exception {
        // With true and an empty date, the service still schedules an alarm, which the test then
        // fires by hand.
        IntentBuilder.startAlarmService(app, true, "");
        ShadowAlarmManager.ScheduledAlarm alarm = runAlarmService();
        // the system sends the alarm's broadcast to AlarmReceiver
        alarm.operation.send();
        // Idling the main looper delivers the broadcast and runs its receiver before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(AlarmViewActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a receiver, not an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // The create listener captures the MediaPlayer the alarm screen makes, since the test has
        // no other handle on it.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(created));
        Activity view = Robolectric.buildActivity(AlarmViewActivity.class, started).setup().get();
        Activity music = TestSupport.follow(view);
        assertTrue(music instanceof AlarmMusicActivity);
        // The sound must play on the alarm stream, not the media stream.
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player.get()).getTheAudioStreamType());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the device's 2 s sound plays on
        assertTrue(player.get().isPlaying());
        music.findViewById(R.id.stopBtn).performClick();
        assertTrue(music.isFinishing());

        view.findViewById(R.id.writeNotesBtn).performClick();
        // The write-notes button must open MyNotesActivity.
        assertEquals(MyNotesActivity.class.getName(), TestSupport.started(view));

        // the wake broadcast opens the same screen
        app.sendBroadcast(new Intent(WakeReceiver.GRAY_WAKE_ACTION).setPackage(app.getPackageName()));
        // Idling runs WakeReceiver before the started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(AlarmViewActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        // The wake broadcast must start exactly one activity.
        assertNull(shadowApp.getNextStartedActivity());
    }
}
