/*
 * Full-screen pager for a product's pictures, passed in as a serializable ProductPicListEntity
 * under "KEY". initviewpage makes one ImageView and one dot view per element: the images go to
 * MyViewPager, the dots to tagcontainer and roundview. Tapping any picture closes the viewer.
 * MyPageChangeListener keeps the dots in step, giving the selected index the select drawable and
 * every other dot the normal one. The page and dot lists are filled in the same loop, so their
 * indexes line up.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.adapter.MyViewPager;
import com.prisatix.wuhan.entity.ProductPicListEntity;
import com.prisatix.wuhan.util.ScreenSize;

import java.util.ArrayList;

/**
 * 商品相册放大查看
 */
public class ProductPicMagnify extends Activity {

    private ViewPager viewpager;
    private LinearLayout tagcontainer;

    /**
     * One image per picture element, in element order. This list is the pager's content.
     */
    private ArrayList<View> picviews;
    /**
     * Dot indicators, index-aligned with picviews, restyled in onPageSelected.
     */
    private ArrayList<View> roundview;
    private ProductPicListEntity productPicListEntity;

    /**
     * Index of the last page reported by onPageSelected.
     */
    private int currentiem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_productpicmagnify);
        InitView();

    }

    private void InitView() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tagcontainer = (LinearLayout) findViewById(R.id.tagcontainer);
        productPicListEntity = (ProductPicListEntity) getIntent()
                .getSerializableExtra("KEY");
        initviewpage();
    }

    private void initviewpage() {
        picviews = new ArrayList<View>();
        roundview = new ArrayList<View>();
        // One fill-parent LayoutParams instance is shared by every page image.
        LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Each dot is 8dp square with 3dp on each side, so neighbouring dot centres sit 8 + 3 + 3
        // = 14dp apart.
        int roundsize = ScreenSize.dip2px(this, 8);
        int roundspacing = ScreenSize.dip2px(this, 3);
        // Emptying both containers first keeps views from piling up if this method runs again.
        tagcontainer.removeAllViews();
        viewpager.removeAllViews();
        for (int i = 0; i < productPicListEntity.getElements().size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            iv.setLayoutParams(mParams);
            iv.setScaleType(ScaleType.FIT_CENTER);
            // Each image gets its own BitmapUtils, which loads the picture from its URL.
            BitmapUtils bitmapUtils = new BitmapUtils(this);
            bitmapUtils.display(iv, productPicListEntity.getElements().get(i)
                    .getImgurl());
            picviews.add(iv);
            View iv_round = new View(this);
            LayoutParams layoutParams = new LayoutParams(roundsize, roundsize);
            layoutParams.setMargins(roundspacing, 0, roundspacing, 0);
            iv_round.setLayoutParams(layoutParams);// 页码指示圆点，宽高均为8dp

            // Only the first dot starts highlighted, matching the page set by setCurrentItem(0)
            // below.
            if (i == 0) {
                iv_round.setBackgroundResource(R.drawable.shape_roundview_select_color);
            } else {
                iv_round.setBackgroundResource(R.drawable.shape_roundview_notmal_color);
            }
            tagcontainer.addView(iv_round);
            roundview.add(iv_round);
        }
        MyViewPager myviewpager = new MyViewPager(picviews);
        viewpager.setAdapter(myviewpager);
        viewpager.setOnPageChangeListener(new MyPageChangeListener());
        viewpager.setCurrentItem(0);
    }

    private class MyPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            currentiem = index;
            // The loop covers the picture count, which equals roundview's size because both were
            // built in the same loop.
            for (int i = 0; i < productPicListEntity.getElements().size(); i++) {
                if (currentiem == i) {
                    roundview
                            .get(i)
                            .setBackgroundResource(
                                    R.drawable.shape_roundview_select_color);
                } else {
                    roundview
                            .get(i)
                            .setBackgroundResource(
                                    R.drawable.shape_roundview_notmal_color);
                }
            }
        }

    }

}
