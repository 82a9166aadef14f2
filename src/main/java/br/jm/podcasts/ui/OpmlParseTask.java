/*
 * Parses an OPML file off the main thread and fills the activity's list with its titles.
 * doInBackground creates the parser, stores it on the activity and reads the file through the
 * content resolver. onPostExecute then binds the parser's titles to the list, or shows an
 * invalid-file toast and closes the activity.
 */
package br.jm.podcasts.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.OpmlHandler;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class OpmlParseTask extends AsyncTask<Uri, Void, Boolean> {
	final OpmlActivity activity;
	OpmlParseTask(OpmlActivity activity) {
		this.activity = activity;
	}
	protected Boolean doInBackground(Uri... args) {
		Boolean returnedStatus;
		// Only args[0] is read, and the parser is stored on the activity so that onPostExecute can
		// take its titles later.
		activity.opmlParser = new OpmlHandler(args[0]);
		try {
			activity.opmlParser.readOpml(activity.getContentResolver());
			returnedStatus = true;
		} catch (IOException 
				| ParserConfigurationException 
				| SAXException e) {
			e.printStackTrace();
			returnedStatus = false;
		}
		return returnedStatus;
	}
	protected void onPostExecute(Boolean success) {
		if (success) {
			ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, 
					R.layout.list_item_simple_check, R.id.list_item_text, activity.opmlParser.getTitles());
			activity.listView.setAdapter(adapter);
		} else {
			Toast.makeText(activity, R.string.invalid_file, Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
}
