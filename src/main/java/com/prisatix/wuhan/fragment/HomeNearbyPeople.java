/*
 * Lists nearby people in a fragment that serves as one of the home tabs. On view creation it sends
 * a POST carrying location and filter values from the shared AppContoroller. It parses the JSON
 * reply with Gson into a NearPeopleEntity, caches each person's nickname and face in per-person
 * SharedPreferences, and binds the list. Tapping a person opens their home page when a member id
 * exists; otherwise it opens login for a result, and the result handler repeats the request so the
 * list reflects the logged-in member. The find button opens a search screen.
 */
package com.prisatix.wuhan.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.prisatix.wuhan.FindActivity;
import com.prisatix.wuhan.FriendHome;
import com.prisatix.wuhan.LoginActivity;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.adapter.HomeNearbyPeopleAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.NearPeopleEntity;
import com.prisatix.wuhan.util.progressDialog;

public class HomeNearbyPeople extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Request code for the login screen; onActivityResult reloads the list when it sees this code.
     */
    private static final int BACK = 0;
    private View viewFragment;
    private ListView listview;
    private NearPeopleEntity nearPeopleEntity;
    private String url = AppContoroller.url("http://203.0.113.10:8051/json/member/list.aspx");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        viewFragment = inflater.inflate(R.layout.layout_homenearbypeople, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The request is asynchronous, so its reply is handled after listview is assigned below.
        GetNearPeople();
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);

        view.findViewById(R.id.findbutton).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        if (AppContoroller.getController().getMemberid() == null) {
            intent.setClass(getActivity(), LoginActivity.class);
            // Started for a result so that returning from login triggers a fresh query.
            startActivityForResult(intent, BACK);
        } else {
            // The list items are NearPeopleEntity.Entity objects, and their id is passed on as the
            // friendid extra.
            NearPeopleEntity.Entity entity = (NearPeopleEntity.Entity) parent.getItemAtPosition
                    (position);
            intent.setClass(getActivity(), FriendHome.class);
            intent.putExtra("friendid", entity.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.findbutton://查找
                Intent intent = new Intent();
                intent.setClass(getActivity(), FindActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取（解析）
     */
    private void GetNearPeople() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", String.valueOf(AppContoroller.getController()
                .getLng()));
        params.addQueryStringParameter("lat", String.valueOf(AppContoroller.getController()
                .getLat()));
        params.addQueryStringParameter("distance", AppContoroller.getController().getDistance());
        params.addQueryStringParameter("gender", AppContoroller.getController()
                .getGender());
        params.addQueryStringParameter("area", AppContoroller.getController().getScreeningdistricr());
        String memberid = AppContoroller.getController().getMemberid();
        // A logged-out user still queries, sending an empty member id instead of a null one.
        if (memberid == null) {
            memberid = "";
        }
        params.addQueryStringParameter("memberid", memberid);
        RequestPost(params);
    }

    private void RequestPost(RequestParams params) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            private progressDialog dialogs;

            @Override
            public void onStart() {
                // The dialog is created here and closed on both the failure and the success path.
                dialogs = new progressDialog();
                dialogs.ShowDialog(getActivity());
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // If the fragment has left its activity by the time the reply arrives, no view or
                // toast is touched.
                if (getActivity() == null) return;
                dialogs.DisMiss();
                Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                if (getActivity() == null) return;
                dialogs.DisMiss();
                Log.e("===附近的人", stringResponseInfo.result);
                nearPeopleEntity = new Gson().fromJson(stringResponseInfo.result, NearPeopleEntity
                        .class);
                // Only a res of 1 with a positive count fills the list; any other reply clears it
                // by removing the adapter.
                if (nearPeopleEntity.getRes() == 1 && nearPeopleEntity.getCount() > 0) {
                    SaveNearPeople();
                    HomeNearbyPeopleAdapter adapter = new HomeNearbyPeopleAdapter(getActivity(),
                            nearPeopleEntity);
                    listview.setAdapter(adapter);
                } else {
                    listview.setAdapter(null);
                }
            }
        });
    }

    private void SaveNearPeople() {
        // Each person gets a preferences file named by their id, holding nickname and face; a
        // repeated id overwrites the earlier values.
        for (int i = 0; i < nearPeopleEntity.getElements().size(); i++) {
            NearPeopleEntity.Entity entity = nearPeopleEntity.getElements().get(i);
            SharedPreferences mySharedPreferences = getActivity().getSharedPreferences
                    (entity.getId(), getActivity().MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString("nickname", entity.getNickname());
            editor.putString("face", entity.getFace());
            // commit writes synchronously on the calling thread, once for each person.
            editor.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads, so even cancelling login refreshes the list.
        switch (requestCode) {
            case BACK:
                GetNearPeople();
                break;
        }
    }
}
