/*
 * Holds the inputs for a bid list: the data maps, a row layout id, a map kept as mSilp and a click
 * callback. It counts and returns rows from that data. getView hands back the view it is given
 * without inflating or binding anything, and getItemId gives 0 for every row. The nested
 * ViewHolder groups a row's widgets and switches which of three action areas is visible.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;

import java.util.List;
import java.util.Map;

public class MyBidListAdapter extends BaseAdapter {
	private Context mcontxet;
	private int mresource;
	private String[] mfrom;
	private int[] mto;
	/**
	 * This field is static, so every instance shares one inflater, and each constructor call
	 * overwrites it with one from the newest context.
	 */
	private static LayoutInflater mInflater = null;
	private Map<String, String> mSilp;
	private List<?extends Map<String, ?>> mdata;
	private Boolean liBoo=false;
	private OnClickInterface callback ;
	public MyBidListAdapter(Context _context,List<?extends Map<String, ?>> _data,int _resource,Map<String, String> _silp ,OnClickInterface _callback){
		mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mcontxet=_context;
		this.mresource=_resource;
		this.mdata=_data;
		this.mSilp=_silp;
		this.callback=_callback;
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View  vi, ViewGroup parent) {
		return vi;
	}
	/**
	 * The fields are package-private and filled by whoever inflates the row. The show methods
	 * assume bidBtnTb, bidLinearJx and bidLinearWz are all set; if any is null, setVisibility
	 * would throw.
	 */
	public static class ViewHolder{
		ImageView bidImg;
		TextView bidTxtLx;
		RelativeLayout bidRelative;
		TextView bidTxtRt1;
		TextView bidTxtBl1;
		TextView bidTxtBl2;
		Button bidBtnBr1;
		Button bidBtnBr2;
		
		TextView bidTxtl1;
		TextView bidTxtR1;
		
		TextView bidTxtrt2;
		TextView bidTxtl2;
		TextView bidTxtr2;
		
		TextView bidTxtrt3;
		TextView bidTxtl3;
		TextView bidTxtr3;
		
		TextView bidTxtc1;
		TextView bidTxtc2;
		
		LinearLayout bidLinear3;
		Button bidLin3L3;
		Button bidBtnWz;
		ImageView bidBtnWzMore;
		
		LinearLayout bidLinearJx;
		LinearLayout bidLinearWz;
		
		Button bidBtnJx;
		ImageView bidBtnJxMore;
		Button bidBtnTb;
	    /**
	     * Each of the three show methods makes its own control VISIBLE and sets the other two to
	     * GONE, so exactly one action area takes space in the row.
	     */
	    public void showTb(){
	    	show(bidBtnTb);
	    	hide(bidLinearJx);
	    	hide(bidLinearWz);
	    }
	    public void showJx(){
	    	show(bidLinearJx);
	    	hide(bidBtnTb);
	    	hide(bidLinearWz);
	    }
	    public void showWz(){
	    	show(bidLinearWz);
	    	hide(bidBtnTb);
	    	hide(bidLinearJx);
	    }
	    /**
	     * The Button and LinearLayout overloads let the show methods hide and show both widget
	     * types with the same calls.
	     */
	    private void hide(Button bidbtn){
	    	bidbtn.setVisibility(View.GONE);;
	    }
	    private void show(Button bidbtn){
	    	bidbtn.setVisibility(View.VISIBLE);;
	    }
	    private void hide(LinearLayout bidbtn){
	    	bidbtn.setVisibility(View.GONE);;
	    }
	    private void show(LinearLayout bidbtn){
	    	bidbtn.setVisibility(View.VISIBLE);;
	    }
	}

}
