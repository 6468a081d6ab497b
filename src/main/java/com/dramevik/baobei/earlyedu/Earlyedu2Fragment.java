/*
 * Shows six tappable panels, each of which opens MediaListActivity with a "url" extra naming a
 * music-info list. The six requests differ only in their tid query value, 1 for the first panel up
 * to 6 for the last. The layout is inflated in onCreateView and kept in a field. onActivityCreated
 * then looks up the panels from that view and wires their click listeners, in that order.
 */
package com.dramevik.baobei.earlyedu;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dramevik.baobei.MediaListActivity;
import com.dramevik.yuandongbaby.R;

public class Earlyedu2Fragment extends Fragment{
	private View view;
	private RelativeLayout rela1,rela2,rela3,rela4,rela5,rela6;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is kept in a field because findViews reads the panels from it later. With a
		// null parent, no container layout params are applied to the root.
		view=inflater.inflate(R.layout.fragment_earlyedu2, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViews has to run first: setListeners calls methods on rela1 to rela6, which stay
		// null until findViews fills them.
		findViews();
		setListeners();
	}

	private void setAdapter() {	
		
	}

	private void setListeners() {
		// The six listeners are the same apart from the tid value in the "url" extra, which steps
		// from 1 for rela1 to 6 for rela6.
		rela1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),MediaListActivity.class);
				i.putExtra("url", "http://api.babyapp.example/plus/api/api.php?dopost=musicinfo&tid=1");
				startActivity(i);
			}
		});
		rela2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),MediaListActivity.class);
				i.putExtra("url", "http://api.babyapp.example/plus/api/api.php?dopost=musicinfo&tid=2");
				startActivity(i);
			}
		});
		rela3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),MediaListActivity.class);
				i.putExtra("url", "http://api.babyapp.example/plus/api/api.php?dopost=musicinfo&tid=3");
				startActivity(i);
			}
		});
		rela4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),MediaListActivity.class);
				i.putExtra("url", "http://api.babyapp.example/plus/api/api.php?dopost=musicinfo&tid=4");
				startActivity(i);
			}
		});
		rela5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),MediaListActivity.class);
				i.putExtra("url", "http://api.babyapp.example/plus/api/api.php?dopost=musicinfo&tid=5");
				startActivity(i);
			}
		});
		rela6.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),MediaListActivity.class);
				i.putExtra("url", "http://api.babyapp.example/plus/api/api.php?dopost=musicinfo&tid=6");
				startActivity(i);
			}
		});
	}

	/**
	 * Each id must exist in fragment_earlyedu2 as a RelativeLayout. A missing id leaves the field
	 * null, and setListeners then throws on it.
	 */
	private void findViews() {
		rela1=(RelativeLayout)view.findViewById(R.id.frag_earedu2_rel1);
		rela2=(RelativeLayout)view.findViewById(R.id.frag_earedu2_rel2);
		rela3=(RelativeLayout)view.findViewById(R.id.frag_earedu2_rel3);
		rela4=(RelativeLayout)view.findViewById(R.id.frag_earedu2_rel4);
		rela5=(RelativeLayout)view.findViewById(R.id.frag_earedu2_rel5);
		rela6=(RelativeLayout)view.findViewById(R.id.frag_earedu2_rel6);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
