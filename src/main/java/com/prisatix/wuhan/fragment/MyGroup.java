/*
 * Lists the chat groups the current user belongs to, fetched from the Easemob server, and opens a
 * group chat on tap. GetGroups fetches on a new background thread, stores the list in grouplist
 * and posts message 0 (or 1 on failure) to mHandles. The handler then builds the adapter on the
 * thread that created the fragment. The first load runs when the view is created, and later loads
 * run each time the page becomes visible once the list view exists.
 */
package com.prisatix.wuhan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.activity.ChatActivity;
import com.prisatix.wuhan.adapter.MyGroupAdapter;

import java.util.List;

public class MyGroup extends Fragment implements AdapterView.OnItemClickListener {
    private View viewFragment;
    private ListView listview;
    private MyGroupAdapter adapter;
    private List<EMGroup> grouplist;
    /**
     * Built with the default constructor, so it runs on the thread that constructs the fragment;
     * getActivity() is checked because the reply can arrive after the fragment detaches.
     */
    private Handler mHandles = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;
            switch (msg.what) {
                case 0:
                    adapter = new MyGroupAdapter(getActivity(), grouplist);
                    listview.setAdapter(adapter);
                    break;
                case 1:
                    Toast.makeText(getActivity(), "加载失败，请重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.layout_mygroup, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        // Skips the fetch when an adapter from an earlier load already exists.
        if (adapter == null) {
            GetGroups();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // 2 表示群聊
        intent.putExtra("chatType", 2);
        // The group id comes from the adapter item at the tapped position.
        intent.putExtra("groupId", adapter.getItem(position).getGroupId());
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // A null list view means the view is not created yet, and onViewCreated will load
            // instead.
            if (listview != null) {
                GetGroups();
            }
        }
    }

    private void GetGroups() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // This network call blocks, hence the separate thread; grouplist is assigned
                    // before the message is sent, so the handler sees the new list.
                    grouplist = EMGroupManager.getInstance().getGroupsFromServer();
                    Log.e("===群组",grouplist.toString());
                    Message msg = new Message();
                    msg.what = 0;
                    mHandles.sendMessage(msg);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    mHandles.sendEmptyMessage(1);
                }
            }
        }).start();
    }
}
