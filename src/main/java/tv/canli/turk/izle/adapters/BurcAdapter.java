/*
 * Fills a list row for each entry of a title array, pairing it with the drawable resource at the
 * same index of an icon array when one is given. The superclass holds no items, so the row count
 * comes from the titles alone, and rows are recycled through a holder kept in each row's tag.
 */
package tv.canli.turk.izle.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tv.canli.turk.izle.R;

public class BurcAdapter extends ArrayAdapter {
    private String[] titles;
    private int[] icons;

    /**
     * The icon array may be null, but when it is set it needs at least as many entries as there
     * are titles.
     */
    public BurcAdapter(Context context, int resource, int[] icons, String[] titles) {
        super(context, resource);
        this.icons = icons;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BurcViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.burc_item, parent, false);

            // Create the holder and keep it as the view's tag
            holder = new BurcViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_burc_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageview_burc_icon);
            convertView.setTag(holder);
        } else {
            holder = (BurcViewHolder) convertView.getTag();
        }

        // Without an icon array each row hides its image, so the row shows only the title.
        if (icons != null) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), icons[position]);
            holder.icon.setImageDrawable(drawable);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.title.setText(titles[position]);

        return convertView;
    }

    private static class BurcViewHolder {
        private TextView title;
        private ImageView icon;
    }
}
