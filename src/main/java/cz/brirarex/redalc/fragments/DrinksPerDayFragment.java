/*
 * Shows one counter row for each of four drink kinds, each backed by an inner Drink that holds its
 * count and writes it into that row's amount text. onCreate builds the four Drink objects at zero
 * and onCreateView inflates their rows into the layout. The plus and minus buttons change a Drink
 * and then pass this fragment to the registered listener. Count setters work after onCreate even
 * before the view exists, because a Drink only writes to its TextView once one is attached. The
 * two button-toggling methods walk the layout's rows, so they need onCreateView to have run first.
 */
package cz.brirarex.redalc.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.util.Drinks;

public class DrinksPerDayFragment extends Fragment {

	private LinearLayout layout;
	
	private DrinkAmmountChangedListener listener;
	
	private Drink wine;
	private Drink wineGlass;
	
	private Drink beer;
	
	private Drink drink;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		
		// Every Drink starts at zero and keeps that count until a setter or a button changes it.
		wine = new Drink(Drinks.WINE_BOTTLE, R.drawable.konzum_wein_flasche, 0, res);
		wineGlass = new Drink(Drinks.WINE_GLASS, R.drawable.konzum_wein_glass, 0, res);
		beer = new Drink(Drinks.BEER, R.drawable.konzum_beer, 0, res);
		drink = new Drink(Drinks.DRINK, R.drawable.konzum_drink, 0, res);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View ret = inflater.inflate(R.layout.fragment_drinksperday, container, false);
		layout = (LinearLayout) ret.findViewById(R.id.drinksperday_layout);
		
		// Rows appear in the order of these calls, and each row is bound to the Drink passed here.
		createViewForDrink(inflater, wine);
		createViewForDrink(inflater, wineGlass);
		createViewForDrink(inflater, beer);
		createViewForDrink(inflater, drink);
		
		return ret;
	}
	
	private void createViewForDrink(LayoutInflater inflater, final Drink d) {
		// Inflating against layout without attaching gives the row the parent's layout params; the
		// row is added only at the end, after its buttons and texts are wired.
		View view = inflater.inflate(R.layout.fragment_drinksperday_row, layout, false);
		ImageView image = (ImageView) view.findViewById(R.id.drinksperday_image);
		TextView amountText = (TextView) view.findViewById(R.id.drinksperday_amount);
		TextView largeText = (TextView) view.findViewById(R.id.drinksperday_largetext);
		TextView smallText = (TextView) view.findViewById(R.id.drinksperday_smalltext);
		
		Button plusButton = (Button) view.findViewById(R.id.drinksperday_buttonplus);
		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs after the count changes, so a listener that reads the getters
				// sees the new value.
				d.ammountPlus();
				if (listener != null) {
					listener.onDrinkAmmountChanged(DrinksPerDayFragment.this);
				}
			}
		});
		
		Button minusButton = (Button) view.findViewById(R.id.drinksperday_buttonminus);
		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called even when ammountMinus left a zero count unchanged.
				d.ammountMinus();
				if (listener != null) {
					listener.onDrinkAmmountChanged(DrinksPerDayFragment.this);
				}
			}
		});
		
		largeText.setText(d.getTitle());
		smallText.setText(d.getComment());
		// Attaching the TextView writes the current count at once, so a count set before the view
		// existed appears here.
		d.setTextView(amountText);
		image.setImageDrawable(getResources().getDrawable(d.getIcon()));
		
		layout.addView(view);
	}
	
	/**
	 * Assumes every child of layout is a row holding both buttons; GONE hides them and also frees
	 * their space.
	 */
	public void setEditingEnabled(boolean enabled) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
	
			View plusButton = child.findViewById(R.id.drinksperday_buttonplus);
			View minusButton = child.findViewById(R.id.drinksperday_buttonminus);
			
			int visibility = enabled ? View.VISIBLE : View.GONE;
			plusButton.setVisibility(visibility);
			minusButton.setVisibility(visibility);
		}
	}
	
	public int getWineAmmount() {
		return wine.getAmmount();
	}
	
	public void setWineAmmount(int ammount) {
		wine.setAmmount(ammount);
	}
	
	public int getWineGlassAmmount() {
		return wineGlass.getAmmount();
	}
	
	public void setWineGlassAmmount(int ammount) {
		wineGlass.setAmmount(ammount);
	}
	
	public int getBeerAmmount() {
		return beer.getAmmount();
	}
	
	public void setBeerAmmount(int ammount) {
		beer.setAmmount(ammount);
	}
	
	public int getDrinkAmmount() {
		return drink.getAmmount();
	}
	
	public void setDrinkAmmount(int ammount) {
		drink.setAmmount(ammount);
	}
	
	public void setListener(DrinkAmmountChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Unlike setEditingEnabled, the buttons stay visible but stop reacting to clicks.
	 */
	public void setButtonsEnabled(boolean enabled) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
	
			View plusButton = child.findViewById(R.id.drinksperday_buttonplus);
			View minusButton = child.findViewById(R.id.drinksperday_buttonminus);

			plusButton.setEnabled(enabled);
			minusButton.setEnabled(enabled);
		}
	}
	
	/**
	 * Holds one drink's display texts, icon id and count; textView stays null until the row is
	 * created, and updateTextView skips it until then.
	 */
	private class Drink {
		
		private String title;
		
		private String comment;
		
		private int ammount;
		
		private TextView textView;
		
		private int icon;
		
		public Drink(Drinks drink, int icon, int ammount, Resources res) {
			title = drink.getName(res);
			// The percentage from Drinks is formatted into the drink_percentage string resource.
			comment = res.getString(R.string.drink_percentage, drink.getAlcoholPercentage());
			this.ammount = ammount;
			this.icon = icon;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getComment() {
			return comment;
		}
		
		public int getAmmount() {
			return ammount;
		}
		
		public void setAmmount(int ammount) {
			this.ammount = ammount;
			updateTextView();
		}
		
		public void ammountPlus() {
			setAmmount(ammount + 1);
		}
		
		/**
		 * The guard stops the minus button at zero; setAmmount itself accepts any value, including
		 * negative ones.
		 */
		public void ammountMinus() {
			if (ammount > 0) {
				setAmmount(ammount - 1);
			}
		}
		
		public int getIcon() {
			return icon;
		}
		
		public void setTextView(TextView textView) {
			this.textView = textView;
			updateTextView();
		}
		
		private void updateTextView() {
			if (textView != null) {
				textView.setText(String.valueOf(ammount));
			}
		}
		
	}
	
	public interface DrinkAmmountChangedListener {
		
		void onDrinkAmmountChanged(DrinksPerDayFragment source);
		
	}
	
	/**
	 * Sets all ammounts
	 */
	public void setAmmounts(int wineGlass, int wine, int beer, int drink) {
		// The parameter order puts wine glasses before bottles, which differs from the field
		// order, so callers must match it; each setter refreshes its row if it is shown.
		setWineGlassAmmount(wineGlass);
		setWineAmmount(wine);
		setBeerAmmount(beer);
		setDrinkAmmount(drink);
	}
	
	/**
	 * Calculates total alcohol weight in grams
	 */
	public int getTotalAlcoholWeight() {
		// Integer weighted sum of count times per-serving alcohol; for example, 2 beers and 1
		// glass give 2 × BEER's value plus 1 × WINE_GLASS's value.
		return getWineAmmount() * Drinks.WINE_BOTTLE.getAlcoholPerServing()
				+ getWineGlassAmmount() * Drinks.WINE_GLASS.getAlcoholPerServing()
				+ getBeerAmmount() * Drinks.BEER.getAlcoholPerServing()
				+ getDrinkAmmount() * Drinks.DRINK.getAlcoholPerServing();
	}
	
}
