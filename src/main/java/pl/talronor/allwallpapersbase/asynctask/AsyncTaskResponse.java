package pl.talronor.allwallpapersbase.asynctask;

import pl.talronor.allwallpapersbase.enums.ERepositoryType;

/**
 * What a background task hands back: its result or an error message, and the repository type it
 * worked on.
 */
public class AsyncTaskResponse {

	/**
	 * Either field may be null; nothing here ties one to the other.
	 */
	private Object returnObject;
	private String errorMessage;
	private ERepositoryType repositoryType;

	public Object getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ERepositoryType getRepositoryType() {
		return repositoryType;
	}

	public void setRepositoryType(ERepositoryType repositoryType) {
		this.repositoryType = repositoryType;
	}
}
