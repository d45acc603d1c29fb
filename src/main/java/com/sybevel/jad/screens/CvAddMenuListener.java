/*
 * Handles the choices in the add-CV menu that MyCVs shows. Choice 0 swaps the CV list for a folder
 * browser rooted at external storage, and choice 1 opens the personal-info screen unless five CVs
 * already exist. Any other choice hides the menu.
 */
package com.sybevel.jad.screens;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;

class CvAddMenuListener implements CustomMenu.OnMenuItemSelectedListener {
	final MyCVs myCVs;
	CvAddMenuListener(MyCVs myCVs) {
		this.myCVs = myCVs;
	}

	@Override
	public void MenuItemSelectedEvent(Integer selection) {
		switch (selection) {
		case 0:
			// The folder browser is bound and pointed at storage only on first use; later
			// selections just make it visible again.
			if (myCVs.localFolders == null) {
				myCVs.localFolders = (FolderLayout) myCVs.findViewById(R.id.localfolders);
				myCVs.localFolders.setIFolderItemListener(myCVs);
				myCVs.localFolders.setDir(Environment.getExternalStorageDirectory().getPath());
			}
			myCVs.findViewById(R.id.mycv_back).setVisibility(View.VISIBLE);
			myCVs.findViewById(R.id.mycv_upload).setVisibility(View.GONE);
			myCVs.findViewById(R.id.cv_list).setVisibility(View.GONE);
			myCVs.findViewById(R.id.localfolders).setVisibility(View.VISIBLE);
			break;
		case 1:
			// Uses the same five-CV cap that MyCVs checks before showing this menu.
			if (AppModel.getAppModel().myCVs.size() >= 5) {
				Toast.makeText(myCVs.getBaseContext(),
						myCVs.getString(R.string.err_cv_max_cv_reached),
						Toast.LENGTH_LONG)
						.show();
			}
			else {
				Intent i = new Intent(myCVs, CVAddPersonalInfo.class);
				myCVs.startActivity(i);
			}
			break;
		case 2:
			CustomMenu.hide();
			break;
		default:
			CustomMenu.hide();
		}
	}
}
