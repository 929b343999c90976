package com.sydevio.datebox.ui.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.sydevio.datebox.widget.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class DateDetailsImagesAdapter extends BaseAdapter<String> {

    /**
     * resetViewBeforeLoading keeps a recycled cell from showing its old image; RGB_565 uses 2
     * bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB rather than 4 MB; images
     * fade in over 300 ms.
     */
    DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();


    public DateDetailsImagesAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    protected View getConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            ResizableImageView imageIv = new ResizableImageView(getContext());
            imageIv.setImageResource(R.drawable.dummy);
            imageIv.setBackgroundResource(R.drawable.dummy);
            // AbsListView params because the cell sits in a list; with adjustViewBounds, the
            // WRAP_CONTENT height follows the image's aspect ratio at full width.
            imageIv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            imageIv.setAdjustViewBounds(true);
            imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = imageIv;
            holder = new ViewHolder();
            holder.mImageIv = imageIv;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage("http://" + getItem(position),
                (ImageView) convertView, mOptions);

        return convertView;
    }

    @Override
    protected void onLastItemVisible() {

    }

    static class ViewHolder {
        ImageView mImageIv;
    }
}
