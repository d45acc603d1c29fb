/*
 * Holds a fixed, ordered list of six menu entries, each pairing a drawable resource id with a
 * string resource id, served by position to EmpHome's menu adapter.
 */
package com.sybevel.jad.employer;

import com.sybevel.jad.R;

import java.util.ArrayList;
import java.util.List;

public class EmpDataSource 
{
	private List<EmpListModel> items=new ArrayList<EmpListModel>();
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
	 */
	public EmpListModel getMenuItem(int index)
	{
		return items.get(index);
	}
	public EmpDataSource()
	{
		// Position matters here: EmpHome's click switch opens a screen by index, so index 0 must
		// stay the CV search entry and index 5 the folder entry.
		items.add(new EmpListModel(R.drawable.search,R.string.search_cvs));
		items.add(new EmpListModel(R.drawable.jobapplication,R.string.my_jobs));
		items.add(new EmpListModel(R.drawable.personal_info,R.string.my_account));
		items.add(new EmpListModel(R.drawable.jobpostnew,R.string.post_a_job));
		items.add(new EmpListModel(R.drawable.cv,R.string.savedSearches));
		items.add(new EmpListModel(R.drawable.foldernew,R.string.cv_folder));
	}
	public int getEmpDataSourceLength()
	{
		return items.size();
	}
	public class EmpListModel
	{
		Integer item_icon;
		public EmpListModel(Integer image,Integer text) {
			item_icon=image;
			item_text=text;
		}
		Integer item_text;
		public Integer getItem_icon() {
			return item_icon;
		}
		public void setItem_icon(Integer item_icon) {
			this.item_icon = item_icon;
		}
		public Integer getItem_text() {
			return item_text;
		}
		public void setItem_text(Integer item_text) {
			this.item_text = item_text;
		}

	}
}
