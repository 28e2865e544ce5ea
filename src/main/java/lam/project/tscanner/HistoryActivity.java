package lam.project.tscanner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A class which handles saving and displaying history for a quadrant.
 */
public class HistoryActivity extends Activity implements View.OnClickListener {

	private String label;
	
	/**
	 * Root directory of T-Scanner
	 */
	private static final File ROOT_DIR = new File(Environment.getExternalStorageDirectory().getPath() + "/TScanner");
	
	/**
	 * Appends a temperature value to the history of a quadrant.
	 * @param temp Value to save
	 * @param label Label of the quadrant
	 * @param time Time of the read value
	 * 
	 * @return true if the operation succeded; false otherwise
	 */
	public static boolean save(float temp, String label, Time time){
		// Each record is one line: the time in brackets, then the value. %k pads the hour with a
		// space, not a zero, so an early-morning time reads " 9:05:07".
		String record = "[" + time.format("%m-%d %k:%M:%S") + "] " + temp + "\n";
		try{
			// Only the single TScanner folder is created, not missing parents. If it can neither
			// be found nor created, nothing is written and false is returned.
			if(ROOT_DIR.exists() || ROOT_DIR.mkdir()){
				File myfile = new File(ROOT_DIR, label);
				// Append mode adds each reading as a new line. The file is named by the label
				// alone, so quadrants with the same label share one history.
				try (FileWriter out = new FileWriter(myfile, true)) {
					out.append(record);
				}
				return true;
			}
		}catch (IOException e) {}
		return false;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_main);
		
		/*
		 * Retrieves all data for this quadrant. If the label is set and the history file exists
		 * reads the whole file and shows it in the activity.
		 */
		int index = getIntent().getIntExtra(TScanner.INDEX_EXTRA, 0);
		label = ThermStorage.get(index).label;
		// With a null label no title is set, the clear button gets no listener and the content
		// stays empty.
		if(label != null){
			setTitle(label + " History");
			findViewById(R.id.history_clear_btn).setOnClickListener(this);
			try{
				String content = "";
				// A missing file throws here and leaves the view empty.
				FileReader in = new FileReader(new File(ROOT_DIR, label));
				int a;
				while((a = in.read()) != -1){
					content += (char) a;
				}
				in.close();
				TextView con = (TextView) findViewById(R.id.history_content);
				con.setText(content);
				con.setMovementMethod(new ScrollingMovementMethod());
			}catch (IOException e) {}
		}
	}
	
	@Override
	public void onClick(View v) {
		// This is only reached when label is non-null, since the listener is attached only in that
		// case.
		File myfile = new File(ROOT_DIR, label);
		if(myfile.delete()){
			((TextView) findViewById(R.id.history_content)).setText("");
		}
	}

}
