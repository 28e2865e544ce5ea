package lam.project.tscanner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.Time;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * BroadcastReceiver launched by the AlarmManager used to retrieve temperature values.
 */
public class Refresher extends BroadcastReceiver {
	
	/**
	 * The connect timeout applies to both the temperature request and the LED signal; the
	 * temperature request also waits no longer than this for the reply.
	 */
	private static final int CONNECTION_TIMEOUT_MS = 15000;
	private static final char GET_TEMP_TAG = 'T';
	private static final char LED_ON_TAG = 'L';
	
	/**
	 * Only one read of up to 4 bytes is made, so a reply like "23.5" fits. Longer replies are cut
	 * off.
	 */
	private static final int TEMP_MAX_DIGITS = 4;
	
	/**
	 * These are sentinels, compared with == in onReceive. A real reading equal to either would be
	 * treated as an error.
	 */
	public static final float NO_CONNECTION = 4080;
	public static final float INVALID_VALUE = 4081;
	
	/**
	 * Set by TScanner.onCreate and cleared in onDestroy. Callers check it for null before use.
	 */
	protected static TScanner main = null;
	
	/**
	 * One flag per quadrant, indices 0-3. A refresh only reschedules itself while its flag is set.
	 */
	public static boolean[] started = new boolean[ThermStorage.MAX_THERM];
	
	/**
	 * Keys and values of the reactions that need no third-party application.
	 */
	public static final String DEFAULT_APP_KEY = "LED Lighter (Default)";
	public static final String DEFAULT_APP_VALUE = "DefaultReaction";
	public static final String NO_APP_KEY = "None";
	/**
	 * This is the literal string "null", stored as a preference value, not a null reference.
	 */
	public static final String NO_APP_VALUE = "null";
	
	/**
	 * Returns the temperature detected from the sensor connected at the desired address.
	 * 
	 * @param address IP address of the sensor
	 * @param port Port number of the sensor
	 * 
	 * @return The temperature if it's possible to contact the sensor and a number
	 * is read; otherwise NO_CONNECTION or INVALID_VALUE
	 */
	private static float retrieveTemp(String address, int port){
		// Stays NO_CONNECTION on any I/O failure, a reply timeout included, or on a bad address or
		// port, which throws IllegalArgumentException.
		float output = NO_CONNECTION;
		byte[] temp = new byte[TEMP_MAX_DIGITS];
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(address, port), CONNECTION_TIMEOUT_MS);
			s.setReuseAddress(true);
			s.setSoTimeout(CONNECTION_TIMEOUT_MS);
			s.getOutputStream().write(GET_TEMP_TAG);
			// Half-closes the socket so the sensor sees the end of the request after the single
			// tag byte.
			s.shutdownOutput();
			s.getInputStream().read(temp);
			output = Float.parseFloat(new String(temp));
		}
		catch (IOException e1) {}
		catch (NumberFormatException e1){
			// NumberFormatException is a subclass of IllegalArgumentException, so its catch has to
			// come first to map parse failures to INVALID_VALUE.
			output = INVALID_VALUE;
		}
		catch (IllegalArgumentException e){}
		return output;
	}
	
	/**
	 * Sends a signal to T-Scanner sensor to tell it to light the onboard LED.
	 * 
	 * @param address IP address of the sensor
	 * @param port Port number of the sensor
	 */
	private static void lightLED(String address, int port){
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(address, port), CONNECTION_TIMEOUT_MS);
			s.setReuseAddress(true);
			// The LED signal expects no reply.
			s.getOutputStream().write(LED_ON_TAG);
		}
		catch (IOException e1) {}
		catch (IllegalArgumentException e){}
	}
	
	/**
	 * Displays a notification with the given title and description to the user.
	 * 
	 * @param quadrant Quadrant used as notification id
	 * @param title Title of the notification
	 * @param description Description/message of the notification
	 */
	private static void sendNotification(int quadrant, String title, String description){
		if(main != null){
			NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(R.drawable.notification_icon, main.getResources().getString(R.string.app_name), System.currentTimeMillis());
			// The quadrant is the notification id, so a new alert replaces the previous one for
			// the same quadrant. Tapping it dismisses it.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			PendingIntent contentIntent = PendingIntent.getService(main, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
			n.setLatestEventInfo(main, title, description, contentIntent);
			nm.notify(quadrant, n);
		}
	}
	
	/**
	 * Launches the named application; NO_APP_VALUE does nothing and DEFAULT_APP_VALUE
	 * lights the LED of the sensor.
	 * 
	 * @param app Component name of the application, as "package/activity"
	 * @param address IP Address of the sensor
	 * @param port Port number of the sensor
	 */
	private static void launchApp(String app, String address, int port){
		if(main != null && !app.equals(NO_APP_VALUE)){
			if(app.equals(DEFAULT_APP_VALUE)){
				lightLED(address, port);
			}
			else{
				// Expects "package/activity" as built by TScanner.getApps.
				String[] appsInfo = app.split("/");
		        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		        launchIntent.setComponent(new ComponentName(appsInfo[0], appsInfo[1]));
		        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        try{
		        	// An app that is no longer installed is silently ignored.
		        	main.startActivity(launchIntent);
		        }catch (ActivityNotFoundException e) {}
			}
		}
	}
	
	/**
	 * Publish a value through the TemperatureProvider.
	 * 
	 * @param temp Value to publish
	 * @param label Label of the connected sensor
	 * @param time Reference time of the temperature
	 */
	private static void publishValue(float temp, String label, Time time){
		ContentValues values = new ContentValues();
		values.put("Label", label);
		values.put("Value", temp);
		// Unlike the history file, the shared time includes the year.
		values.put("Time", time.format("%Y-%m-%d %k:%M:%S"));
		try{
			// An insert is tried first. If it throws SQLException, the row is updated instead,
			// addressed by the label appended to the URI, so the label column is dropped from the
			// values.
			main.getContentResolver().insert(TemperatureProvider.CONTENT_URI, values);
		}catch (SQLException e) {
			values.remove("Label");
			main.getContentResolver().update(Uri.withAppendedPath(TemperatureProvider.CONTENT_URI, "/" + label), values, null, null);
		}
	}
	
	/**
	 * Retrieves the temperature from a certain sensor and starts other applications in accord
	 * to the read value. After that, re-schedule the next refresh.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		final int index = intent.getIntExtra(TScanner.INDEX_EXTRA, -1);
		// -1 means the intent carried no index and is ignored.
		if(index != -1){
			new AsyncTask<Void, Float, Float>(){
				private ThermStorage.Thermometer therm = ThermStorage.get(index);
				private Time time = new Time(Time.getCurrentTimezone());
				
				@Override
				protected Float doInBackground(Void... arg0) {
					float temp = retrieveTemp(therm.address, therm.port);
					// Error sentinels skip reactions, logging and sharing. The minimum is checked
					// before the maximum, so at most one reaction runs per reading.
					if(main != null && temp != NO_CONNECTION && temp != INVALID_VALUE){
						if(therm.min && temp < therm.minValue){
							if(therm.minNotify){
								sendNotification(index, therm.label, main.getResources().getString(R.string.minReached));
							}
							launchApp(therm.minApp, therm.address, therm.port);
						}
						else if(therm.max && temp > therm.maxValue){
							if(therm.maxNotify){
								sendNotification(index, therm.label, main.getResources().getString(R.string.maxReached));
							}
							launchApp(therm.maxApp, therm.address, therm.port);
						}
						// The time is set only for valid readings. onPostExecute shows it next to
						// the value.
						time.setToNow();
						if(therm.logging){
							HistoryActivity.save(temp, therm.label, time);
						}
						if(therm.share){
							publishValue(temp, therm.label, time);
						}
					}
					return temp;
				}
				
				@Override
				protected void onPostExecute(Float result){
					float temp = result.floatValue();
					if(main != null){
						// This runs on the UI thread. Any error posts a notification and turns the
						// quadrant's refresh off. A good reading reschedules only if the quadrant
						// is still started, so pressing stop during a read prevents the next
						// alarm.
						if(temp == NO_CONNECTION){
							sendNotification(index, therm.label, main.getResources().getString(R.string.connectionError));
						}
						else if(temp == INVALID_VALUE){
							sendNotification(index, therm.label, main.getResources().getString(R.string.valueError));
						}
						else{
							main.refreshTemp(index, temp, time);
							if(started[index]){
								// therm.delay is in seconds; see scheduleExecution.
								main.scheduleExecution(index, therm.delay);
							}
							return;
						}
						main.disableButton(index);
					}
				}
			}.execute();
		}
	}
}
