/*
 * Binds a mixed list of ILItem entries to list rows: section headers, coupons, offers, events,
 * venues, contests and an empty placeholder. getView picks a layout by comparing the item's exact
 * class, inflates a new row for it and fills the row's fields from that item. Icons load
 * asynchronously through Picasso from a URL built with the shared icon format. The adapter and its
 * ArrayAdapter base hold the same list object, so reloadItems changes that list in place and then
 * tells the list view to redraw.
 */
package ch.ixvevan.listview.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ixvevan.global.DateUtility;
import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.listview.item.ContestItem;
import ch.ixvevan.listview.item.CouponItem;
import ch.ixvevan.listview.item.EmptyItem;
import ch.ixvevan.listview.item.EventItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.OfferItem;
import ch.ixvevan.listview.item.SectionItem;
import ch.ixvevan.listview.item.VenueItem;
import ch.ixvevan.ixvevan.R;

import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("UseValueOf")
public class CEOAdapter extends ArrayAdapter<ILItem>{
	
	private Context context;
	/**
	 * This is the same list instance passed to the ArrayAdapter constructor, so getView reads
	 * exactly what the base class counts.
	 */
	private ArrayList<ILItem> items;
	private LayoutInflater vi;

	/**
	 * Resource id 0 is passed because getView is overridden and inflates its own layouts, so the
	 * base class never needs a default row layout.
	 */
	public CEOAdapter(Context context, ArrayList<ILItem> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Refills the shared list instead of replacing it, so the base adapter's count stays in step;
	 * if newItems is that same list, clear empties it and addAll then adds nothing.
	 */
	public void reloadItems (ArrayList<ILItem> newItems)
	{
		items.clear();
		items.addAll(newItems);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ILItem i = items.get(position);
		
		if (i != null) {
			
			// isSection is checked before any class test, so every item that reports true must be
			// a SectionItem or the cast throws ClassCastException.
			if(i.isSection()){
				SectionItem si = (SectionItem)i;
				v = vi.inflate(R.layout.list_item_section, null);

				// Header rows get no click or long-click handling, so taps on them do nothing.
				v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
                sectionView.setText(si.getTitle());
				
			}
			else if (i.getClass() == CouponItem.class) {
				final CouponItem ei = (CouponItem) i;
				v = vi.inflate(R.layout.list_item_coupon, null);

		        final ImageView icon = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
		        final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
		        final TextView date = (TextView) v.findViewById(R.id.list_item_entry_date);
		        
		        if (icon != null) {
		        	// The URL combines the server base, the owner's idUser and the icon file name;
		        	// Picasso shows the placeholder until the image arrives.
		        	String url=String.format(DomainServerUtility.ICON_IMAGE_FORMAT,
		        			Global.HTTP_SERVER,
		        			ei.idUser,
		        			ei.iconURL);
					Picasso.with(context)
							.load(url)
							.placeholder(R.drawable.placeholdericon)
							.into(icon);
				}	
		        if (title != null) {
		        	// Unviewed entries are drawn in black and viewed ones in grey; every text
		        	// field in these rows repeats this rule.
		        	if(!ei.viewed) {
		        		title.setTextColor(Color.BLACK);
	        		} else {
	        			title.setTextColor(Color.GRAY);
	        		}
		        	// The title falls back to the description when the name is null or empty.
		        	if(ei.name != null && !ei.name.isEmpty()) {
		        		title.setText(ei.name);
		        	} else {
		        		title.setText(ei.description);
		        	}
		        }	
		        if (date != null) {
		        	if(!ei.viewed) {
		        		date.setTextColor(Color.BLACK);
	        		} else {
	        			date.setTextColor(Color.GRAY);
	        		}
		        	String lString;
		        	// A coupon the user already holds shows "obtained" even when the stock is used
		        	// up. "Sold out" needs limitCounter to reach limited.
		        	if (ei.personalCNumber != 0) {
	 					lString = context.getString(R.string.obtained);
	 				} else if (ei.limited <= ei.limitCounter){
	 					lString = context.getString(R.string.sold_out);
	 				} else {
	 					Locale currentLocale = context.getResources().getConfiguration().locale;
						// For example, limited 50 and limitCounter 47 give 3, shown as the "only"
						// string, a space and 3 formatted in the device locale.
						int couponLeft =  ei.limited -  ei.limitCounter;
						lString = context.getString(R.string.only) + " " + NumberFormat.getNumberInstance(currentLocale).format(couponLeft);
	 				}
					// The time-left text is computed from endDate on each bind.
					DateUtility du = new DateUtility();
					String lTimeLeft = du.calculateNumbersOfDaysOrHoursBetweenNowAndDate (ei.endDate, context);
		        	// Status and time left are joined, e.g. "<status>, <time left>"; an unlimited
		        	// coupon (limit 0) has no status, as on its detail screen.
		        	date.setText(ei.limited == 0 ? lTimeLeft : lString + ", " + lTimeLeft);
		        }
			} 
			else if (i.getClass() == OfferItem.class) {
				final OfferItem ei = (OfferItem) i;
				v = vi.inflate(R.layout.list_item_offer, null);
		        final ImageView icon = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
		        final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
		        final TextView date = (TextView) v.findViewById(R.id.list_item_entry_date);
		        final TextView price = (TextView) v.findViewById(R.id.list_item_entry_price);
		        final TextView discPrice = (TextView) v.findViewById(R.id.list_item_entry_disc_price);
		        // The currency code selects a formatting locale, and any code other than USD, GBP
		        // or EUR formats as Swiss; currency must be non-null because equals is called on
		        // it.
		        NumberFormat nf;
    			if(ei.currency.equals("USD")) {
    				nf = NumberFormat.getCurrencyInstance(Locale.US);
	    		} else if (ei.currency.equals("GBP")) {
	    			nf = NumberFormat.getCurrencyInstance(Locale.UK);
	    		} else if (ei.currency.equals("EUR")) {
	    			nf = NumberFormat.getCurrencyInstance(Locale.GERMANY);
	    		} else {
	    			// Country-only locale with no language.
	    			nf = NumberFormat.getCurrencyInstance(new Locale("","CH"));
	    		}
		        
				if (icon != null) {
					String url=String.format(DomainServerUtility.ICON_IMAGE_FORMAT,
		        			Global.HTTP_SERVER,
		        			ei.idUser,
		        			ei.iconURL);
					Picasso.with(context)
					.load(url)
					.placeholder(R.drawable.placeholdericon)
					.into(icon);
				}	
                if (title != null) {
                	if(!ei.viewed) {
                		title.setTextColor(Color.BLACK);
	        		} else {
	        			title.setTextColor(Color.GRAY);
	        		}
                	title.setText(ei.title);
                }	
                if (date != null) {
                	if(!ei.viewed) {
                		date.setTextColor(Color.BLACK);
	        		} else {
	        			date.setTextColor(Color.GRAY);
	        		}
                	String lString;
                	// This follows the same status rule as coupons, keyed on personalONumber
                	// instead of personalCNumber.
                	if (ei.personalONumber != 0) {
                		lString = context.getString(R.string.obtained);
	 				} else if (ei.limited <= ei.limitCounter){
	 					lString = context.getString(R.string.sold_out);
	 				} else {
	 					Locale currentLocale = context.getResources().getConfiguration().locale;
						int offersLeft =  ei.limited -  ei.limitCounter;
						lString = context.getString(R.string.only) + " " + NumberFormat.getNumberInstance(currentLocale).format(offersLeft);
	 				}
					DateUtility du = new DateUtility();
					String lTimeLeft = du.calculateNumbersOfDaysOrHoursBetweenNowAndDate (ei.endDate, context);
                	date.setText(ei.limited == 0 ? lTimeLeft : lString + ", " + lTimeLeft);
                }
                if (price != null) {
                	price.setText(nf.format(ei.price));
                	// The list price is always struck through; for example, price 20 and discPrice
                	// 15 show 20 struck out beside 15 in the app colour.
                	price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                	// Exact equality hides the struck price when there is no discount, and the
                	// discounted text then keeps the layout's own colour.
                	if(ei.discPrice == ei.price) {
                		price.setVisibility(View.GONE);
                	} else {
                		if (discPrice != null) discPrice.setTextColor(context.getResources().getColor(R.color.app_color));
        				price.setVisibility(View.VISIBLE);
                	}
                }
                if (discPrice != null) {
                	// The discounted price is always written, so it stays the visible price when
                	// the list price is hidden.
                	discPrice.setText(nf.format(ei.discPrice));
                }
			} 
			else if (i.getClass() == EventItem.class) {
				final EventItem ei = (EventItem) i;
				v = vi.inflate(R.layout.list_item_event, null);
				final ImageView icon = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
				final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
				final TextView summary = (TextView) v.findViewById(R.id.list_item_entry_summary);
				final TextView date = (TextView) v.findViewById(R.id.list_item_entry_date);

				// Event dates show as a full year-to-seconds timestamp in the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		        
				if (icon != null) {
					String url=String.format(DomainServerUtility.ICON_IMAGE_FORMAT,
		        			Global.HTTP_SERVER,
		        			ei.idUser,
		        			ei.iconURL);
					Picasso.with(context)
					.load(url)
					.placeholder(R.drawable.placeholdericon)
					.into(icon);
				}	
                if (title != null) {
                	if(!ei.viewed) {
                		title.setTextColor(Color.BLACK);
	        		} else {
	        			title.setTextColor(Color.GRAY);
	        		}
                	title.setText(ei.title);
                }
                if (summary != null) {
                	if(!ei.viewed) {
                		summary.setTextColor(Color.BLACK);
	        		} else {
	        			summary.setTextColor(Color.GRAY);
	        		}
        			// The summary shows the event category rather than a description.
        			summary.setText(ei.getEventCategory());
                }
                if (date != null) {
                	if(!ei.viewed) {
                		date.setTextColor(Color.BLACK);
	        		} else {
	        			date.setTextColor(Color.GRAY);
	        		}
                	date.setText(context.getString(R.string.date) + " " + sdf.format(ei.date));
                }
			} 
			else if (i.getClass() == VenueItem.class) {
				final VenueItem ei = (VenueItem) i;
				// Venue rows ignore the viewed state and take their icon from the icon field, not
				// iconURL.
				v = vi.inflate(R.layout.list_item_venue, null);

		        final ImageView icon = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
		        final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
		        final TextView subtitle = (TextView) v.findViewById(R.id.list_item_entry_summary);
		        
				if (icon != null) {
					String url=String.format(DomainServerUtility.ICON_IMAGE_FORMAT,
		        			Global.HTTP_SERVER,
		        			ei.idUser,
		        			ei.icon);
					Picasso.with(context)
							.load(url)
							.placeholder(R.drawable.placeholdericon)
							.into(icon);
				}
		        
                if (title != null) 
                {
                    title.setText(ei.title);
                }
                
                if(subtitle != null)
                {
                	subtitle.setText(ei.subtitle);
                }
                
			}
			else if (i.getClass() == ContestItem.class) {
				final ContestItem ei = (ContestItem) i;
				v = vi.inflate(R.layout.list_item_contest, null);
		        final ImageView icon = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
		        final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
		        final TextView summary = (TextView) v.findViewById(R.id.list_item_entry_sponsor);
		        final TextView date = (TextView) v.findViewById(R.id.list_item_entry_date);
		        
				if (icon != null) {
		        	String url=String.format(DomainServerUtility.ICON_IMAGE_FORMAT,
		        			Global.HTTP_SERVER,
		        			ei.idUser,
		        			ei.iconURL);
					Picasso.with(context)
							.load(url)
							.placeholder(R.drawable.placeholdericon)
							.into(icon);
				}	
		        if (title != null) {
		        	if(!ei.viewed) {
		        		title.setTextColor(Color.BLACK);
	        		} else {
	        			title.setTextColor(Color.GRAY);
	        		}
		        	title.setText(ei.title);
		        }
		        // With a code and multiple registrations, discountUsed 0 gives sign-up plus code
		        // activation, 1 gives "you signed up 1" with the singular unit, and 3 gives the
		        // plural; otherwise any count above 0 shows registered.
		        if (summary != null) {
		        	//do we require code to register
		        	if (ei.requireCode) {
		        		//check if one registration or multiple registrations
		        		if (ei.multipleRegistration) {
		        			//check if this competition has been registered yet
		        			if(ei.discountUsed == 0) {
		        				summary.setText(context.getString(R.string.sign_up) + ", " +context.getString(R.string.activable_by_code));
		        			} else if (ei.discountUsed == 1) {
		        				summary.setText(context.getString(R.string.you_signed_up) + " "+ ei.discountUsed + " " + context.getString(R.string.number_time_singular));
		        			} else {
		        				summary.setText(context.getString(R.string.you_signed_up) + " "+ ei.discountUsed + " " + context.getString(R.string.number_time_plural));
		        			}
		        		} else {
		        			if(ei.discountUsed > 0) {
		        				summary.setText(R.string.registered);
		        			} else {
		        				summary.setText(context.getString(R.string.sign_up) + ", " +context.getString(R.string.activable_by_code));
		        			}
		        		}
		        	} else {
		        		if(ei.discountUsed > 0) {
	        				summary.setText(R.string.registered);
	        			} else {
	        				summary.setText(R.string.sign_up);
	        			}
		        	}
		        	
		        	// The summary is always in the app colour, so viewed state shows through bold
		        	// versus normal weight instead.
		        	summary.setTextColor(context.getResources().getColor(R.color.app_color));
		        	if(!ei.viewed) {
		        		summary.setTypeface(Typeface.DEFAULT_BOLD);
	        		} else {
	        			summary.setTypeface(Typeface.DEFAULT);
	        		}
		        }
		        if (date != null) {
		        	if(!ei.viewed) {
		        		date.setTextColor(Color.BLACK);
	        		} else {
	        			date.setTextColor(Color.GRAY);
	        		}
		        	DateUtility du = new DateUtility();
					// Contests count their time left from date, not from an end date.
					String lTimeLeft = du.calculateNumbersOfDaysOrHoursBetweenNowAndDate (ei.date, context);
		        	date.setText(lTimeLeft);
		        }
			}
			else if (i.getClass() == EmptyItem.class) {
				v = vi.inflate(R.layout.list_item_empty, null);
				final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
				if (title != null) {
					// A fixed string is shown, so no item data is read.
					title.setText(R.string.empty_item);
				}
			}
		}
		return v;
	}
	
}
