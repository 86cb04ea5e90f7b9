/*
 * Binds SettingData entries to rows with a title, an optional arrow, an optional toggle switch and
 * a tip that only type-0 rows show, as a cache size. Switch changes are written back to both the
 * row's SettingData and PreferencesUtil's download-over-Wi-Fi setting, so the list and the stored
 * preference follow the switch together. Holders are kept in each view's tag and reused.
 */
package vr.show.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import vr.show.R;
import vr.show.data.SettingData;
import vr.show.utils.PreferencesUtil;

public class SettingAdapter extends MyBaseAdapter {

    private List<SettingData> dataList;

    /**
     * Obtained once per adapter from PreferencesUtil.getInstance.
     */
    private PreferencesUtil preferences;

    public SettingAdapter(Context context, List<SettingData> dataList) {
        super(context);
        this.dataList = dataList;
        this.preferences = PreferencesUtil.getInstance(context);
    }

    @Override
    public int getCount() {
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
        SettingHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_setting_item, parent, false);
            holder = new SettingHolder();
            convertView.setTag(holder);

            holder.title = (TextView) convertView.findViewById(R.id.setting_title);
            holder.tip = (TextView) convertView.findViewById(R.id.setting_tip);
            holder.switchBtn = (ToggleButton) convertView.findViewById(R.id.setting_switch_btn);
            holder.rightArrow = (ImageView) convertView.findViewById(R.id.setting_right_arrow);
        } else {
            holder = (SettingHolder) convertView.getTag();
        }

        final SettingData data = dataList.get(position);
        holder.title.setText(data.getTitle());

        if (data.isShowArrow()) {
            holder.rightArrow.setVisibility(View.VISIBLE);
        } else {
            holder.rightArrow.setVisibility(View.GONE);
        }

        if (data.isShowSwitch()) {
            holder.switchBtn.setVisibility(View.VISIBLE);
            // Detaching the listener first keeps setChecked below from firing the previous row's
            // listener. That listener would otherwise write this row's value into the earlier
            // row's data and into the preference.
            holder.switchBtn.setOnCheckedChangeListener(null);

            if (data.isChecked()) {
                holder.switchBtn.setChecked(true);
            } else {
                holder.switchBtn.setChecked(false);
            }
        } else {
            holder.switchBtn.setVisibility(View.GONE);
        }

        // type 0: cache size row
        if (data.getType() == 0) {
            holder.tip.setVisibility(View.VISIBLE);
            double cacheSize = data.getCacheSize();
            // A zero size shows an empty tip. Any other value is printed with an M suffix, e.g.
            // 12.5 gives "12.5M".
            if (cacheSize != 0) {
                holder.tip.setText(Double.toString(cacheSize) + "M");
            } else {
                holder.tip.setText("");
            }
        } else {
            holder.tip.setVisibility(View.GONE);
        }
        
        final SettingHolder viewHolder = holder;
        // Attached to every row's switch, hidden ones included, and replaced on each bind so it
        // captures this position's data. Any checked change updates the SettingData and stores the
        // state with setDownloadWifi.
        holder.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				viewHolder.switchBtn.setChecked(isChecked);
				data.setChecked(isChecked);
				preferences.setDownloadWifi(isChecked);
			}
		});

        return convertView;
    }

    public class SettingHolder {
        TextView title;
        TextView tip;
        ToggleButton switchBtn;
        ImageView rightArrow;
    }
}
