/*
 * Creates an ImageView when the pager asks for a page and removes it when the page is destroyed.
 * The view itself is the page's key object, so isViewFromObject compares by identity.
 */
package info.jalleno.std;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Slider pages: one image per URL, with a local drawable shown until the image has loaded.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private Integer[] images;
    private String[] urls;
    private ImageLoader imageLoader;

    public ViewPagerAdapter(Context context, Integer[] images, String[] urls) {
        this.context = context;
        this.images = images;
        this.urls = urls;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        // The URLs set the page count; the drawable array may be shorter.
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The stub cycles through the drawables: with 5 URLs and 3 drawables, page 4 gets images[4
        // % 3], which is images[1]. At least one drawable is needed, since % 0 throws.
        imageLoader.DisplayImage(urls[position], images[position % images.length], imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
