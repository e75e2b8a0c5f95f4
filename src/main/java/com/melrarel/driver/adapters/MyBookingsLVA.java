/*
 * Binds a list of appointment records to booking cells, filling in the store name, pickup and
 * drop-off addresses, booking id, time, duration and two dollar amounts. Count and items are read
 * straight from the list passed to the constructor, which is the same list ArrayAdapter holds.
 * Cells are reused through a ViewHolder stored as the view tag, and getTimeFormat turns the
 * numeric duration string into hours, minutes and seconds.
 */
package com.melrarel.driver.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrarel.driver.R;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.utility.Utility;

import java.util.ArrayList;

/**
 * The Class MyBookingsLVA is the adapter class for my bookings listview
 */
public class MyBookingsLVA extends ArrayAdapter<AppointmentDtlsData> {

	/** The appointment details data. */
	private ArrayList<AppointmentDtlsData> aptDtlsData;
	
	/** The m context. */
	private Context mContext;
	
	/**
	 * Loaded once in the constructor and applied to each TextView only when a cell is first
	 * inflated; a reused cell keeps the typeface it already has.
	 */
	private Typeface openSansRegular;

	/**
	 * textViewResourceId is not used; the layout is always frag_my_bookings_cell.
	 */
	public MyBookingsLVA(Context context, int textViewResourceId,
			ArrayList<AppointmentDtlsData> aptDtlsData) {
		super(context, R.layout.frag_my_bookings_cell, aptDtlsData);
		this.mContext = context;
		this.aptDtlsData = aptDtlsData;
		openSansRegular = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/OpenSans-Regular.ttf");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Reads the field rather than ArrayAdapter's own storage, so the count follows whatever
		// the caller adds to or removes from that list.
		return aptDtlsData.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public AppointmentDtlsData getItem(int position) {
		return aptDtlsData.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AppointmentDtlsData aptDtlsDataItem = aptDtlsData.get(position);

		// A recycled view without a tag is handled like a missing view and inflated again, which
		// keeps the later cast to ViewHolder from failing.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.frag_my_bookings_cell, parent,
					false);
			holder.tvStoreNameMyBookings = (TextView) convertView
					.findViewById(R.id.tvStoreNameMyBookings);
			holder.tvStoreNameMyBookings.setTypeface(openSansRegular);
			holder.tvStoreAdrsMyBookings = (TextView) convertView
					.findViewById(R.id.tvStoreAdrsMyBookings);
			holder.tvStoreAdrsMyBookings.setTypeface(openSansRegular);
			holder.tvDropUpAdrsMyBookings = (TextView) convertView
					.findViewById(R.id.tvDropUpAdrsMyBookings);
			holder.tvDropUpAdrsMyBookings.setTypeface(openSansRegular);
			holder.tvBookingIdMyBookings = (TextView) convertView
					.findViewById(R.id.tvBookingIdMyBookings);
			holder.tvBookingIdMyBookings.setTypeface(openSansRegular);
			holder.tvTimeMyBookings = (TextView) convertView
					.findViewById(R.id.tvTimeMyBookings);
			holder.tvTimeMyBookings.setTypeface(openSansRegular);
			holder.tvDurationMyBookings = (TextView) convertView
					.findViewById(R.id.tvDurationMyBookings);
			holder.tvDurationMyBookings.setTypeface(openSansRegular);
			holder.tvDeliverFeeMyBookings = (TextView) convertView
					.findViewById(R.id.tvDeliverFeeMyBookings);
			holder.tvDeliverFeeMyBookings.setTypeface(openSansRegular);
			holder.tvDeliveryFeeTitleMyBookings = (TextView) convertView
					.findViewById(R.id.tvDeliveryFeeTitleMyBookings);
			holder.tvDeliveryFeeTitleMyBookings.setTypeface(openSansRegular);
			holder.tvCartTotalTitleMyBookings = (TextView) convertView
					.findViewById(R.id.tvCartTotalTitleMyBookings);
			holder.tvCartTotalTitleMyBookings.setTypeface(openSansRegular);
			holder.tvCartTotalMyBookings = (TextView) convertView
					.findViewById(R.id.tvCartTotalMyBookings);
			holder.tvCartTotalMyBookings.setTypeface(openSansRegular);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Utility.printLog("MyBookingsLVA getView storeName: "
				+ aptDtlsDataItem.getBusinessInvoice());
		
		// The store name line shows the business invoice value.
		holder.tvStoreNameMyBookings.setText(aptDtlsDataItem
				.getBusinessInvoice());
		
		holder.tvStoreAdrsMyBookings.setText(aptDtlsDataItem.getAddr1());
		
		holder.tvDropUpAdrsMyBookings.setText(aptDtlsDataItem.getDropAddr1());
		
		// The text is the bookingID string resource, then ": ", then the bid value.
		holder.tvBookingIdMyBookings.setText(mContext.getResources().getString(
				R.string.bookingID) + ": " + aptDtlsDataItem.getBid());
		
		holder.tvTimeMyBookings.setText(aptDtlsDataItem.getApntTime());
		// The raw dur value goes through getTimeFormat, which throws if that value is not a
		// number.
		holder.tvDurationMyBookings.setText(getTimeFormat(aptDtlsDataItem.getDur()));
		holder.tvDeliverFeeMyBookings.setText(" $  "
				+ Utility.getFormattedPrice(aptDtlsDataItem.getDeliveryCharge()));
		
		holder.tvCartTotalMyBookings.setText(" $  "
				+ Utility.getFormattedPrice(aptDtlsDataItem.getSub_total()));

		return convertView;
	}

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {

		/** The tv store name my bookings. */
		TextView tvStoreNameMyBookings;
		
		/** The address, booking id and time views. */
		TextView tvStoreAdrsMyBookings, tvDropUpAdrsMyBookings,
				tvBookingIdMyBookings, tvTimeMyBookings;
		
		/** The tv duration my bookings. */
		TextView tvDurationMyBookings;
		
		/** The tv deliver fee my bookings. */
		TextView tvDeliverFeeMyBookings;
		
		/** The tv cart total my bookings. */
		TextView tvCartTotalMyBookings;
		
		/** The delivery fee and cart total title views. */
		TextView tvDeliveryFeeTitleMyBookings, tvCartTotalTitleMyBookings;
	}

	/**
	 * Parses time as a double, multiplies it by 1000 and truncates it to a long, which is then
	 * split into hours, minutes and seconds. For "3.5" the long is 3500, so 3500 % 60 = 20 s, 3500
	 * / 60 % 60 = 58 m and 3500 / 3600 % 24 = 0 h, giving "0 h 58 m 20 s ". Hours wrap at 24, so
	 * "90" gives 90000 and "1 h 0 m 0 s ". When the long is zero or negative, as with "0" or
	 * "0.0004", the input string is returned unchanged; a null or non-numeric string throws.
	 */
	public String getTimeFormat(String time){
		
		double time_double = Double.parseDouble(time ) * 1000;
		
		long time_sec = (long) time_double;
		
		
		if(time_sec>0) {
			// convert into hours, minutes and seconds
	        long seconds = time_sec % 60;
	        long Minute = (time_sec / 60) % 60;
	        long Hours = (time_sec / 3600) % 24;
	        
	         time = Hours +" h "+Minute+" m "+ seconds +" s ";
		}
		return time;
	}
}
