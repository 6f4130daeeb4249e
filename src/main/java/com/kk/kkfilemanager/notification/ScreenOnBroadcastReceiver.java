/*
 * Posts at most one "new files" notification per evening window when a broadcast arrives.
 * onReceive checks three gates: InstallChecker.isDummyDialerInstalled, the 21:00–22:59 window, and
 * a stored not-yet-sent flag. countRecentFiles then rebuilds the RecentFile table from the last 15
 * days through saveRecentFiles, counts the rows from the last 24 hours and collects up to three
 * FileInfo items into recentFiles. If any rows are found, a notification is built for the running
 * Android version and the preference flag is set, so later broadcasts skip until
 * isNotificationTime clears the flag outside the window.
 */
package com.kk.kkfilemanager.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.kk.kkfilemanager.FileInfo;
import com.kk.kkfilemanager.InstallChecker;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.MainPage.FileQueryHelper;
import com.kk.kkfilemanager.MainPage.FileTypeResolver;
import com.kk.kkfilemanager.MainPage.db.RecentFileDatabaseHelper;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ScreenOnBroadcastReceiver extends BroadcastReceiver {
    /**
     * Filled by countRecentFiles and sorted newest first by sortRecentFiles; it lives as long as
     * the receiver instance.
     */
    private ArrayList<FileInfo> recentFiles;
    /**
     * Set by saveRecentFiles and then queried by countRecentFiles, so saveRecentFiles must run
     * first.
     */
    private SQLiteDatabase database;

    public ScreenOnBroadcastReceiver() {
        super();
        recentFiles = new ArrayList<FileInfo>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        	boolean isRocketAppDummyDialerInstalled = InstallChecker.isDummyDialerInstalled(context);
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Short-circuit order matters: isNotificationTime runs before isNotificationSent, and
            // outside the window it resets the sent flag and stops the check there.
            if (isRocketAppDummyDialerInstalled && isNotificationTime(context) && !isNotificationSent(context)) {
                //search recent files
                int newFilesNumber = countRecentFiles(context);
                // countRecentFiles also returns zero when its queries threw, so no notification is
                // posted then.
                if (newFilesNumber > 0) {
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// Creating a channel with an id that already exists is allowed, so this
						// runs on every send.
						NotificationChannel channel = new NotificationChannel("com_file_manager_cleaner_push", "New File push", NotificationManager.IMPORTANCE_HIGH);
						nm.createNotificationChannel(channel);
					}
                    sortRecentFiles();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android 8
                        // Tapping sends a "show_recent_files" broadcast; request code 88 with
                        // FLAG_UPDATE_CURRENT reuses one PendingIntent across sends.
                        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 88, new Intent("show_recent_files"), PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = new Notification.Builder(context,"com_file_manager_cleaner_push").build();
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
                        remoteViews.setTextViewText(R.id.time_text, new SimpleDateFormat("HH:mm").format(new Date()));
                        // The count is passed as a string with a trailing space into the
                        // new_file_found format; for example 5 becomes "5 ".
                        remoteViews.setTextViewText(R.id.title_text, String.format(context.getResources().getString(R.string.new_file_found), newFilesNumber + " "));
                        remoteViews.setTextViewText(R.id.msg_text, context.getResources().getString(R.string.tap_to_manager));
                        notification.contentView = remoteViews;
                        notification.defaults = Notification.DEFAULT_ALL;
                        notification.icon = R.drawable.icon;
                        // The same PendingIntent serves for full-screen display and for a tap.
                        notification.fullScreenIntent = contentIntent;
                        notification.contentIntent = contentIntent;
                        notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						// Id 564 is shared with the pre-O path, so a new notice replaces an
						// earlier one that is still showing.
						nm.notify(564, notification);
						// Marks this evening as done; isNotificationSent reads this flag on the
						// next broadcast.
						PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_send_notification", true).apply();
					} else {
						PendingIntent contentIntent = PendingIntent.getBroadcast(context, 88, new Intent("show_recent_files"), PendingIntent.FLAG_UPDATE_CURRENT);
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
						// Only from Lollipop are a full-screen intent and the message category
						// added; both branches set the same icons.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mBuilder.setSmallIcon(R.drawable.icon);
							mBuilder.setFullScreenIntent(contentIntent, true);
							mBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
							mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
						} else {
							mBuilder.setSmallIcon(R.drawable.icon);
							mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
						}
						mBuilder.setWhen(System.currentTimeMillis());
						mBuilder.setAutoCancel(true);

						mBuilder.setTicker(String.format(context.getResources().getString(R.string.new_file_found), newFilesNumber + " "));
						mBuilder.setContentTitle(String.format(context.getResources().getString(R.string.new_file_found), newFilesNumber + " "));
						mBuilder.setContentText(context.getResources().getString(R.string.tap_to_manager));
						mBuilder.setContentIntent(contentIntent);
						mBuilder.setDefaults(Notification.DEFAULT_ALL);
						nm.notify(564, mBuilder.build());
						PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_send_notification", true).apply();
					}

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void sortRecentFiles() {
        Collections.sort(recentFiles, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                return compareByDate(o1, o2);
            }

            public int compareByDate(FileInfo lhs, FileInfo rhs) {
                // Newer files sort first: with lhs modified at 100 and rhs at 200, signum(100) =
                // 1, so lhs goes after rhs. Reducing the long difference to its sign avoids
                // truncating it to int.
                return signum(rhs.modifiedDate - lhs.modifiedDate);
            }
        });
    }

    private int signum(long difference) {
        return difference > 0 ? 1 : (difference < 0 ? -1 : 0);
    }


    private int countRecentFiles(Context context) {
        //get data from external storage database
        int length = 0;
        try {
            FileQueryHelper resolver = new FileQueryHelper(context);
            Calendar current = Calendar.getInstance();
            // Works in seconds; 15 days is 1,296,000 s back from now.
            long time = current.getTimeInMillis() / 1000;
            long before15day = time - 15 * 24 * 60 * 60;
            Cursor[] cursors = new Cursor[6];
            int i = 0;
            for (FileTypeResolver.FileType type : resolver.categories) {
                // At most six categories are queried; if there are fewer, the remaining array
                // slots stay null.
                if (i < 6) {
                    cursors[i] = resolver.queryByType(type, before15day);
                    i++;
                }
            }
            Cursor wholeCursor = new MergeCursor(cursors);
            //save to database
            saveRecentFiles(wholeCursor);
            if (wholeCursor != null) wholeCursor.close();

            long time2 = System.currentTimeMillis() / 1000;
            // Goes 86,400 s back; only rows modified after this point are counted.
            long before24hours = time2 - 24 * 60 * 60;
            String[] arg = new String[]{before24hours + " "};
            Cursor cursor = database.query("RecentFile", null, "date_modified > ? ", arg, null, null, "date_modified desc");
            if (cursor != null) {
                int count = 0;
                // recentFiles gets at most three entries whose paths resolve to a FileInfo. The
                // returned count is every row from the last 24 hours.
                while (cursor.moveToNext() && count < 3) { //only get 3 short titles
                    String srcFilePath = cursor.getString(1);
                    FileInfo fileItem = FileUtils.getFileInfo(srcFilePath);
                    if (fileItem != null) {
                        fileItem.id = cursor.getLong(0);
                        recentFiles.add(fileItem);
                        count++;
                    }
                }
                length = cursor.getCount();
                cursor.close();
            }
        } catch (SecurityException exception) {

        } catch (Exception e) {

        }
        // Any exception, including a SecurityException from the storage queries, leaves length at
        // 0.
        return length;
    }

    private void saveRecentFiles(Cursor cursor) {
        ContentValues values = new ContentValues();
        RecentFileDatabaseHelper helper = RecentFileDatabaseHelper.getInstance(KKFileManagerApplication.getInstance());
        if (helper == null)
            helper = RecentFileDatabaseHelper.getInstance(KKFileManagerApplication.getInstance());
        database = helper.getWritableDatabase();
        // Clearing first means that after each run the table holds only the current 15-day result.
        database.delete("RecentFile", null, null);  //clean the old data
        while (cursor.moveToNext()) {
            FileInfo fileItem = FileUtils.getFileInfo(cursor.getString(1));
            // A row is kept only when its path resolves to a FileInfo, it is not a .txt file and
            // its size is above 0.
            if (fileItem != null && !fileItem.filePath.endsWith(".txt") && fileItem.fileSize > 0) {
                // Columns are read as 0 id, 1 path, 2 size and 3 modified date.
                long time = cursor.getLong(3);
                long id = cursor.getLong(0);
                String path = cursor.getString(1);
                long size = cursor.getLong(2);
                values.put("_id", id);
                values.put("_data", path);
                values.put("_size", size);
                values.put("date_modified", time);
                database.insert("RecentFile", null, values);
                // values is reused for the next row, so it is cleared after each insert.
                values.clear();
            }
        }
    }

    private boolean isNotificationTime(Context context) {
        long currentTime = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTime);
        // HOUR_OF_DAY is 12–23 in PM, so only hours 21 and 22 pass; for example 21:45 sends, while
        // 20:59 and 23:00 do not.
        int rightNow = now.get(Calendar.HOUR_OF_DAY);
        int amPm = now.get(Calendar.AM_PM);
        boolean send = true;
        if (amPm == Calendar.PM) {
            if ((rightNow >= 9 && rightNow <= 10) || (rightNow >= 21 && rightNow <= 22)) {
                send = true;
            } else {
                send = false;
            }
        } else if (amPm == Calendar.AM) {
            send = false;
        }
        if (!send) {
            // Outside the window the sent flag is reset, so the next evening can send again.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_send_notification", false).apply();
        }
        return send;
    }

    private boolean isNotificationSent(Context context) {
        // Defaults to false, so the first evening window after install can send.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_send_notification", false);
    }
}
