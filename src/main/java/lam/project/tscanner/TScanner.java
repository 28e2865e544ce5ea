package lam.project.tscanner;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.List;

/**
 * T-Scanner application main class.
 */
public class TScanner extends Activity {
	
	/**
	 * Name of the extra saved by this activity.
	 */
	public static final String INDEX_EXTRA = "index";
	
	/**
	 * Alarm for the recurring update process.
	 */
	private static AlarmManager alarm;
	
	/**
	 * Lists of keys and values: keys are the labels of all the apps, while values are the
	 * component names of the activity to launch.
	 */
	public static CharSequence[] apps_keys;
	/**
	 * Parallel to apps_keys: the same index pairs a label with its component name. Entries 0 and 1
	 * are always "None" and the default LED reaction.
	 */
	public static CharSequence[] apps_values;
	
	/**
	 * Array of all quadrant that currently are on the screen.
	 */
	private final QuadrantLayout[] quadrant = new QuadrantLayout[ThermStorage.MAX_THERM];
	/**
	 * Displays for temperature, label and refresh time, one for each quadrant.
	 */
	private final TextView[] displayTemp = new TextView[ThermStorage.MAX_THERM];
	private final TextView[] displayLabel = new TextView[ThermStorage.MAX_THERM];
	private final TextView[] displayTime = new TextView[ThermStorage.MAX_THERM];
	/**
	 * Temperature refresh buttons, one for each quadrant.
	 */
	private final ImageButton[] startButton = new ImageButton[ThermStorage.MAX_THERM];
	
	/**
	 * Custom font
	 */
	private static final String ASSET_PATH = "fonts/Roboto-Regular.ttf";
    /**
     * Static, so the font asset is loaded once per process rather than on every recreation of the
     * activity.
     */
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();
	
	/**
	 * Unique id letters used for elements of the quadrants
	 */
	private static final String QUADRANT_LAYOUT_ID = "quadrant";
	/**
	 * View ids are built as prefix plus quadrant index. For example, "temp" + 2 resolves
	 * R.id.temp2. Renaming a layout id breaks the lookup.
	 */
	private static final String DISPLAY_TEMP_ID = "temp";
	private static final String DISPLAY_LABEL_ID = "label";
	private static final String TIME_LABEL_ID = "time";
	private static final String CONFIG_BUTTON_ID = "configButton";
	private static final String START_BUTTON_ID = "startButton";
	private static final String CLOSE_BUTTON_ID = "closeButton";
	private static final String HISTORY_BUTTON_ID = "historyButton";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be requested before setContentView, or the window feature cannot be applied.
		boolean hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.main);
		
		if(hasCustomTitle){
			/**
			 * Creates the custom titlebar with the plus button.
			 */
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
			
			/**
			 * Allows the plus button to add a new quadrant to the screen.
			 */
			findViewById(R.id.plusbutton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the first hidden quadrant in index order and does nothing when all
					// four are visible. Quadrants 0 and 1 slide in from the left.
					for(int i = 0; i < ThermStorage.MAX_THERM; i++){
						if(quadrant[i].getVisibility() == View.GONE){
							quadrant[i].setVisibility(View.VISIBLE);
							boolean left = (i == 0 || i == 1);
							quadrant[i].startAnimation(AnimationUtils.makeInAnimation(TScanner.this, left));
							break;
						}
					}
				}
			});
		}
		
		final View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * After pressing the close button on a certain view, hides the quadrant
				 * with a slide-out animation.
				 */
				final View layout = (View) v.getParent();
				// This mirrors the plus button: quadrants 0 and 1 leave to the left, the others to
				// the right. GONE is set only when the animation ends, so the quadrant stays
				// visible while it slides.
				boolean toRight = (layout != quadrant[0] && layout != quadrant[1]);
				Animation outAnim = AnimationUtils.makeOutAnimation(TScanner.this, toRight);
				outAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {}
					@Override
					public void onAnimationRepeat(Animation arg0) {}
					@Override
					public void onAnimationEnd(Animation arg0) {
						layout.setVisibility(View.GONE);
					}
				});
				layout.startAnimation(outAnim);
			}
		};
		
		/**
		 * Retrieves all the available apps for the application chooser
		 */
		getApps();
		
		/**
		 * Initializes the thermometer storage
		 */
		ThermStorage.init(this);
		
		/**
		 * Creates the alarm needed to schedule the updates
		 */
		alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		Typeface font;
		if (!fontCache.containsKey(ASSET_PATH)) {
			font = Typeface.createFromAsset(getAssets(), ASSET_PATH);
			fontCache.put(ASSET_PATH, font);
		}
		else {
			font = fontCache.get(ASSET_PATH);
		}
		
		for(int i = 0; i < ThermStorage.MAX_THERM; i++){
			final int index = i;
			// getIdentifier returns 0 for an unknown name, and findViewById then finds nothing.
			quadrant[i] = (QuadrantLayout) findViewById(getResources().getIdentifier(QUADRANT_LAYOUT_ID + i, "id", getPackageName()));
			
			/**
			 * Initializes the label display using a custom font
			 */
			displayLabel[i] = (TextView) findViewById(getResources().getIdentifier(DISPLAY_LABEL_ID + i, "id", getPackageName()));
			displayLabel[i].setTypeface(font);
			ThermStorage.editTherm(i);
			
			/**
			 * Initializes the temperature display using a custom font
			 */
			displayTemp[i] = (TextView) findViewById(getResources().getIdentifier(DISPLAY_TEMP_ID + i, "id", getPackageName()));
			displayTemp[i].setTypeface(font);
			
			/**
			 * Initializes the time display using a custom font
			 */
			displayTime[i] = (TextView) findViewById(getResources().getIdentifier(TIME_LABEL_ID + i, "id", getPackageName()));
			displayTime[i].setTypeface(font);
			
			
			/**
			 * Creates the buttons to access to the preferences panel
			 */
			findViewById(getResources().getIdentifier(CONFIG_BUTTON_ID + i, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent configThermIntent = new Intent(TScanner.this, ThermPreferenceActivity.class);
					configThermIntent.putExtra(INDEX_EXTRA, index);
					startActivity(configThermIntent);
				}
			});
			
			/**
			 * Creates the buttons to allow the temperature refresh
			 */
			startButton[i] = (ImageButton) findViewById(getResources().getIdentifier(START_BUTTON_ID + i, "id", getPackageName()));
			startButton[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the refresh for this quadrant.
					if(!Refresher.started[index]){
						Refresher.started[index] = true;
						startButton[index].setImageResource(R.drawable.on);
						/**
						 * Schedules an immediate temperature detection
						 */
						scheduleExecution(index, 0);
					}
					else{
						// PendingIntent matching ignores extras. This intent without the index
						// still matches the scheduled one, through the same request code and
						// component.
						alarm.cancel(PendingIntent.getBroadcast(TScanner.this, index, new Intent(TScanner.this, Refresher.class), PendingIntent.FLAG_UPDATE_CURRENT));
						disableButton(index);
					}
				}
			});
			// Every quadrant starts stopped each time the activity is created.
			Refresher.started[i] = false;
			
			/**
			 * Creates the buttons used to close a certain quadrant
			 */
			findViewById(getResources().getIdentifier(CLOSE_BUTTON_ID + i, "id", getPackageName())).setOnClickListener(closeListener);
			
			/**
			 * Creates the buttons used to access history
			 */
			findViewById(getResources().getIdentifier(HISTORY_BUTTON_ID + i, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(TScanner.this, HistoryActivity.class);
					intent.putExtra(INDEX_EXTRA, index);
					startActivity(intent);
				}
			});
			
		}
		
		
		// Set last, so a Refresher callback only reaches the activity once all display and button
		// arrays are filled.
		Refresher.main = this;
	}
	
	@Override
    public void onDestroy(){
    	super.onDestroy();
    	/**
    	 * Cancels all the scheduled updates if the activity is destroyed.
    	 */
    	Intent r = new Intent(this, Refresher.class);
    	// Clearing the flags also keeps an in-flight refresh from rescheduling.
    	for(int i = 0; i < ThermStorage.MAX_THERM; i++){
    		Refresher.started[i] = false;
    		alarm.cancel(PendingIntent.getBroadcast(this, i, r, PendingIntent.FLAG_UPDATE_CURRENT));
    	}
    	ThermStorage.main = null;
    	Refresher.main = null;
    }
	
	/**
	 * Queries the package manager for all the launcher activities. To avoid T-Scanner
	 * re-launching itself, its name is left out of the array.
	 */
	private void getApps(){
		PackageManager packageManager = getPackageManager();
		String appName = getResources().getString(R.string.app_name);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
        
        apps_keys = new CharSequence[pkgAppsList.size() + 1];
        apps_values = new CharSequence[pkgAppsList.size() + 1];
        
        int i = 0;
        apps_keys[i] =  Refresher.NO_APP_KEY;
        apps_values[i++] =  Refresher.NO_APP_VALUE;
        apps_keys[i] =  Refresher.DEFAULT_APP_KEY;
        apps_values[i++] =  Refresher.DEFAULT_APP_VALUE;
        
        for(ResolveInfo app : pkgAppsList){
        	CharSequence label = packageManager.getApplicationLabel(app.activityInfo.applicationInfo);
        	// The match is by label, so any other app with the same label as T-Scanner is also
        	// left out.
        	if(!label.equals(appName)){
	        	apps_keys[i] =  label;
	        	// Built as "package/activity", the format Refresher.launchApp splits on '/'.
	        	apps_values[i++] =  app.activityInfo.packageName + "/" + app.activityInfo.name;
        	}
        }
	}
	
	/**
     * Schedules the task asking the temperature to the sensor to whom the quadrant is
     * connected to.
     * 
     * @param index Quadrant to refresh
     * @param delay Seconds to wait before the execution
     */
    public void scheduleExecution(int index, int delay){
        Intent r = new Intent(this, Refresher.class);
        r.putExtra(INDEX_EXTRA, index);
        // Using the index as the request code gives each quadrant its own alarm. Setting again
        // replaces a pending alarm for the same quadrant rather than adding one.
        PendingIntent pr = PendingIntent.getBroadcast(this, index, r, PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is in seconds; for example, 30 becomes 30000 ms. RTC_WAKEUP fires even if the
        // device is asleep.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pr);
    }
    
	/**
	 * Refreshes the temperature displayed on the screen.
	 * 
	 * @param quadrant Quadrant to refresh
	 * @param temp Temperature to display
	 * @param time Time in which the temperature was retrieved
	 */
    public void refreshTemp(int quadrant, float temp, Time time){
		displayTemp[quadrant].setText(temp + "\u00b0");
		// %k:%M shows hour and minute only, with a space-padded hour, such as " 9:05".
		displayTime[quadrant].setText(time.format("%k:%M"));
	}
    
    /**
     * Updates the label of the desired quadrant.
     * 
     * @param quadrant Quadrant to update
     * @param newLabel New label to display
     */
    public void editLabel(int quadrant, String newLabel){
    	displayLabel[quadrant].setText(newLabel);
    }
    
    /**
     * Disables the button starting the temperature refresh; notice that if temperature is
     * already refreshing the refresh will finish.
     * 
     * @param quadrant Quadrant to stop update
     */
    public void disableButton(int quadrant){
    	// The pending alarm is not cancelled here. A refresh already running finishes, but it sees
    	// the cleared flag and does not reschedule.
    	Refresher.started[quadrant] = false;
    	startButton[quadrant].setImageResource(R.drawable.off);
    }
}
