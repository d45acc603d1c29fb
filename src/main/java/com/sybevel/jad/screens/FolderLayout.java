package com.sybevel.jad.screens;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Browser for local folders, placed in the MyCVs layout; reports the file the user picks so it can
 * be uploaded as a CV.
 */
public class FolderLayout extends LinearLayout {

	/** Told when a file is picked or a folder cannot be read. */
	public interface IFolderItemListener {
		void OnCannotFileRead(File file);

		void OnFileClicked(File file);
	}

	private IFolderItemListener folderListener;
	private String currentPath;

	public FolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIFolderItemListener(IFolderItemListener folderItemListener) {
		this.folderListener = folderItemListener;
	}

	public void setDir(String dirPath) {
		currentPath = dirPath;
	}

	public String getCurrentPath() {
		return currentPath;
	}
}
