/*
 * Binds PersonalData entries to rows of layout_mine_item, and each part of the row is shown or
 * hidden from the entry's own fields. getView reuses the holder kept in the view's tag. It sets
 * every part's visibility on each bind, so a recycled row keeps no state from its previous entry.
 * A null list is reported as empty.
 */
package vr.show.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vr.show.R;
import vr.show.data.PersonalData;

public class PersonalAdapter extends MyBaseAdapter {

    private List<PersonalData> dataList;

    public PersonalAdapter(Context context, List<PersonalData> datas) {
        super(context);
        this.dataList = datas;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, and getItem then returns null rather than failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonalData data = dataList.get(position);
        // A null entry in the list makes getView return null instead of a row.
        if (data == null) {
            return null;
        }

        PersonalHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_mine_item, parent, false);
            holder = new PersonalHolder();
            convertView.setTag(holder);

            holder.gap = convertView.findViewById(R.id.gap);
            holder.icon = (ImageView) convertView.findViewById(R.id.personal_icon);
            holder.title = (TextView) convertView.findViewById(R.id.personal_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.personal_subtitle);
            holder.content = (TextView) convertView.findViewById(R.id.personal_content);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
        } else {
            holder = (PersonalHolder) convertView.getTag();
        }

        // Each block below sets both VISIBLE and GONE explicitly. Setting only one would leave a
        // recycled row showing a part from whatever entry it held before.
        if (data.isShowGap()) {
            holder.gap.setVisibility(View.VISIBLE);
        } else {
            holder.gap.setVisibility(View.GONE);
        }

        // A resource id of -1 means no icon: an entry built with -1 hides the icon view entirely.
        if (data.getResId() != -1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(data.getResId());
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // Null text hides the view rather than leaving an empty line. An empty string is not null,
        // so it still shows the view with no text.
        if (data.getTitle() != null) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(data.getTitle());
        } else {
            holder.title.setVisibility(View.GONE);
        }

        if (data.getSubTitle() != null) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(data.getSubTitle());
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        if (data.getContent() != null) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(data.getContent());
            // The content colour is set from personal_title_tip_text2 on every bind, so all shown
            // content lines share it.
            holder.content.setTextColor(mContext.getResources().getColor(R.color.personal_title_tip_text2));
        } else {
            holder.content.setVisibility(View.GONE);
        }

        if (data.isShowArrow()) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class PersonalHolder {
        View gap;
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView content;
        ImageView arrow;
    }
}
