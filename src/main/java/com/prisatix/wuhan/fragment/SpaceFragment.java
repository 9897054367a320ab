/*
 * Shows the personal space screen: the avatar and nickname from the shared AppContoroller state,
 * plus three icon buttons for orders, activities and shops, all routed through one click handler.
 * Every button first checks for a member id and sends a user without one to LoginActivity instead.
 * Only the avatar starts login for a result, with request code 3, so returning from that login
 * reloads the avatar and nickname through SetHeadPic. The login paths from the other buttons do
 * not refresh the header.
 */
package com.prisatix.wuhan.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.LoginActivity;
import com.prisatix.wuhan.MOrderActivity;
import com.prisatix.wuhan.MyParty;
import com.prisatix.wuhan.MyShopsActivity;
import com.prisatix.wuhan.OpenShop;
import com.prisatix.wuhan.PersonalCenter;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class SpaceFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView and handed back to the framework.
     */
    private View viewFragment;
    private RadioButton morder, mactivity, mshop;
    private TextView nickname;
    private XCRoundImageViewByXfermode headpic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.layout_specefragment, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are bound here, not in onCreateView; SetHeadPic and the click handlers use these
        // fields, so they must not run before this method.
        morder = (RadioButton) view.findViewById(R.id.morder);
        mactivity = (RadioButton) view.findViewById(R.id.mactivity);
        mshop = (RadioButton) view.findViewById(R.id.mshop);
        nickname = (TextView) view.findViewById(R.id.nickname);
        headpic = (XCRoundImageViewByXfermode) view.findViewById(R.id.headpic);
        String head = AppContoroller.getController().getFace();
        // The nickname is filled only when a face URL exists, so a user with a nickname but no
        // face keeps the layout's default text. A failed image load shows the testhead drawable
        // instead.
        if (head != null) {
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.testhead);
            bitmapUtils.display(headpic, head);
            nickname.setText(AppContoroller.getController().getNickname());
        }
        headpic.setOnClickListener(this);
        morder.setOnClickListener(this);
        mactivity.setOnClickListener(this);
        mshop.setOnClickListener(this);
        SetIconSize();
    }

    /**
     * setCompoundDrawables draws each drawable with the bounds already set on it, so each icon is
     * given a 48dp square, converted to pixels, before being placed above its button's text.
     */
    private void SetIconSize() {
        int size = ScreenSize.dip2px(getActivity(), 48);
        Drawable morderdrawable = getResources().getDrawable(R.drawable.space_icon_morder);
        morderdrawable.setBounds(0, 0, size, size);
        morder.setCompoundDrawables(null, morderdrawable, null, null);

        Drawable mactivitydrawable = getResources().getDrawable(R.drawable.space_icon_mactivity);
        mactivitydrawable.setBounds(0, 0, size, size);
        mactivity.setCompoundDrawables(null, mactivitydrawable, null, null);

        Drawable mshopdrawable = getResources().getDrawable(R.drawable.space_icon_shop);
        mshopdrawable.setBounds(0, 0, size, size);
        mshop.setCompoundDrawables(null, mshopdrawable, null, null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any id other than the four registered views falls through with no
        // action.
        switch (v.getId()) {
            case R.id.headpic:
                headClick();
                break;
            case R.id.morder:
                OrderClick();
                break;
            case R.id.mactivity:
                MyPartyClick();
                break;
            case R.id.mshop:
                ShopClick();
                break;
        }
    }

    private void MyPartyClick() {
        Intent intent = new Intent();
        // A null member id means no one is logged in, so login is opened in place of the target
        // screen; OrderClick follows the same pattern.
        if (AppContoroller.getController().getMemberid() == null) {
            intent.setClass(getActivity(), LoginActivity.class);
        } else {
            intent.setClass(getActivity(), MyParty.class);
        }
        startActivity(intent);
    }

    private void OrderClick() {
        Intent intent = new Intent();
        if (AppContoroller.getController().getMemberid() == null) {
            intent.setClass(getActivity(), LoginActivity.class);
        } else {
            intent.setClass(getActivity(), MOrderActivity.class);
        }
        startActivity(intent);
    }

    private void ShopClick() {
        Intent intent = new Intent();
        if (AppContoroller.getController().getMemberid() == null) {
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            // A logged-in user meets three outcomes: an open shop goes to MyShopsActivity with its
            // shopid, a pending application only shows a toast, and anyone else goes to OpenShop
            // to apply.
            if (AppContoroller.getController().isIsshop()) { //判断是否开店
                intent.setClass(getActivity(), MyShopsActivity.class);
                intent.putExtra("shopid", AppContoroller.getController().getShopid());
                startActivity(intent);
            } else {  //判断是不是正在申请
                if (AppContoroller.getController().isShopisexamine()) {
                    Toast.makeText(getActivity(), "正在审核申请", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(getActivity(), OpenShop.class);
                    startActivity(intent);
                }
            }
        }
    }

    private void headClick() {
        Intent intent = new Intent();
        if (AppContoroller.getController().getMemberid() == null) {
            intent.setClass(getActivity(), LoginActivity.class);
            // Request code 3 is the one onActivityResult matches to refresh the avatar after
            // login.
            startActivityForResult(intent, 3);
        } else {
            intent.setClass(getActivity(), PersonalCenter.class);
            startActivity(intent);
        }
    }

    /**
     * Public so callers can refresh the header after the shared login state changes; it repeats
     * the loading done in onViewCreated.
     */
    public void SetHeadPic() {
        String head = AppContoroller.getController().getFace();
        if (head != null) {
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.testhead);
            bitmapUtils.display(headpic, head);
            nickname.setText(AppContoroller.getController().getNickname());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the refresh also runs after a cancelled login; SetHeadPic
        // then does nothing while getFace() is still null.
        switch (requestCode) {
            case 3:
                SetHeadPic();
                break;
        }
    }
}
