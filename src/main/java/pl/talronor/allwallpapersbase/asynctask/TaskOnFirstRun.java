/*
 * Seeds the category repository from a JSON stream. The constructor rejects a null listener or
 * stream, and onPreExecute signals the start. doInBackground reads the whole stream into one
 * string, parses it with Gson into ResponseCategoriesList and stores all its categories with
 * createAll. wasSuccess becomes true only when every step completes, and onPostExecute reports it
 * to the listener.
 */
package pl.talronor.allwallpapersbase.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.entities.ResponseCategoriesList;
import pl.talronor.allwallpapersbase.listeners.IFirstRunListener;
import pl.talronor.allwallpapersbase.repositiories.CategoryRepository;

public class TaskOnFirstRun extends AsyncTask<Void, Void, Void>{

	private InputStream inputStream;
	IFirstRunListener listener;
	private boolean wasSuccess;

	public TaskOnFirstRun(IFirstRunListener listener, InputStream inputStream) throws NoSuchFieldException{
		// Null arguments are signalled with NoSuchFieldException.
		if (listener==null || inputStream==null) throw new NoSuchFieldException();
		this.inputStream = inputStream;	
		this.listener = listener;	
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		// Reset first, so any exception below leaves the reported result false.
		wasSuccess = false;
		try {
			Gson gson = new Gson();
			ResponseCategoriesList response = gson.fromJson(readFile(), ResponseCategoriesList.class);
			// A null or empty result throws to fall into the catch; a null categories array throws
			// NullPointerException there and is caught the same way.
			if (response == null || response.getCategories().length <= 0) throw new Exception();
			Category[] categories = response.getCategories();
			CategoryRepository repo = new CategoryRepository();
			ArrayList<Category> items = new ArrayList<Category>(Arrays.asList(categories));
			repo.createAll(items);
			wasSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private String readFile() throws IOException {
		StringBuilder readJSON = new StringBuilder();
		String line;
		// InputStreamReader without a charset decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		while ((line = reader.readLine()) != null) {
			// Line breaks are dropped; the lines are joined end to end.
			readJSON.append(line);
		}
		// Closing the reader also closes the stream passed to the constructor.
		reader.close();
		
		return readJSON.toString();
	}
	

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null){
			listener.onEndFirstRunTask(wasSuccess);
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if (listener != null){
			listener.onStartFirstRunTask();
		}
	}
}
