// Stand-in for finddreams' ImagePagerAdapter: the banner's adapter, one ImageView per image URL loaded
// with the given BitmapUtils; with an infinite loop it reports a huge count and maps position % size.
package com.finddreams.adbanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ImagePagerAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> imageUrls;
    private final BitmapUtils bitmapUtils;
    private boolean infiniteLoop;

    public ImagePagerAdapter(Context context, List<String> imageUrls, BitmapUtils bitmapUtils, boolean infiniteLoop) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.bitmapUtils = bitmapUtils;
        this.infiniteLoop = infiniteLoop;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        return infiniteLoop && !imageUrls.isEmpty() ? Integer.MAX_VALUE : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position % imageUrls.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bitmapUtils.display(imageView, (String) getItem(position));
        return imageView;
    }
}
