/*
 * Binds CataLogData titles into a RecyclerView through SuperAdapter and highlights the row whose
 * layout position equals select.
 */
package vr.show.ui.adapter;

import android.content.Context;

import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.internal.SuperViewHolder;

import vr.show.R;
import vr.show.data.CataLogData;

public class RecyclerViewAdapter extends SuperAdapter<CataLogData> {
	/**
	 * -1 matches no layout position, so nothing is highlighted. A new value takes effect only when
	 * rows are bound again.
	 */
	public int select = -1;// 被选中的

	public RecyclerViewAdapter(Context context, List<CataLogData> items,
			int layoutResId) {
		super(context, items, layoutResId);
	}

	@Override
	public void onBind(SuperViewHolder viewHolder, int viewType,
			int layoutPosition, CataLogData item) {
		viewHolder.setText(R.id.two_item_title, item.getTitle());
		// Both branches set the background and the text colour, so a recycled holder drops the
		// highlight of its previous row.
		if (select == layoutPosition) {
			viewHolder.setBackgroundResource(R.id.two_item_title, R.drawable.btn_style1);
			viewHolder.setTextColor(R.id.two_item_title,
					mContext.getResources().getColor(R.color.white));
		}
		else {
			viewHolder.setBackgroundResource(R.id.two_item_title, R.drawable.btn_style);
			viewHolder.setTextColor(R.id.two_item_title,
					mContext.getResources().getColor(R.color.video_description_text));
		}
	}

}
