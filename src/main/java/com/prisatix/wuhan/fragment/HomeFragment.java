/*
 * Builds the home screen: a title bar with the user's avatar, a drop-down menu of shortcuts, a
 * three-tab pager (chat, events, nearby people) with a sliding underline, and a message panel that
 * is hidden or shown over it. onViewCreated wires everything in order: the message fragment and
 * popup first, then the avatar and radio buttons, then the indicator width and the pager. The
 * indicator width must be set before any animation, because SetTranslateAnimation scales its
 * offsets by it. Every clickable view goes to the single onClick switch, which switches tab,
 * toggles the message panel or starts another activity, sending users without a member id to login
 * first.
 */
package com.prisatix.wuhan.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.FilterActivity;
import com.prisatix.wuhan.LaunchedCampaign;
import com.prisatix.wuhan.LoginActivity;
import com.prisatix.wuhan.PersonalCenter;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.ShoppingCar;
import com.prisatix.wuhan.ShoppingMall;
import com.prisatix.wuhan.adapter.NearPagerAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private NearPagerAdapter nearPagerAdapter;
    private ViewPager viewpager;
    private View viewFragment;
    private XCRoundImageViewByXfermode xfermode;
    private RelativeLayout titlebar;
    private RadioGroup radiogroup;
    private View indicator;
    /**
     * Width in pixels of one tab slot, a third of the screen width; SetIndicatorLength sets it and
     * every indicator move steps by it.
     */
    private int length;
    private RadioButton chat, eventbt, near;
    private PopupWindow popwindow;
    private MessageFragment msgfragment;
    /**
     * Tab index the indicator was last animated to; the next animation starts from this slot.
     */
    private int currentposition = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.layout_homefragment, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The message panel is a fragment declared in the layout; it starts hidden so the tabs
        // show first, and the home and message buttons toggle it later.
        msgfragment = (MessageFragment) getFragmentManager().findFragmentById(R.id.msgfragment);
        getFragmentManager().beginTransaction().hide(msgfragment).commit();
        // Reads the title bar from viewFragment, which onCreateView has already assigned.
        InitPop();
        xfermode = (XCRoundImageViewByXfermode) view.findViewById(R.id.xfermode);
        xfermode.setOnClickListener(this);
        String face = AppContoroller.getController().getFace();
        // With no face URL the avatar keeps what the layout gives it; if the load fails, the
        // testhead drawable is shown.
        if (face != null) {
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.testhead);
            bitmapUtils.display(xfermode, face);
        }

        radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        chat = (RadioButton) view.findViewById(R.id.chat);
        chat.setOnClickListener(this);
        eventbt = (RadioButton) view.findViewById(R.id.eventbt);
        eventbt.setOnClickListener(this);
        near = (RadioButton) view.findViewById(R.id.near);
        near.setOnClickListener(this);

        view.findViewById(R.id.categorychoose).setOnClickListener(this);//显示pop
        view.findViewById(R.id.homeradiobutton).setOnClickListener(this);//首页按钮
        view.findViewById(R.id.msgradiobutton).setOnClickListener(this);//消息按钮


        indicator = view.findViewById(R.id.indicator);
        //设置指示器大小
        SetIndicatorLength();
        //设置viewpage
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        initviewpage();
    }

    private void InitPop() {
        titlebar = (RelativeLayout) viewFragment.findViewById(R.id.titlebar);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_laypot_pop_navigationbar, null);
        view.findViewById(R.id.mall).setOnClickListener(this);//进入商城
        view.findViewById(R.id.shopping).setOnClickListener(this);//进入购物车
        view.findViewById(R.id.screening).setOnClickListener(this);//筛选
        view.findViewById(R.id.campaign).setOnClickListener(this);//发活动
        // The popup is 124dp wide, wraps its content in height, and is focusable, so it takes
        // touch and key focus while open.
        popwindow = new PopupWindow(view, ScreenSize.dip2px(getActivity(), 124), ViewGroup
                .LayoutParams
                .WRAP_CONTENT, true);
        popwindow.setTouchable(true);
        popwindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // A non-null background lets a touch outside the focusable popup close it on older
        // platform versions.
        popwindow.setBackgroundDrawable(new BitmapDrawable());
    }

    //设置viewpage
    private void initviewpage() {
        nearPagerAdapter = new NearPagerAdapter(getActivity());
        viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        });
        nearPagerAdapter.addTab(HomeChat.class, null);
        nearPagerAdapter.addTab(HomeEvent.class, null);
        nearPagerAdapter.addTab(HomeNearbyPeople.class, null);

        viewpager.setAdapter(nearPagerAdapter);
        // Starts on the chat tab, matching currentposition's initial 0, so the indicator needs no
        // move.
        viewpager.setCurrentItem(0);
        // This listener keeps the radio buttons and the indicator in step when the user swipes
        // between pages.
        viewpager.setOnPageChangeListener(new ViewPagerChangeListener());
    }

    //用来响应viewpage选项的变化
    public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ((RadioButton) radiogroup.getChildAt(position)).setChecked(true);
            SetTranslateAnimation(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    //设置指示器的动作
    public void SetTranslateAnimation(int position) {
        // Offsets are measured from the indicator's laid-out spot at slot 0, so on a 1080px-wide
        // screen (length 360) a move from tab 0 to tab 2 animates x from 0 to 720.
        Animation translateAnimation = new TranslateAnimation(length * currentposition, length * position, 0, 0);
        translateAnimation.setDuration(500);
        // Keeps the indicator at its end offset after the animation, because its layout position
        // never changes.
        translateAnimation.setFillAfter(true);
        indicator.startAnimation(translateAnimation);
        currentposition = position;
    }

    private void SetIndicatorLength() {
        //设置宽高
        length = ScreenSize.getwidthsize(getActivity()) / 3;
        ViewGroup.LayoutParams lengthlayoutParams = indicator.getLayoutParams();
        lengthlayoutParams.width = length;
        lengthlayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        indicator.setLayoutParams(lengthlayoutParams);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.xfermode://进入个人中心
                // A null member id means nobody is logged in, so the login screen opens instead of
                // the personal center.
                if (AppContoroller.getController().getMemberid() == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                } else {
                    intent.setClass(getActivity(), PersonalCenter.class);
                }
                startActivity(intent);
                break;
            case R.id.homeradiobutton://隐藏消息界面
                getFragmentManager().beginTransaction().hide(msgfragment).commit();
                break;
            case R.id.msgradiobutton://显示消息界面
                // Unlike the home button, showing messages needs a logged-in member.
                if (AppContoroller.getController().getMemberid() == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    getFragmentManager().beginTransaction().show(msgfragment).commit();
                }
                break;
            case R.id.categorychoose://点击标题（分类选择）的时候显示pop
                // The x offset is measured from the title bar's left edge, so with the bar at the
                // screen's left the 124dp-wide popup ends 8dp short of the right edge.
                popwindow.showAsDropDown(titlebar, ScreenSize.getwidthsize(getActivity()) - ScreenSize.dip2px(getActivity(), 132), 0);
                break;
            case R.id.chat: //点击聊天界面
                // Setting the page and moving the indicator here keeps the underline right even
                // when the tapped tab is already current, since then no page-selected event fires.
                viewpager.setCurrentItem(0);
                SetTranslateAnimation(0);
                break;
            case R.id.eventbt://点击活动界面
                viewpager.setCurrentItem(1);
                SetTranslateAnimation(1);
                break;
            case R.id.near: //点击附近的人
                viewpager.setCurrentItem(2);
                SetTranslateAnimation(2);
                break;
            case R.id.mall://商城
                intent.setClass(getActivity(), ShoppingMall.class);
                startActivity(intent);
                // Each menu action closes the popup after launching its activity.
                popwindow.dismiss();
                break;
            case R.id.shopping://点击购物的时候
                // The cart and campaign entries require login; the mall and filter entries do not.
                if (AppContoroller.getController().getMemberid() == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                } else {
                    intent.setClass(getActivity(), ShoppingCar.class);
                }
                startActivity(intent);
                popwindow.dismiss();
                break;
            case R.id.screening://筛选
                intent.setClass(getActivity(), FilterActivity.class);
                startActivity(intent);
                popwindow.dismiss();
                break;
            case R.id.campaign://发起活动
                if (AppContoroller.getController().getMemberid() == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                } else {
                    intent.setClass(getActivity(), LaunchedCampaign.class);
                }
                startActivity(intent);
                popwindow.dismiss();
                break;
        }
    }

    //设置头像图片
    public void SetHeadPic() {
        // Unlike the first load in onViewCreated, a missing face URL resets the avatar to the
        // default face, and a failed load also shows that default.
        String face = AppContoroller.getController().getFace();
        if (face != null) {
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
            bitmapUtils.display(xfermode, face);
        } else {
            xfermode.setImageResource(R.drawable.icon_default_face);
        }
    }
}
