/*
 * Shows categories in a list and lets each row reflect whether its category is hidden. Each row is
 * inflated once and reused through a holder kept in the row's tag. getView fills the texts, loads
 * the logo through Universal Image Loader, or shows a theme folder icon when the URL is empty. It
 * then picks the eye icon from the hidden-number list and the theme. The category list and hidden
 * list are the caller's own references, so rows follow them whenever the list view rebinds.
 */
package com.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.liveblob.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CategoryItem> categories;
	private DisplayImageOptions displayOptions;
	private List<String> hiddenCategories = new ArrayList<>(); // 감춘 카테고리 번호 리스트
	private boolean darkTheme;

	/**
	 * Caches the five child views of one inflated row, so a recycled row skips findViewById.
	 */
	private static class CategoryViewHolder {
		TextView categoryNoText;
		TextView categoryNameText;
		TextView descriptionText;
		ImageView logoView;
		ImageView visibilityButton; // 감추기 버튼
	}

	public CategoryAdapter(Activity activity, List<CategoryItem> categories, boolean darkTheme) {
		// Every remote logo shows the launcher icon while loading and on failure, and is cached in
		// memory only, not on disc.
		DisplayImageOptions.Builder displayOptionsBuilder;
		displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.showImageOnFail(R.drawable.ic_launcher);
        displayOptionsBuilder.showStubImage(R.drawable.ic_launcher);
        displayOptionsBuilder.showImageOnLoading(R.drawable.ic_launcher);
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.cacheOnDisc(false);
        displayOptionsBuilder.considerExifParams(false);
        displayOptions = displayOptionsBuilder.build();

		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.categories = categories;
		this.darkTheme = darkTheme;
	}

	/**
	 * The reference is kept, not copied; getView matches each item's number against it with
	 * contains, so entries must equal getCategoryNo strings exactly, and rows already drawn keep
	 * their old eye icon until they are rebound.
	 */
	public void setHiddenCategories(List<String> hiddenCategories) {
		this.hiddenCategories = hiddenCategories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public CategoryItem getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are positions, so an ID names a slot, not a category, and changes if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// find an existing row, or create a new one
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.categorylistlistviewrow, parent, false);
			CategoryViewHolder viewHolder = new CategoryViewHolder();
			viewHolder.categoryNoText = convertView.findViewById(R.id.CategoryNo);
			viewHolder.categoryNameText = convertView.findViewById(R.id.CategoryName);
			viewHolder.descriptionText = convertView.findViewById(R.id.Description);
			viewHolder.logoView = convertView.findViewById(R.id.CategoryLogo);
			viewHolder.visibilityButton = convertView.findViewById(R.id.VisibilityButton);
			convertView.setTag(viewHolder);
		}
		// The tag holds this row's holder whether the row was just inflated or recycled.
		CategoryViewHolder viewHolder = (CategoryViewHolder) convertView.getTag();

		// populate the row with data
		CategoryItem item = categories.get(position);
		// A null entry leaves every view as it was, which for a recycled row means the previous
		// category's content.
		if (item != null) {
			viewHolder.categoryNoText.setText(item.getCategoryNo());
			viewHolder.categoryNameText.setText(item.getCategoryName());
			viewHolder.descriptionText.setText(item.getDescription());

			// An empty logo URL gets the theme's folder icon instead of a network load, and a recycled
			// row's pending load is cancelled so it cannot replace the icon later.
			if (item.getLogoUrl().equals("") == false) {
				ImageLoader.getInstance().displayImage(item.getLogoUrl(), viewHolder.logoView, displayOptions);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.logoView);
				if (darkTheme) {
					viewHolder.logoView.setImageResource(R.drawable.ic_folder_black_48dp);
				} else {
					viewHolder.logoView.setImageResource(R.drawable.ic_folder_blue_48dp);
				}
			}

            // 0번 카테고리는 눈 모양 버튼을 그리지 않는다.
			if(item.getCategoryNo().equals("0")) {
				viewHolder.visibilityButton.setVisibility(View.GONE);
			} else {
				// VISIBLE must be set explicitly, because a recycled row may have shown category 0
				// and been left GONE.
				viewHolder.visibilityButton.setVisibility(View.VISIBLE);
			}

            // Hidden picks the crossed-out eye, theme picks the colour: a hidden category under
            // darkTheme gets baseline_visibility_off_white_24, a shown one under the light theme
            // gets baseline_visibility_blue_24. Category 0 still gets an icon here even though its
            // button is GONE.
            if (darkTheme) {
                if (hiddenCategories.contains(item.getCategoryNo())) {
                    viewHolder.visibilityButton.setImageResource(R.drawable.baseline_visibility_off_white_24);
                } else {
                    viewHolder.visibilityButton.setImageResource(R.drawable.baseline_visibility_white_24);
                }
            } else {
                if (hiddenCategories.contains(item.getCategoryNo())) {
					viewHolder.visibilityButton.setImageResource(R.drawable.baseline_visibility_off_blue_24);
				} else {
					viewHolder.visibilityButton.setImageResource(R.drawable.baseline_visibility_blue_24);
				}
            }
		}
		return convertView;
	}
}
