/*
 * Supplies nine how-to pages to a ViewPager, one per fragment_howto layout. instantiateItem
 * inflates the layout for the position, adds its view with id content to the pager and returns
 * that view as the page key. isViewFromObject matches pages by that key, and destroyItem removes
 * the same view.
 */
package com.telravia.happycash;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageAdapter extends PagerAdapter {

	Context context;
	
    public ImageAdapter(Context context, View layout){
        this.context = context;
    }

    //how many pages to slide through
    @Override
    public int getCount() {
        // Fixed at nine to match the nine layouts chosen in instantiateItem; a larger count would
        // reach the branch that returns null.
        return 9;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
      // The key returned by instantiateItem is the page view itself, so an identity check is all
      // that is needed.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
    	Log.i("INFO", "pos :"+position);
        //layout inflater for the how-to pages
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ImageView imgview = new ImageView(context);
        imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout layout = null;
        // Position 0 uses fragment_howto1, and so on up to position 8 with fragment_howto9; any
        // other position returns null without adding a view.
        if(position == 0)
            layout = (FrameLayout) inflater.inflate(R.layout.fragment_howto1, container, false);
        else if(position == 1)
            layout = (FrameLayout) inflater.inflate(R.layout.fragment_howto2, container, false);
        else if(position == 2)
            layout = (FrameLayout) inflater.inflate(R.layout.fragment_howto3, container, false);
        else if(position == 3)
            layout = (FrameLayout) inflater.inflate(R.layout.fragment_howto4, container, false);
        else if(position == 4)
            layout = (FrameLayout) inflater.inflate(R.layout.fragment_howto5, container, false);
        else if(position == 5)
            layout = (FrameLayout) inflater.inflate(R.layout.fragment_howto6, container, false);
        else if(position == 6)
            layout = (FrameLayout) inflater.inflate(R.layout.fragment_howto7, container, false);
        else if(position == 7)
            layout = (FrameLayout) inflater.inflate(R.layout.fragment_howto8, container, false);
        else if(position == 8)
            layout = (FrameLayout) inflater.inflate(R.layout.fragment_howto9, container, false);
        else 
        	return null;
        
        // Only the view with id content is added, at index 0, and returned as the page key.
        FrameLayout content = (FrameLayout) layout.findViewById(R.id.content);
        container.addView(content, 0);
        return content;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    	 Log.i("INFO", "destroy pos "+position);
         // object is the content view returned by instantiateItem; container is cast to ViewPager
         // so that view can be removed.
         View child = (View)object;

         ((ViewPager) container).removeView(child);
         Log.i("INFO", "destroyed");
    }
}
