/*
 * Shows a horizontal carousel of drink items that snaps into place: counted drinks and on/off
 * toggles, registered with addDrink and addToggleValue before the first onResume, which builds
 * their views once. When a scroll ends, the item nearest the screen centre becomes selected and is
 * smooth-scrolled to the centre. The plus button then adds one serving to that item, or checks it
 * if it is a toggle, and notifies the DrinkAddedListener. Counts are kept inside each item, so
 * getDrinkCount and isChecked never read the views.
 */
package cz.brirarex.redalc.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.util.CustomScrollView;

import java.util.ArrayList;
import java.util.List;

public class DrinksChoserFragment extends Fragment implements
		CustomScrollView.OnEndScrollListener, View.OnClickListener {

	public interface DrinkAddedListener {
		void onDrinkAdded();
	}

	/**
	 * One carousel entry; count holds servings for drinks and 0 or 1 for toggles, while view and
	 * amountTextView stay null until createDrinks inflates the entry.
	 */
	private static class DrinkItem {
		private final boolean toggle;
		private final String id;
		private final int icon;
		private final String drinkName;
		private final String subtitle;
		private int count;

		private TextView amountTextView;
		private View view;

		public DrinkItem(boolean toggle, String id, int icon, String drinkName,
				String subtitle) {
			this.toggle = toggle;
			this.id = id;
			this.icon = icon;
			this.drinkName = drinkName;
			this.subtitle = subtitle;
		}

		/**
		 * Equality depends only on id, so two items with the same id are equal whatever their kind
		 * or count.
		 */
		@Override
		public int hashCode() {
			return id.hashCode() + 31;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = true;
			if (this == obj) {
				result = true;
			} else if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				DrinkItem other = (DrinkItem) obj;
				if (id == null ? other.id != null : !id.equals(other.id))
					result = false;
			}
			return result;
		}
	}

	private static final String CHECKMARK = "\u2713";

	private LinearLayout itemsWrapper;
	private CustomScrollView scrollView;
	private Button plusButton;
	private List<DrinkItem> items = new ArrayList<DrinkItem>();
	private DrinkAddedListener listener;
	private DrinkItem selectedItem;

	/**
	 * Makes createDrinks run only once, so coming back to the fragment does not add the item views
	 * a second time.
	 */
	private boolean drinksCreated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout fragmentLayout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_drinkschoser, container, false);
		itemsWrapper = (LinearLayout) fragmentLayout
				.findViewById(R.id.drinkschoser_itemwrapper);
		scrollView = (CustomScrollView) fragmentLayout
				.findViewById(R.id.drinkschoser_scroll);
		plusButton = (Button) fragmentLayout
				.findViewById(R.id.drinkschoser_plusbutton);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setOnEndScrollListener(this);
		plusButton.setOnClickListener(this);
		return fragmentLayout;
	}

	private void createDrinks(Context ctx) {
		// Half-screen-wide padding views before and after the items let even the first and last
		// entry scroll to the centre of the screen.
		int screenWidth = getScreenWidth();
		TextView leftPad = new TextView(ctx);
		leftPad.setWidth(screenWidth / 2);
		itemsWrapper.addView(leftPad);
		int spaceInPx = dpToPx(10);
		for (DrinkItem item : items) {
			int layout;
			if (item.toggle) {
				layout = R.layout.fragment_drinkschoser_toggle;
			} else {
				layout = R.layout.fragment_drinkschoser_drink;
			}
			// Inflating with no parent leaves the view without layout params until addView
			// supplies them, which is why the margins are set after adding it.
			View v = LayoutInflater.from(ctx).inflate(layout, null);
			itemsWrapper.addView(v);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
					.getLayoutParams();
			params.setMargins(spaceInPx, 0, 0, 0);

			// apply formatting
			ImageView image = (ImageView) v
					.findViewById(R.id.drinkschoser_drink_image);
			TextView title = (TextView) v.findViewById(R.id.drinkschoser_drink_title);
			TextView subtitle = (TextView) v.findViewById(R.id.drinkschoser_drink_subtitle);
			TextView amount = (TextView) v.findViewById(R.id.drinkschoser_drink_amount);

			image.setImageDrawable(getResources().getDrawable(item.icon));
			title.setText(item.drinkName);
			subtitle.setText(item.subtitle);
			item.view = v;
			item.amountTextView = amount;
			// Draws the item's stored count on its new amount view; a toggle shows a checkmark
			// when its count is above zero.
			if (item.toggle) {
				setItemChecked(item.count, item);
			} else {
				setItemCount(item.count, item);
			}
		}
		TextView rightPad = new TextView(ctx);
		rightPad.setWidth(screenWidth / 2);
		itemsWrapper.addView(rightPad);
	}

	public void setDrinksAddedListener(DrinkAddedListener l) {
		this.listener = l;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!drinksCreated) {
			createDrinks(getActivity());
			drinksCreated = true;
		}

		// center the selected item, or the first one if none is selected
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollToItem(selectedItem == null ? items.get(0) : selectedItem);
			}
		});
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private static String getDrinkText(String drinkName, int count) {
		return count + "× " + drinkName;
	}

	/**
	 * A linear scan keeps the item with the smallest distance; on a tie the earlier item wins, and
	 * an empty list returns null.
	 */
	public DrinkItem getItemClosestToCenter() {
		int minDist = Integer.MAX_VALUE;
		DrinkItem ret = null;
		for (DrinkItem i : items) {
			int dist = getViewCenterDistanceFromScreenCenter(i.view);
			if (dist < minDist) {
				minDist = dist;
				ret = i;
			}
		}
		return ret;
	}

	public int getViewCenterDistanceFromScreenCenter(View v) {
		// Screen centre in scroll coordinates: scrollX 300 on a 720 px screen gives 660, so a view
		// at left 600 with width 120 (centre 660) has distance 0.
		int screenCenter = scrollView.getScrollX() + (getScreenWidth() / 2);
		int viewCenter = v.getLeft() + (v.getWidth() / 2);
		return Math.abs(screenCenter - viewCenter);
	}

	private void scrollToItem(DrinkItem item) {
		// scroll so it centers on screen
		final int left = item.view.getLeft();
		// For example, an item at left 900 with width 200 on a 720 px screen gives 900 − 360 + 100
		// = 640, which puts its centre mid-screen.
		final int toScroll = left - (getScreenWidth() / 2)
				+ (item.view.getWidth() / 2);

		// The item is selected at once, before the scroll finishes, so the plus button already
		// acts on it.
		selectedItem = item;

		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(toScroll, 0);
			}
		});
	}

	@SuppressLint("NewApi")
	private int getScreenWidth() {
		int width;
		// Display.getSize is available from API 13; older versions fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
		}
		return width;
	}

	// drink management

	public void addDrink(String id, String name, String subtitle, int icon) {
		items.add(new DrinkItem(false, id, icon, name, subtitle));
	}

	public void addToggleValue(String id, String name, String subtitle, int icon) {
		items.add(new DrinkItem(true, id, icon, name, subtitle));
	}

	/**
	 * Only non-toggle items match; an unknown id or a toggle's id changes nothing.
	 */
	public void setDrinkCount(String drinkId, int count) {
		for (DrinkItem i : items) {
			if (!i.toggle && i.id.equals(drinkId)) {
				setItemCount(count, i);
				break;
			}
		}
	}

	public void setChecked(String id, boolean checked) {
		for (DrinkItem i : items) {
			if (i.toggle && i.id.equals(id)) {
				setItemChecked(checked, i);
				break;
			}
		}
	}

	/**
	 * Returns -1 when no counted drink has that id, so callers can tell a missing drink from a
	 * count of zero.
	 */
	public int getDrinkCount(String drinkId) {
		for (DrinkItem item : items) {
			if (!item.toggle && item.id.equals(drinkId)) {
				return item.count;
			}
		}
		return -1;
	}

	/**
	 * A toggle counts as checked when its count is above zero; an unknown id reports false.
	 */
	public boolean isChecked(String drinkId) {
		for (DrinkItem i : items) {
			if (i.toggle && i.id.equals(drinkId)) {
				return i.count > 0;
			}
		}
		return false;
	}

	@Override
	public void onEndScroll() {
		// Snaps the carousel to the nearest item whenever scrolling stops.
		scrollToItem(getItemClosestToCenter());
	}

	@Override
	public void onClick(View v) {
		// Until an item is selected, the button does nothing and the listener is not called.
		if (selectedItem != null) {
			if (selectedItem.toggle) {
				setItemChecked(true, selectedItem);
			} else {
				setItemCount(selectedItem.count + 1, selectedItem);
			}
			if (listener != null) {
				listener.onDrinkAdded();
			}
		}
	}

	/**
	 * Counts below 1 clear the label, so zero and negative values both show nothing.
	 */
	private static void setItemCount(int count, DrinkItem item) {
		if (item.toggle) {
			throw new IllegalStateException("Item is toggle");
		}
		item.count = count;
		if (count < 1) {
			item.amountTextView.setText("");
		} else {
			item.amountTextView.setText(String.valueOf(count));
		}
	}

	private static void setItemChecked(int count, DrinkItem item) {
		setItemChecked(count > 0, item);
	}

	private static void setItemChecked(boolean checked, DrinkItem item) {
		if (!item.toggle) {
			throw new IllegalStateException("Item is not toggle");
		}
		item.count = (checked ? 1 : 0);
		if (checked) {
			item.amountTextView.setText(CHECKMARK);
		} else {
			item.amountTextView.setText("");
		}
	}

	/**
	 * Only the plus button is disabled; scrolling and selection still work.
	 */
	public void setEnabled(boolean enabled) {
		plusButton.setEnabled(enabled);
	}
}
