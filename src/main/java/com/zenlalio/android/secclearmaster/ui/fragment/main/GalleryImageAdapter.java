/*
 * Feeds the gallery an endless cycle of four drawables. getCount reports Integer.MAX_VALUE and
 * every position is reduced modulo 4, so position 5 shows the second image. Each bound view also
 * moves the GalleryFragment indicator dot to that image's index.
 */
package com.zenlalio.android.secclearmaster.ui.fragment.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenlalio.android.secclearmaster.R;

import java.util.ArrayList;
import java.util.List;

class GalleryImageAdapter extends BaseAdapter {
    private Context context;
    private GalleryImageAdapter adapter;
    private List<String> urls = new ArrayList<String>();
    private String[] siteUrls = { "http://www.promo-site.example/", "http://www.promo-site.example/",
            "http://www.promo-site.example/", "http://www.promo-site.example/" };
    public static Integer[] imageIds = { R.drawable.ic_appmanager_one, R.drawable.ic_appmanager_two,
            R.drawable.ic_appmanager_three, R.drawable.ic_appmanager_four };

    ImageView imageView;

    public GalleryImageAdapter(Context context) {
        this.context = context;
        adapter = this;
    }

    @Override
    public int getCount() {
        // This large count lets the gallery keep advancing one position at a time without reaching
        // an end.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position % imageIds.length);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are. Only a newly inflated view gets Gallery layout
        // params and a tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.imageadapteritem, null);
            Gallery.LayoutParams params = new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(params);
            convertView.setTag(imageIds);
        }
        imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
        // Position 6 gives 6 % 4 = 2, so it shows the third drawable.
        imageView.setImageResource(imageIds[position % imageIds.length]);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The dot follows whichever view was bound last, using the same modulo index as the image.
        GalleryFragment.highlightPoint(position % imageIds.length);
        return convertView;
    }

    /**
     * Message code 0 refreshes the adapter on the thread that created it. Any exception thrown
     * while handling is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0 :
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };

}
