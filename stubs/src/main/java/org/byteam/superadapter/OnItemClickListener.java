// Stand-in for the SuperAdapter library (org.byteam.superadapter): a click on an item view.
package org.byteam.superadapter;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View itemView, int viewType, int position);
}
