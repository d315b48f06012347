/*
 * Runs one repository call off the UI thread and reports the outcome to a listener. onPreExecute
 * calls the listener's start callback. doInBackground picks a repository from the params' type and
 * dispatches on the params' method to read, create or readAll. It stores the result, or the
 * exception message, in the single AsyncTaskResponse held by the task. onPostExecute hands that
 * same response to the listener's end callback.
 */
package pl.talronor.allwallpapersbase.asynctask;

import android.os.AsyncTask;

import pl.talronor.allwallpapersbase.enums.ERepositoryMethod;
import pl.talronor.allwallpapersbase.enums.ERepositoryType;
import pl.talronor.allwallpapersbase.repositiories.BaseRepository;
import pl.talronor.allwallpapersbase.repositiories.CategoryRepository;
import pl.talronor.allwallpapersbase.repositiories.SavedItemsRepository;

public class ReadRepositoryAsyncTask  extends AsyncTask<TaskParams, Integer, Void>{
	
	public static final String BUNDLE_OBJECT_NAME = "objectName";
	private IAsyncTaskResponse listener;
	/**
	 * Filled in doInBackground and read in onPostExecute; an AsyncTask instance runs only once, so
	 * each call needs a new task.
	 */
	AsyncTaskResponse returnObject = new AsyncTaskResponse();
	
	public ReadRepositoryAsyncTask(IAsyncTaskResponse listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(TaskParams... params) {
		// Only the first TaskParams is used; any further ones are ignored.
		TaskParams param = params[0];
		try {
			if(param==null)
				throw new Exception("NO PARAMS ADDED");
			
			BaseRepository<?> repo = getRepository(param.getType());
			// Set only after a repository is found, so an unknown type leaves the type unset,
			// while a failing repository call still records it.
			returnObject.setRepositoryType(param.getType());
			
			switch (param.getMethod()) {
			case Read:
				returnObject.setReturnObject(repo.read(param.getActionOnObjectId()));
				break;
			case Create:
				returnObject.setReturnObject(repo.create(param.getActionOnObject()));
				break;
			case ReadAll:
				returnObject.setReturnObject(repo.readAll(param.getExtras()));
				break;
			// Any other method leaves both the return object and the error message unset.
			default:
				break;
			}
			
		} catch (Exception ex) {
			// A null params object ends here with the message "NO PARAMS ADDED".
			returnObject.setErrorMessage(ex.getMessage());
		}
		return null;
	}
	
	/**
	 * Creates a new repository instance on every call.
	 */
	private BaseRepository<?> getRepository(ERepositoryType type) throws Exception{
		BaseRepository<?> repo = null;
		switch (type) {
		case Categories:
			repo = new CategoryRepository();
			break;
		case SavedItems:
			repo = new SavedItemsRepository();
			break;
		default:
			throw new Exception("CAN'T FIND REPOSITORY");
		}
		return repo;
	}
	

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(listener!=null)
			listener.onReadRepositoryEnd(returnObject);
	}


	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if(listener!=null)
			listener.onReadRepositoryStart();
	}
	
	public interface IAsyncTaskResponse {
		public void onReadRepositoryStart();
		public void onReadRepositoryEnd(AsyncTaskResponse response);
	}
}
