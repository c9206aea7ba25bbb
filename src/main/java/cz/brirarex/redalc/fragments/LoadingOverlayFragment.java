/*
 * Full-area overlay that, while visible, consumes clicks so the views underneath do not receive
 * them. setVisible needs onCreateView to have run first.
 */
package cz.brirarex.redalc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cz.brirarex.redalc.R;

public class LoadingOverlayFragment extends Fragment {

	private RelativeLayout layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_loading_overlay, container);
		layout = (RelativeLayout) ret.findViewById(R.id.fragment_loading_overlay_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//nothing -> do not perform the click underneath
			}
		});
		return ret;
	}

	public void setVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden overlay takes no space.
		layout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
