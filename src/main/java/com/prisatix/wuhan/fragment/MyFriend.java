/*
 * Shows the logged-in member's friends sorted by the first letter of their nickname, with a side
 * letter bar for jumping through the list. Each time the fragment becomes visible to the user,
 * GetFriends posts the member id and parses the Gson reply. It then tags every friend with an
 * uppercase first letter from ConverterToFirstSpellUtil, sorts by that tag and replaces the
 * adapter. The side bar listener and item clicks both depend on that adapter, so the bar does
 * nothing until the first load has finished.
 */
package com.prisatix.wuhan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.FriendHome;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.adapter.MyFriendAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.FriendsEntity;
import com.prisatix.wuhan.util.ConverterToFirstSpellUtil;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.SideBar;

import java.util.Collections;
import java.util.Comparator;

public class MyFriend extends Fragment implements AdapterView.OnItemClickListener {
    private MyFriendAdapter adapter;
    private FriendsEntity friendsEntity;
    private ListView listView;
    private String url = AppContoroller.url("http://203.0.113.10:8051/json/friend/list.aspx");
    private SideBar.OnTouchingLetterChangedListener sidrbarlistener = new SideBar
            .OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Before the first reply arrives there is no adapter, so touches on the bar are
            // ignored.
            if (adapter == null) return;
            // Only the first character of the touched label is used as the section key; -1 means
            // no friend has that letter, and the list stays where it is.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_myfriend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        SideBar sidebar = (SideBar) view.findViewById(R.id.sidebar);
        sidebar.setOnTouchingLetterChangedListener(sidrbarlistener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads on every switch to this page, not just the first, so the list and adapter are
        // rebuilt each time.
        if (isVisibleToUser) {
            GetFriends();
        }
    }

    private void GetFriends() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            private progressDialog dialog;

            @Override
            public void onStart() {
                dialog = new progressDialog();
                dialog.ShowDialog(getActivity());
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (getActivity() == null) return;
                dialog.DisMiss();
                Toast.makeText(getActivity(), "加载失败，请重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) return;
                dialog.DisMiss();
                Log.e("我的好友", responseInfo.result);
                friendsEntity = new Gson().fromJson(responseInfo.result, FriendsEntity.class);
                // Each nickname needs at least one character, since its first character alone
                // decides the friend's letter.
                for (int i = 0; i < friendsEntity.getElements().size(); i++) {
                    String nickname = friendsEntity.getElements().get(i).getNickname();
                    String str = ConverterToFirstSpellUtil.converterToFirstSpell(String.valueOf
                            (nickname.charAt(0)));
                    // Uppercasing puts 'a' and 'A' under one letter.
                    friendsEntity.getElements().get(i).setFirstletter(str.toUpperCase());
                }
                // Collections.sort is stable, so friends sharing a letter keep the server's order.
                Collections.sort(friendsEntity.getElements(), mLetterComparator);
                adapter = new MyFriendAdapter(getActivity(), friendsEntity);
                listView.setAdapter(adapter);
            }
        });
    }

    //使用首字母比较器比较
    Comparator<FriendsEntity.Entity> mLetterComparator = new Comparator<FriendsEntity.Entity>() {
        @Override
        public int compare(FriendsEntity.Entity lhs, FriendsEntity.Entity rhs) {
            // Plain String comparison: uppercase letters order A to Z, and any other tag sorts by
            // its character codes.
            return lhs.getFirstletter().compareTo(rhs.getFirstletter());
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendsEntity.Entity entity = (FriendsEntity.Entity) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), FriendHome.class);
        // Friends pass getFriendid, whereas the nearby list passes getId, under the same friendid
        // extra.
        intent.putExtra("friendid", entity.getFriendid());
        startActivity(intent);
    }
}
