package com.sybevel.jad.screens;

import com.sybevel.jad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The order of these items must match the position switch in Home's item click listener.
 * Position 0 opens JobSearch, and so on up to position 6, the employer entry.
 */
public class MainDataSource
{
	private List<MainListModel> items=new ArrayList<MainListModel>();
	public MainListModel getMenuItem(int index)
	{
		return items.get(index);
	}
	public MainDataSource()
	{
		items.add(new MainListModel(R.drawable.icon_search,R.string.job_search));
		items.add(new MainListModel(R.drawable.icon_my_job_applications,R.string.job_applications));
		items.add(new MainListModel(R.drawable.icon_my_personal_info,R.string.user_profile));
		items.add(new MainListModel(R.drawable.icon_my_cv,R.string.my_cv));
		items.add(new MainListModel(R.drawable.icon_notifications,R.string.txt_notificaiton));
		items.add(new MainListModel(R.drawable.icon_signout,R.string.sign_out));
		items.add(new MainListModel(R.drawable.shape_emp,R.string.employer));
	}
	public int getMainDataSourceLength()
	{
		return items.size();
	}
	/**
	 * Holds two resource ids: a drawable for the icon and a string for the label. Home's menu
	 * adapter reads the fields directly.
	 */
	public class MainListModel
	{
		Integer item_icon;
		Integer item_text;
		public MainListModel(Integer image,Integer text) {
			item_icon=image;
			item_text=text;
		}
	}
}
