package com.sybevel.jad.screens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Browser for local folders, placed in the MyCVs layout; reports the file the user picks so it can
 * be uploaded as a CV.
 */
public class FolderLayout extends LinearLayout implements AdapterView.OnItemClickListener {

	/** Told when a file is picked or a folder cannot be read. */
	public interface IFolderItemListener {
		void OnCannotFileRead(File file);

		void OnFileClicked(File file);
	}

	private IFolderItemListener folderListener;
	private String currentPath;
	private TextView pathView;
	private ListView listView;
	/** What each row shows and the path it stands for, index by index. */
	private ArrayList<String> items;
	private ArrayList<String> paths;

	public FolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.folderview, this, true);
		pathView = (TextView) findViewById(R.id.path);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
	}

	public void setIFolderItemListener(IFolderItemListener folderItemListener) {
		this.folderListener = folderItemListener;
	}

	/** Shows the folder's contents: "../" first (when it has a parent), then folders, then files. */
	public void setDir(String dirPath) {
		currentPath = dirPath;
		pathView.setText("Location: " + dirPath);
		items = new ArrayList<String>();
		paths = new ArrayList<String>();

		File dir = new File(dirPath);
		if (dir.getParent() != null) {
			items.add("../");
			paths.add(dir.getParent());
		}
		// A folder that is missing or cannot be listed shows only the way up.
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File file : files) {
				items.add(file.isDirectory() ? file.getName() + "/" : file.getName());
				paths.add(file.getPath());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.row, R.id.rowtext, items));
	}

	public String getCurrentPath() {
		return currentPath;
	}

	/** A folder opens (or is reported unreadable); a file is reported as picked. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = new File(paths.get(position));
		if (file.isDirectory()) {
			if (file.canRead()) {
				setDir(file.getPath());
			}
			else if (folderListener != null) {
				folderListener.OnCannotFileRead(file);
			}
		}
		else if (folderListener != null) {
			folderListener.OnFileClicked(file);
		}
	}
}
