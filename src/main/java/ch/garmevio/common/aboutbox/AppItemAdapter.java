package ch.garmevio.common.aboutbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.imageloader.BitmapDownloader;
import ch.garmevio.common.imageloader.DiskCache;
import ch.garmevio.common.imageloader.MemoryCache;

import java.util.List;

/**
 * More-apps list: a header row with the list's text (position 0, not clickable), then one row per
 * app with its icon, name, description and price. Icons are loaded through BitmapDownloader.
 */
public class AppItemAdapter extends BaseAdapter {

    /**
     * Names the index file of this list's icon disk cache.
     */
    private static final String ICON_CACHE_INDEX_FILE = "AboutBox.MoreApps.Icons.Index";

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_APP = 1;

    private final LayoutInflater mInflater;
    private final List<AppItem> mApps;
    private final String mHeaderText;
    private final BitmapDownloader mBitmapDownloader;

    public AppItemAdapter(final Context context, final List<AppItem> apps, final String headerText) {
        mInflater = LayoutInflater.from(context);
        mApps = apps;
        mHeaderText = headerText;
        // Each adapter builds its own downloader and memory cache, so the memory cache lives only
        // as long as the adapter.
        mBitmapDownloader = new BitmapDownloader(new DiskCache(context, ICON_CACHE_INDEX_FILE), new MemoryCache());
    }

    @Override
    public int getCount() {
        // The header row comes first, so list position p shows app p - 1.
        return mApps.size() + 1;
    }

    /**
     * The app shown at this list position; null for the header.
     */
    @Override
    public AppItem getItem(final int position) {
        return position == 0 ? null : mApps.get(position - 1);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep ListView from handing a header view to an app row, or an app row to
        // the header.
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        return position == 0 ? TYPE_HEADER : TYPE_APP;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false, or ListView never asks isEnabled and the header becomes clickable.
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        return position != 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.about_box_moreapps_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.mMoreAppsHeader)).setText(mHeaderText);
            return convertView;
        }

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.about_box_moreapps_item, parent, false);
        }
        final AppItem app = getItem(position);
        ((TextView) convertView.findViewById(R.id.mAppName)).setText(app.name);
        ((TextView) convertView.findViewById(R.id.mAppDescription)).setText(app.description);
        ((TextView) convertView.findViewById(R.id.mAppPrice)).setText(app.price);

        // The row view may be reused for another position before the icon arrives, so the icon
        // is set only if the view still shows the position it was asked for.
        final ImageView icon = (ImageView) convertView.findViewById(R.id.mAppIcon);
        icon.setTag(position);
        // Clears the icon a recycled row still shows from its earlier position.
        icon.setImageBitmap(null);
        mBitmapDownloader.getBitmap(AboutBox_MoreAppsFragment.APP_ICON_WEB_FOLDER + app.icon, new BitmapDownloader.GetBitmapListener() {
            @Override
            public void onBitmapArrived(final int id, final Bitmap bm) {
                // A null bitmap, as when a download fails, leaves the icon empty. The tag holds a
                // boxed Integer, hence the comparison through Integer.valueOf.
                if (bm != null && Integer.valueOf(id).equals(icon.getTag())) {
                    icon.setImageBitmap(bm);
                }
            }
        }, position);

        return convertView;
    }
}
