/*
 * Supplies navigation-drawer rows for a list of ModuleType values, one row per entry. getView
 * reuses a recycled row only when it carries a holder tag, otherwise it inflates a fresh row and
 * collects its child views. initData then binds title, icon and spacer for that entry. The row
 * equal to BMModel's current module type is highlighted with the pressed colour, its "on" icon and
 * bold white text. Every other row gets normal weight and one of two background colours, chosen by
 * whether it is a time-range entry.
 */
package com.evvovia.bookmark_manager.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.ixlaro.bookmarkmanager.lite.R;

import java.util.ArrayList;

public class DrawerArrayAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<ModuleType> modules;

	public DrawerArrayAdapter(Context context, ArrayList<ModuleType> modules) {
		this.context = context;
		this.modules = modules;
	}

	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the module type itself, not from the position, so it stays the same if
		// the list order changes.
		ModuleType moduleType = (ModuleType) getItem(position);
		return moduleType.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ItemHolder itemHolder;
		// A view without a tag is treated as not yet set up and replaced by a newly inflated row.
		if (convertView != null && convertView.getTag() != null) {
			itemHolder = (ItemHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.section_drawer_list_item,
					null);
			itemHolder = initItemComponents(convertView);
		}
		initData(position, itemHolder);
		return convertView;
	}

	private ItemHolder initItemComponents(View convertView) {
		ItemHolder itemHolder = new ItemHolder();
		itemHolder.title = (TextView) convertView.findViewById(R.id.title);
		itemHolder.image = (ImageView) convertView.findViewById(R.id.image);
		itemHolder.layout = (LinearLayout) convertView
				.findViewById(R.id.item_layout);
		itemHolder.space = (Space) convertView.findViewById(R.id.space);
		return itemHolder;
	}

	private void initData(int position, final ItemHolder itemHolder) {
		final ModuleType moduleType = (ModuleType) getItem(position);
		itemHolder.title.setText(moduleType.getTitle());
		itemHolder.image.setBackgroundResource(moduleType.getImageOff());
		// The spacer takes up room only for sub-items and is removed from layout for top-level
		// entries.
		itemHolder.space.setVisibility(moduleType.isSubItem() ? View.VISIBLE : View.GONE);
		
		// Selection is decided on every bind by comparing with the model's current module, so a
		// rebind after the current module changes moves the highlight.
		if (moduleType.equals(BMModel.getInstance().getCurrentModuleType())) {
			itemHolder.layout.setBackgroundColor(BMApplication.getContext().getResources().getColor(R.color.nav_drawer_pressed));
			itemHolder.image.setBackgroundResource(moduleType.getImageOn());
			itemHolder.title.setTextColor(Color.WHITE);
			itemHolder.title.setTypeface(null, Typeface.BOLD);
		} else {
			itemHolder.title.setTypeface(null, Typeface.NORMAL);
			// The five time-range entries (TODAY through OLDER) share nav_drawer_back_2; any other
			// unselected entry gets nav_drawer_back_1.
			if (moduleType.equals(ModuleType.TODAY)
					|| moduleType.equals(ModuleType.YESTERDAY)
					|| moduleType.equals(ModuleType.EARLIER_THIS_WEEK)
					|| moduleType.equals(ModuleType.EARLIER_THIS_MONTH)
					|| moduleType.equals(ModuleType.OLDER)) {
				itemHolder.layout.setBackgroundColor(BMApplication.getContext().getResources().getColor(R.color.nav_drawer_back_2));
			} else {
				itemHolder.layout.setBackgroundColor(BMApplication.getContext().getResources().getColor(R.color.nav_drawer_back_1));
			}

		}
	}

	/**
	 * Holds the four child views looked up once per inflated row.
	 */
	private class ItemHolder {
		LinearLayout layout;
		ImageView image;
		TextView title;
		Space space;
	}
}
