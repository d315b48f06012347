/*
 * Holds the arguments for one ReadRepositoryAsyncTask run: the repository type, the method, and
 * the input that method reads. ReadRepositoryAsyncTask uses the id for Read, the object for Create
 * and the extras bundle for ReadAll, so inputs that the chosen method does not use may be left as
 * null or 0. All fields are final and none is checked for null.
 */
package pl.talronor.allwallpapersbase.asynctask;

import android.os.Bundle;

import pl.talronor.allwallpapersbase.entities.ModelBase;
import pl.talronor.allwallpapersbase.enums.ERepositoryMethod;
import pl.talronor.allwallpapersbase.enums.ERepositoryType;

public class TaskParams {
	
	private final ERepositoryType type;
	private final ERepositoryMethod method;
	private final Bundle extras;
	private final int actionOnObjectId;
	private final ModelBase actionOnObject;
	
	public TaskParams(ERepositoryType type,
			ERepositoryMethod method, Bundle extras, int actionOnObjectId,
			ModelBase actionOnObject) {
		this.type = type;
		this.method = method;
		this.extras = extras;
		this.actionOnObjectId = actionOnObjectId;
		this.actionOnObject = actionOnObject;
	}
	
	public ERepositoryType getType() {
		return type;
	}
	public ERepositoryMethod getMethod() {
		return method;
	}
	public Bundle getExtras() {
		return extras;
	}
	public int getActionOnObjectId() {
		return actionOnObjectId;
	}
	public ModelBase getActionOnObject() {
		return actionOnObject;
	}

}
