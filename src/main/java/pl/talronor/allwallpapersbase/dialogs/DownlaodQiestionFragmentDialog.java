/*
 * Lets the user pick a folder directly under the external storage root and hands it to the host
 * activity. Each time the dialog resumes, it lists the non-hidden directories there into a
 * spinner. Selecting an entry records it, and OK passes that record to the activity through
 * IDownloadDialogInterface, then dismisses. If storage is not mounted, the list and spinner keep
 * their earlier contents.
 */
package pl.talronor.allwallpapersbase.dialogs;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;

import pl.talronor.allwallpapersbase.R;

public class DownlaodQiestionFragmentDialog extends DialogFragment implements AdapterView.OnItemSelectedListener
{
	private Spinner spinner;
	private File cacheDir;
	private ArrayList<File> fileItems;
	/**
	 * Stays null until onItemSelected runs, and OK passes on whatever it holds.
	 */
	private File selectedDir;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_download_question, container);
		getDialog().setTitle(R.string.dialog_download_title);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(this);
		Button btn_dialog_ok = (Button) view.findViewById(R.id.btn_dialog_ok);
		btn_dialog_ok.setOnClickListener(closeDialog);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading on resume picks up folders created while the dialog was in the background.
		reloadDirectories();
	}

	private void reloadDirectories()
	{
		if (isExternalStorageWritable())
		{
			fileItems = new ArrayList<File>();
			getSDDirectory();
			// listFiles gives null when it cannot read the directory; together with an unmounted
			// root, this leaves the list empty.
			File[] files = cacheDir != null ? cacheDir.listFiles() : null;
			if (files != null)
				for (File file : files)
				{
					// Files and dot-prefixed folders are skipped, so "Pictures" is listed and
					// ".thumbnails" is not.
					if (file.isDirectory() && !file.getName().startsWith("."))
						fileItems.add(file);
				}
			reloadSpinner();
		}
	}

	private void reloadSpinner()
	{
		// names is index-aligned with fileItems, so a spinner position maps straight back to its
		// File.
		String[] names = new String[fileItems.size()];
		for (int i = 0; i < fileItems.size(); i++)
			names[i] = fileItems.get(i).getName();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, names);
		spinner.setAdapter(dataAdapter);

	}

	/**
	 * Sets cacheDir to the storage root when mounted, else null; reloadDirectories reads it right
	 * after.
	 */
	private void getSDDirectory()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = Environment.getExternalStorageDirectory();
		else
			cacheDir = null;
	}

	public boolean isExternalStorageWritable()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		}
		return false;
	}

	View.OnClickListener closeDialog = new View.OnClickListener() {
		public void onClick(View v)
		{
			// The host activity must implement IDownloadDialogInterface; the null check only
			// covers a fragment no longer attached.
			IDownloadDialogInterface inter = (IDownloadDialogInterface) getActivity();
			if(inter!=null)
				inter.onFileToSaveDirectorySelected(selectedDir);
			getDialog().dismiss();
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
	{
		// position indexes fileItems directly, which relies on the alignment set up in
		// reloadSpinner.
		selectedDir = fileItems.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	public interface IDownloadDialogInterface
	{
		public void onFileToSaveDirectorySelected(File directory);
	}
}
