/*
 * Shows a placeholder hint in a Spinner's closed view until the user picks an item. The nested
 * adapter renders its first getView call with the hint text in the TextView's original hint color,
 * then clears its showHint flag so later calls render the actual item in the original text color.
 * On its first call only, the spinner's onClick calls notifyDataSetChanged on a BaseAdapter so the
 * closed view is redrawn with the chosen item instead of the hint.
 */
package org.obnotra.util.extend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HintableSpinner extends Spinner {
	
	private static final Logger LOGGER = LoggerFactory.getLogger("" + HintableSpinner.class.getSimpleName());
	
	/**
	 * Starts true and is cleared by the first onClick, so the forced refresh runs once per spinner
	 * instance.
	 */
	private boolean firstClick = true;

	public HintableSpinner(Context context) {
		super(context);
	}

	public HintableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HintableSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if (this.firstClick) {
			LOGGER.debug("first click on spinner");
			this.firstClick = false;
			SpinnerAdapter adapter = this.getAdapter();
			// Adapters that do not extend BaseAdapter get no refresh, only a warning, so the
			// closed view may keep showing the hint.
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter)adapter).notifyDataSetChanged();
				LOGGER.info("Dataset force refreshed.");
			} else {
				LOGGER.warn("The adpater does not support notifying changes.");
			}
		}
	}

	public static class HintableSpinnerArrayAdapter<T> extends ArrayAdapter<T> {
		
		/**
		 * When null, the first getView call leaves the TextView's text as inflated or recycled,
		 * yet showHint is still cleared.
		 */
		private T hint = null;
		
		/**
		 * One flag for the whole adapter, not per position: whichever getView call runs first
		 * consumes it.
		 */
		private boolean showHint = true;
		
		private ColorStateList initTextColor;
		
		private ColorStateList initHintTextColor;
		
		/**
		 * Layout inflated for the closed view; a textViewId of 0 means the layout's root itself is
		 * the TextView.
		 */
		private final int layoutId;
		
		private final int textViewId;
		
		private final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public HintableSpinnerArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			// A single id is taken as a layout whose root is the TextView, hence textViewId 0.
			this.layoutId = textViewResourceId;
			this.textViewId = 0;
		}

		public HintableSpinnerArrayAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			this.layoutId = resource;
			this.textViewId = textViewResourceId;
		}

		public HintableSpinnerArrayAdapter(Context context, int resource,
				int textViewResourceId, List<T> objects) {
			super(context, resource, textViewResourceId, objects);
			this.layoutId = resource;
			this.textViewId = textViewResourceId;
		}

		public HintableSpinnerArrayAdapter(Context context, int resource,
				int textViewResourceId, T[] objects) {
			super(context, resource, textViewResourceId, objects);
			this.layoutId = resource;
			this.textViewId = textViewResourceId;
		}

		public HintableSpinnerArrayAdapter(Context context, int textViewResourceId,
				List<T> objects) {
			super(context, textViewResourceId, objects);
			this.layoutId = textViewResourceId;
			this.textViewId = 0;
		}

		public HintableSpinnerArrayAdapter(Context context, int textViewResourceId, T[] objects) {
			super(context, textViewResourceId, objects);
			this.layoutId = textViewResourceId;
			this.textViewId = 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the closed view goes through the hint logic; the drop-down list still uses
			// ArrayAdapter's own getDropDownView.
			return this.createViewFromResource(position, convertView, parent, this.layoutId);
		}
		
		private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
			View view;
            TextView text;

            if (convertView == null) {
                // Inflated without attaching, so the parent can add the view itself.
                view = inflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }

            try {
                if (this.textViewId == 0) {
                    // If no custom field is assigned, assume the whole resource is a TextView
                    text = (TextView) view;
                } else {
                    // Otherwise, find the TextView field within the layout
                    text = (TextView) view.findViewById(this.textViewId);
                }
            } catch (ClassCastException e) {
                Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                        "ArrayAdapter requires the resource ID to be a TextView", e);
            }
            
            // Colors are read once, from the first TextView rendered, before this method has
            // restyled it; reading them later could capture a color set here.
            if (this.initTextColor == null || this.initHintTextColor == null) {
            	this.initTextColor = text.getTextColors();
            	this.initHintTextColor = text.getHintTextColors();
			}
            
            T item = getItem(position);
            // Example: a fresh adapter with hint "Choose" renders its first call as "Choose" in
            // hint color; the next call, for any position, renders that position's item.
            if (this.showHint) {
				this.showHint = false;
				if (this.hint != null) {
					text.setTextColor(this.initHintTextColor);
					text.setText(hint.toString());
				}
			} else {
				text.setTextColor(this.initTextColor);
				// CharSequence items are set directly so their styling spans survive; other items
				// go through toString.
				if (item instanceof CharSequence) {
					text.setText((CharSequence) item);
				} else {
					text.setText(item.toString());
				}
			}

            return view;
		}
		
		public void setHint(T hint) {
			this.hint = hint;
		}
		
		public void setShowHint(boolean showHint) {
			// Setting true again makes the next getView call show the hint.
			this.showHint = showHint;
		}
		
	}
	
}
