/*
 * Binds each ObjectLevelList entry to a levels_item cell of a grid. getView inflates a new cell
 * only when no recycled view is passed in. It then sets the picture and the level number, and
 * shows either the locked label or the score and rating. The list is kept by reference, not
 * copied, so changes the caller makes to it appear once the grid asks for its views again.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

/**
 * Level grid cells over the levels list that ActivityLevels holds and updates
 */
public class ImageAdapterLevels extends BaseAdapter
{
	private Context context;
	private List<ObjectLevelList> levels;

	public ImageAdapterLevels(Context context, List<ObjectLevelList> levels)
	{
		this.context = context;
		this.levels = levels;
	}

	@Override
	public int getCount()
	{
		return levels.size();
	}

	@Override
	public Object getItem(int position)
	{
		return levels.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an id stays tied to a level only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled cell still shows its previous level, so every field below must be rewritten
		// on each call.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.levels_item, parent, false);
		}

		ObjectLevelList level = levels.get(position);
		TextView score = (TextView) convertView.findViewById(R.id.tv_level_score);
		RatingBar rating = (RatingBar) convertView.findViewById(R.id.rb_level_rating);

		((ImageView) convertView.findViewById(R.id.iv_level_picture)).setImageResource(level.getPicture());
		((TextView) convertView.findViewById(R.id.tv_level_number)).setText(Integer.toString(level.getId()));

		// Locked levels show only the word, open ones their score and rating
		if (level.getLocked())
		{
			score.setText(context.getString(R.string.level_locked));
			rating.setVisibility(View.GONE);
		}
		else
		{
			score.setText(context.getString(R.string.level_text_score) + " " + level.getScore());
			rating.setRating(level.getRating());
			// Visibility is set back here because a recycled cell may come from a locked level
			// that hid the rating bar.
			rating.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
